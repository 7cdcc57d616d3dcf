/*
 * The app's axis on hellocharts-library 1.5.8's Axis, taking the app's axis values.
 */
package widget;

import java.util.ArrayList;
import java.util.List;

public class Axis extends lecho.lib.hellocharts.model.Axis {

  public Axis(List<? extends lecho.lib.hellocharts.model.AxisValue> values) {
    super(new ArrayList<>(values));
  }
}
