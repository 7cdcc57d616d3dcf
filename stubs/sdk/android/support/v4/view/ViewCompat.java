/*
 * Stand-in for the Android support library's ViewCompat (com.android.support:support-v4, which no
 * registry here serves), with the one member that hellocharts-library 1.5.8 calls. It hands on to
 * the platform's View.
 */
package android.support.v4.view;

import android.view.View;

public final class ViewCompat {

  private ViewCompat() {
  }

  public static void postInvalidateOnAnimation(View view) {
    view.postInvalidateOnAnimation();
  }
}
