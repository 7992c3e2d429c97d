/*
 * An ImageView that measures itself as a square sized by its width when the width is fixed and the
 * height is not, capping the height at any AT_MOST limit; every other combination falls back to
 * normal ImageView measurement.
 */
package com.music.radio.tamil.customviews;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

public class SquareImageView extends AppCompatImageView {
    public SquareImageView(Context context) {
        super(context);
    }

    public SquareImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SquareImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        final int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        final int heightMode = MeasureSpec.getMode(heightMeasureSpec);

        // An exact height is honoured as given, and a width that is not exact leaves nothing to
        // copy.
        if (widthMode != MeasureSpec.EXACTLY || heightMode == MeasureSpec.EXACTLY) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }

        final int size = MeasureSpec.getSize(widthMeasureSpec);
        final int height;
        // For example, an exact width of 300 with AT_MOST 200 measures 300x200, while an
        // UNSPECIFIED height measures 300x300.
        if (heightMode == MeasureSpec.AT_MOST) {
            final int heightSpecSize = MeasureSpec.getSize(heightMeasureSpec);
            height = Math.min(size, heightSpecSize);
        } else {
            height = size;
        }
        setMeasuredDimension(size, height);
    }
}
