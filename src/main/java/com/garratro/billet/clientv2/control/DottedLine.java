/*
 * Draws a vertical column of filled dots down the left edge of the view; the dot size and color
 * are set through setters. Outside the layout editor the color starts at 0, which is fully
 * transparent, so no dots show until setColor is called.
 */
package com.garratro.billet.clientv2.control;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class DottedLine extends View {
    private Paint paint;
    private int dotSize = 10;
    private int dotColor = isInEditMode() ? Color.argb(0xff,200, 100, 200) : 0;

    public DottedLine(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DottedLine(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public DottedLine(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (getWidth() > 0 && getHeight() > 0) {
            // Integer division: an odd size such as 11 gives radius 5, so the dots are one pixel
            // narrower than the size.
            int radius = dotSize / 2;
            if (paint == null) {
                paint = new Paint(Paint.ANTI_ALIAS_FLAG);
                paint.setStyle(Paint.Style.FILL);
            }
            paint.setColor(dotColor);
            canvas.drawCircle(radius, radius, radius, paint);
            // Center of the second dot. With size 10 and radius 5 the centers fall at 5, 20, 35
            // and so on, 15 apart, leaving a 5-pixel gap between dots. Drawing stops once a center
            // would reach height plus radius.
            int position = dotSize + radius + radius;
            while (position < getHeight() + radius) {	// drawCircle used the center of circle.
                canvas.drawCircle(radius, position, radius, paint);
                position += radius + dotSize;
            }
        }
    }

    public void setColor(int color) {
        this.dotColor = color;
        if (!isInEditMode()) {
            invalidate();
        }
    }

    public void setSize(int size) {
        // Sizes below 1 are ignored, which keeps the loop step above zero.
        if (size < 1) {
            return;
        }
        this.dotSize = size;
        if (!isInEditMode()) {
            invalidate();
        }
    }
}
