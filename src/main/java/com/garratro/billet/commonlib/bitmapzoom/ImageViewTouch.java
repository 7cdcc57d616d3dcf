package com.garratro.billet.commonlib.bitmapzoom;

import android.content.Context;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * The zoomable image view of imagezoom (it.sephiroth), whose single-tap listener also gets the
 * tap's point in the shown bitmap's own pixels.
 */
public class ImageViewTouch extends it.sephiroth.android.library.imagezoom.ImageViewTouch {

    private SingleTapListener singleTapListener;

    public ImageViewTouch(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ImageViewTouch(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setSingleTapListener(SingleTapListener listener) {
        this.singleTapListener = listener;
    }

    @Override
    public boolean onSingleTapConfirmed(MotionEvent e) {
        if (singleTapListener != null) {
            Matrix inverse = new Matrix();
            getImageViewMatrix().invert(inverse);
            float[] point = {e.getX(), e.getY()};
            inverse.mapPoints(point);
            singleTapListener.onSingleTap(e, (int) point[0], (int) point[1]);
        }
        return super.onSingleTapConfirmed(e);
    }

    /** A tap, with its point in the bitmap's pixels. */
    public interface SingleTapListener {
        void onSingleTap(MotionEvent event, int x, int y);
    }
}
