/*
 * The app's column chart: hellocharts-library 1.5.8's ColumnChartView inside a ChartItemView.
 */
package widget;

import android.content.Context;

import lecho.lib.hellocharts.listener.ColumnChartOnValueSelectListener;

public class ColumnChartView extends ChartItemView {

  public ColumnChartView(Context context) {
    super(context, new lecho.lib.hellocharts.view.ColumnChartView(context));
  }

  /**
   * The wrapped view is the library's ColumnChartView made in the constructor, so this cast holds.
   */
  private lecho.lib.hellocharts.view.ColumnChartView view() {
    return (lecho.lib.hellocharts.view.ColumnChartView) chart;
  }

  public void setColumnChartData(ColumnChartData data) {
    view().setColumnChartData(data);
  }

  /**
   * Wraps the app's listener in the library's one, so callers never see library types.
   */
  public void setOnValueTouchListener(ColumnTouchListener listener) {
    view().setOnValueTouchListener(new ColumnChartOnValueSelectListener() {
      @Override
      public void onValueSelected(int columnIndex, int subcolumnIndex, lecho.lib.hellocharts.model.SubcolumnValue value) {
        // The cast needs every value in the chart data to be a widget.SubcolumnValue; a plain
        // library value would throw ClassCastException here.
        listener.onValueSelected(columnIndex, subcolumnIndex, (SubcolumnValue) value);
      }

      @Override
      public void onValueDeselected() {
        listener.onValueDeselected();
      }
    });
  }
}
