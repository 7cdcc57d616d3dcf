/*
 * The app's column chart data on hellocharts-library 1.5.8's ColumnChartData, with the two calls
 * that the library names otherwise: the value labels switch (per column in the library) and their
 * colour (setValueLabelsTextColor).
 */
package widget;

import java.util.ArrayList;
import java.util.List;

import lecho.lib.hellocharts.model.Column;

public class ColumnChartData extends lecho.lib.hellocharts.model.ColumnChartData {

  public ColumnChartData(List<? extends lecho.lib.hellocharts.model.Column> columns) {
    super(new ArrayList<>(columns));
  }

  public void setValueLabelsEnabled(boolean enabled) {
    for (Column column : getColumns()) {
      column.setHasLabels(enabled);
    }
  }

  public void setValueLabelTextColor(int color) {
    setValueLabelsTextColor(color);
  }
}
