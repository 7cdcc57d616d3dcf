/*
 * Stand-in for the Android support library's ScrollerCompat (com.android.support:support-v4, which
 * no registry here serves), with the members that hellocharts-library 1.5.8 calls. It hands on to
 * the platform's OverScroller.
 */
package android.support.v4.widget;

import android.content.Context;
import android.widget.OverScroller;

public final class ScrollerCompat {

  private final OverScroller scroller;

  private ScrollerCompat(Context context) {
    scroller = new OverScroller(context);
  }

  public static ScrollerCompat create(Context context) {
    return new ScrollerCompat(context);
  }

  public boolean computeScrollOffset() {
    return scroller.computeScrollOffset();
  }

  public int getCurrX() {
    return scroller.getCurrX();
  }

  public int getCurrY() {
    return scroller.getCurrY();
  }

  public void fling(int startX, int startY, int velocityX, int velocityY, int minX, int maxX, int minY, int maxY) {
    scroller.fling(startX, startY, velocityX, velocityY, minX, maxX, minY, maxY);
  }

  public void abortAnimation() {
    scroller.abortAnimation();
  }
}
