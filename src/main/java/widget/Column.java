/*
 * The app's column on hellocharts-library 1.5.8's Column: the library names the selected-labels
 * switch setHasLabelsOnlyForSelected; the setters return this type for the app's chained calls.
 */
package widget;

import java.util.ArrayList;
import java.util.List;

public class Column extends lecho.lib.hellocharts.model.Column {

  public Column() {
    super();
  }

  public Column(List<? extends lecho.lib.hellocharts.model.SubcolumnValue> values) {
    super(new ArrayList<>(values));
  }

  // Raw, so that a list of the app's column values is taken as well.
  @Override
  @SuppressWarnings({"rawtypes", "unchecked"})
  public Column setValues(List values) {
    super.setValues(values);
    return this;
  }

  @Override
  public Column setHasLabels(boolean hasLabels) {
    super.setHasLabels(hasLabels);
    return this;
  }

  @Override
  public Column setHasLabelsOnlyForSelected(boolean hasLabelsOnlyForSelected) {
    super.setHasLabelsOnlyForSelected(hasLabelsOnlyForSelected);
    return this;
  }

  public Column setHasLabelsOnlySelected(boolean hasLabelsOnlySelected) {
    super.setHasLabelsOnlyForSelected(hasLabelsOnlySelected);
    return this;
  }
}
