package com.music.radio.tamil.customviews;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatSeekBar;

/**
 * SeekBar drawn and touched vertically: the bottom is 0 and the top is max.
 */
public class VerticalSeekBar extends AppCompatSeekBar {

    /**
     * Kept here because onTouchEvent calls the listener itself, not through the superclass.
     */
    private OnSeekBarChangeListener listener;

    public VerticalSeekBar(Context context) {
        super(context);
    }

    public VerticalSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VerticalSeekBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void setOnSeekBarChangeListener(OnSeekBarChangeListener l) {
        listener = l;
        super.setOnSeekBarChangeListener(l);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Swapped so the superclass lays out a horizontal bar as long as this view is tall.
        super.onSizeChanged(h, w, oldh, oldw);
    }

    @Override
    protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Measures as a horizontal bar with swapped specs, then swaps the result. A 48 by 300 slot
        // is measured as 300 wide and 48 high, then reported as 48 wide and 300 high.
        super.onMeasure(heightMeasureSpec, widthMeasureSpec);
        setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        // The horizontal bar is turned a quarter anticlockwise, so its start ends at the bottom.
        canvas.rotate(-90);
        // After the rotation the drawing would lie above the view. Shifting by the height brings
        // it back inside.
        canvas.translate(-getHeight(), 0);
        super.onDraw(canvas);
    }

    /**
     * Maps the touch height to progress. A change first reaches the listener through setProgress
     * with fromUser false, then again with the same value and fromUser true.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A disabled bar takes no touches, so they stay with the parent.
        if (!isEnabled()) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                if (listener != null) {
                    listener.onStartTrackingTouch(this);
                }
                // Falls through so a tap also moves the bar.
            case MotionEvent.ACTION_MOVE:
                int old = getProgress();
                // Touches beyond either end are clamped, giving 0 or max.
                float y = Math.max(0, Math.min(getHeight(), event.getY()));
                // The top gives max and the bottom gives 0. With max 100, height 400 and y 100,
                // progress is 100 - 25 = 75.
                setProgress(getMax() - Math.round(getMax() * y / getHeight()));
                // Repeats the size pass with swapped sides so the thumb is placed for the new
                // progress.
                onSizeChanged(getWidth(), getHeight(), 0, 0);
                if (getProgress() != old && listener != null) {
                    listener.onProgressChanged(this, getProgress(), true);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (listener != null) {
                    listener.onStopTrackingTouch(this);
                }
                break;
        }
        // Every other action is consumed as well.
        return true;
    }
}
