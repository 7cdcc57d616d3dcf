/*
 * The app's pie chart data on hellocharts-library 1.5.8's PieChartData, with the two calls that
 * the library names otherwise: the value labels switch (setHasLabels) and their colour
 * (setValueLabelsTextColor).
 */
package widget;

import java.util.ArrayList;
import java.util.List;

public class PieChartData extends lecho.lib.hellocharts.model.PieChartData {

  public PieChartData(List<SliceValue> slices) {
    super(new ArrayList<>(slices));
  }

  public void setValueLabelsEnabled(boolean enabled) {
    setHasLabels(enabled);
  }

  public void setValueLabelTextColor(int color) {
    setValueLabelsTextColor(color);
  }
}
