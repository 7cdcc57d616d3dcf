/*
 * Drawable that draws one bitmap with filtering and dithering. It stretches the bitmap to its
 * bounds when bounds are set and draws at the origin otherwise. The bitmap's size, read once,
 * serves as both intrinsic and minimum size, and alpha and colour filter go to the shared Paint.
 */
package com.garratro.billet.commonlib.bitmapzoom;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

public class ZoomBitmapDrawable extends Drawable {
  protected Bitmap bitmap;
  protected int intrinsicWidth;
  protected int intrinsicHeight;
  protected Paint paint;

  /**
   * The bitmap must be non-null, since its size is read at once.
   */
  public ZoomBitmapDrawable(Bitmap bitmap) {
    this.bitmap = bitmap;
    intrinsicWidth = this.bitmap.getWidth();
    intrinsicHeight = this.bitmap.getHeight();
    paint = new Paint();
    paint.setDither(true);
    paint.setFilterBitmap(true);
  }

  @Override
  public void draw(Canvas canvas) {
    // A recycled bitmap is skipped, so drawing after recycling does nothing.
    if (bitmap != null && !bitmap.isRecycled()) {
      Rect bounds = getBounds();
      if (!bounds.isEmpty())
        canvas.drawBitmap(bitmap, null, bounds, paint);
      else
        canvas.drawBitmap(bitmap, 0, 0, paint);
    }
  }

  @Override
  public int getIntrinsicHeight() {
    return intrinsicHeight;
  }

  @Override
  public int getIntrinsicWidth() {
    return intrinsicWidth;
  }

  @Override
  public int getMinimumHeight() {
    return intrinsicHeight;
  }

  @Override
  public int getMinimumWidth() {
    return intrinsicWidth;
  }

  @Override
  public int getOpacity() {
    return PixelFormat.TRANSLUCENT;
  }

  @Override
  public void setAlpha(int alpha) {
    paint.setAlpha(alpha);
  }

  @Override
  public void setColorFilter(ColorFilter cf) {
    paint.setColorFilter(cf);
  }
}
