/*
 * The app's pie slice on hellocharts-library 1.5.8's SliceValue. The library sizes the slices by
 * their sum, so setMaxValue only keeps the value; the setters return this type so that the app's
 * chained calls keep it.
 */
package widget;

public class SliceValue extends lecho.lib.hellocharts.model.SliceValue {

  private double maxValue;

  public SliceValue setMaxValue(double maxValue) {
    this.maxValue = maxValue;
    return this;
  }

  @Override
  public SliceValue setValue(float value) {
    super.setValue(value);
    return this;
  }

  @Override
  public SliceValue setLabel(String label) {
    super.setLabel(label);
    return this;
  }

  @Override
  public SliceValue setColor(int color) {
    super.setColor(color);
    return this;
  }
}
