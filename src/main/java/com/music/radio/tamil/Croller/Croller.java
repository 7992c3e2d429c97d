package com.music.radio.tamil.Croller;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Round dial for the sleep timer. Progress is in whole minutes from 0 to {@link #MAX}; the
 * equalizer's knobs are the same dial with another maximum.
 */
public class Croller extends View {

    /**
     * Two hours of sleep timer. Also the maximum used by the two-argument constructor.
     */
    public static final int MAX = 120;

    private final int max;

    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private int progress;
    private String label = "";
    private OnCrollerChangeListener listener;

    public Croller(Context context) {
        this(context, null);
    }

    public Croller(Context context, AttributeSet attrs) {
        this(context, attrs, MAX);
    }

    /**
     * Lets a subclass choose its own maximum. onDraw divides by max and the touch mapping scales
     * by it, so it is expected to be above 0.
     */
    protected Croller(Context context, AttributeSet attrs, int max) {
        super(context, attrs);
        this.max = max;
        // Stroke width and text size are in dp. For example, 8dp is 24 pixels at density 3.
        float density = getResources().getDisplayMetrics().density;
        trackPaint.setStyle(Paint.Style.STROKE);
        trackPaint.setStrokeWidth(8 * density);
        trackPaint.setColor(Color.LTGRAY);
        arcPaint.setStyle(Paint.Style.STROKE);
        arcPaint.setStrokeWidth(8 * density);
        arcPaint.setColor(Color.RED);
        textPaint.setColor(Color.DKGRAY);
        textPaint.setTextSize(18 * density);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    public int getProgress() {
        return progress;
    }

    /**
     * Clamps to 0..max and redraws; like SeekBar code changes do not reach the listener.
     */
    public void setProgress(int progress) {
        // Out-of-range values are clamped. With MAX 120, -5 becomes 0 and 150 becomes 120.
        this.progress = Math.max(0, Math.min(max, progress));
        invalidate();
    }

    public void setLabel(String label) {
        this.label = label;
        invalidate();
    }

    public void setOnCrollerChangeListener(OnCrollerChangeListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f, cy = getHeight() / 2f;
        // The radius is reduced by the full stroke width so the stroke, which is centred on the
        // circle, stays inside the view's smaller side.
        float r = Math.min(cx, cy) - trackPaint.getStrokeWidth();
        oval.set(cx - r, cy - r, cx + r, cy + r);
        canvas.drawCircle(cx, cy, r, trackPaint);
        // The arc starts at 12 o'clock (-90 in canvas degrees) and runs clockwise.
        canvas.drawArc(oval, -90, 360f * progress / max, false, arcPaint);
        // setLabel accepts null. In that case no text is drawn.
        if (label != null) {
            // ascent is negative, so subtracting half of ascent plus descent centres the text
            // vertically on cy.
            canvas.drawText(label, cx, cy - (textPaint.ascent() + textPaint.descent()) / 2, textPaint);
        }
    }

    /**
     * The touch angle is measured clockwise from 12 o'clock around the view's centre, so top is
     * 0, right 90, bottom 180 and left 270 degrees; 0..360 maps linearly to 0..max, rounded to
     * the nearest minute (e.g. right gives 30, bottom 60, left 90 with MAX 120). The touch is kept
     * from a scrolling parent, such as the equalizer's ViewPager.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // The parent is null while the view is detached.
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                if (listener != null) {
                    listener.onStartTrackingTouch(this);
                }
                // Returning true on DOWN is what makes the MOVE and UP events of this gesture
                // arrive here.
                return true;
            case MotionEvent.ACTION_MOVE:
                double dx = event.getX() - getWidth() / 2f;
                double dy = event.getY() - getHeight() / 2f;
                // The arguments are swapped and dy is negated because screen y grows downward.
                // This makes 0 point up and angles grow clockwise. atan2 returns -180..180, so
                // negative results are wrapped below.
                double angle = Math.toDegrees(Math.atan2(dx, -dy));
                if (angle < 0) {
                    angle += 360;
                }
                int old = progress;
                // Near the top the result jumps between ends. 359 degrees rounds to 120, while 1
                // degree rounds to 0.
                setProgress((int) Math.round(angle * max / 360));
                // The listener hears only user changes of at least one whole step. setProgress
                // never calls it.
                if (progress != old && listener != null) {
                    listener.onProgressChanged(this, progress);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (listener != null) {
                    listener.onStopTrackingTouch(this);
                }
                return true;
        }
        return super.onTouchEvent(event);
    }
}
