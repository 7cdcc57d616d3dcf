package com.fenchtose.nocropper;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Stand-in for nocropper's CropperView (not served by any registry): shows the image whole and
 * crops it to its centred largest square when square crops are asked for, else returns it as it
 * is. It has no crop gestures of its own.
 */
public class CropperView extends ImageView {

    private Bitmap bitmap;
    private boolean makeSquare;

    public CropperView(Context context) {
        super(context);
    }

    public CropperView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setMakeSquare(boolean makeSquare) {
        this.makeSquare = makeSquare;
    }

    @Override
    public void setImageBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        super.setImageBitmap(bitmap);
    }

    public BitmapResult getCroppedBitmap() {
        if (bitmap == null) {
            return new BitmapResult(null, BitmapResult.State.FAILURE_NO_BITMAP);
        }
        if (!makeSquare) {
            return new BitmapResult(bitmap, BitmapResult.State.SUCCESS);
        }
        int side = Math.min(bitmap.getWidth(), bitmap.getHeight());
        Bitmap square = Bitmap.createBitmap(bitmap, (bitmap.getWidth() - side) / 2,
                (bitmap.getHeight() - side) / 2, side, side);
        return new BitmapResult(square, BitmapResult.State.SUCCESS);
    }
}
