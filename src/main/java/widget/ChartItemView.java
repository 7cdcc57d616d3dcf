/*
 * A chart as the app's chart panels handle it: a view that they add, animate and remove, and whose
 * data animation they start. It holds one hellocharts-library 1.5.8 chart view; the library's data
 * animation takes a duration only, so the interpolator is not passed on.
 */
package widget;

import android.animation.TimeInterpolator;
import android.content.Context;
import android.widget.FrameLayout;

import lecho.lib.hellocharts.gesture.ZoomType;
import lecho.lib.hellocharts.view.AbstractChartView;

public abstract class ChartItemView extends FrameLayout {

  protected final AbstractChartView chart;

  protected ChartItemView(Context context, AbstractChartView chart) {
    super(context);
    this.chart = chart;
    addView(chart, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
  }

  public void startDataAnimation(long duration, TimeInterpolator interpolator) {
    chart.startDataAnimation(duration);
  }

  public void setInteractive(boolean interactive) {
    chart.setInteractive(interactive);
  }

  public void setZoomEnabled(boolean enabled) {
    chart.setZoomEnabled(enabled);
  }

  public void setZoomType(ZoomType zoomType) {
    chart.setZoomType(zoomType);
  }

  public void setValueSelectionEnabled(boolean enabled) {
    chart.setValueSelectionEnabled(enabled);
  }
}
