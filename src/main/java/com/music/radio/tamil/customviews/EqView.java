package com.music.radio.tamil.customviews;

import android.content.Context;
import android.util.AttributeSet;

import com.music.radio.tamil.Croller.Croller;
import com.music.radio.tamil.Croller.OnCrollerChangeListener;

/**
 * Round effect knob with progress 0..{@link #MAX}: the sleep timer's dial with another maximum,
 * turned by touch the same way (right gives 5, bottom 10, left 15).
 */
public class EqView extends Croller {

    /**
     * 360 degrees over 20 steps is 18 degrees per step.
     */
    public static final int MAX = 20;

    public interface onProgressChangedListener {
        void onProgressChanged(int progress);
    }

    public EqView(Context context) {
        this(context, null);
    }

    public EqView(Context context, AttributeSet attrs) {
        super(context, attrs, MAX);
    }

    /**
     * Only progress changes are forwarded. The start and stop of tracking are dropped. The
     * listener is called on every user change, so it must not be null.
     */
    public void setOnProgressChangedListener(final onProgressChangedListener listener) {
        setOnCrollerChangeListener(new OnCrollerChangeListener() {
            @Override
            public void onProgressChanged(Croller croller, int progress) {
                listener.onProgressChanged(progress);
            }

            @Override
            public void onStartTrackingTouch(Croller croller) {
            }

            @Override
            public void onStopTrackingTouch(Croller croller) {
            }
        });
    }
}
