/*
 * The app's pie chart: hellocharts-library 1.5.8's PieChartView inside a ChartItemView.
 */
package widget;

import android.content.Context;

import lecho.lib.hellocharts.listener.PieChartOnValueSelectListener;

public class PieChartView extends ChartItemView {

  public PieChartView(Context context) {
    super(context, new lecho.lib.hellocharts.view.PieChartView(context));
  }

  private lecho.lib.hellocharts.view.PieChartView view() {
    // The wrapped view is the library's PieChartView made in the constructor, so this cast holds.
    return (lecho.lib.hellocharts.view.PieChartView) chart;
  }

  public void setPieChartData(PieChartData data) {
    view().setPieChartData(data);
  }

  public void setCircleFillRatio(float ratio) {
    view().setCircleFillRatio(ratio);
  }

  public void setChartRotationEnabled(boolean enabled) {
    view().setChartRotationEnabled(enabled);
  }

  /**
   * Wraps the app's listener in the library's one, so callers deal only with the app's slice type.
   */
  public void setOnValueTouchListener(PieChartTouchListener listener) {
    view().setOnValueTouchListener(new PieChartOnValueSelectListener() {
      @Override
      public void onValueSelected(int sliceIndex, lecho.lib.hellocharts.model.SliceValue value) {
        // The cast needs every slice in the chart data to be a widget.SliceValue, which
        // PieChartData's constructor requires; a slice of the library's own type would throw
        // ClassCastException here.
        listener.onValueSelected(sliceIndex, (SliceValue) value);
      }

      @Override
      public void onValueDeselected() {
        listener.onValueDeselected();
      }
    });
  }
}
