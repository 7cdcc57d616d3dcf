/*
 * The app's axis value on hellocharts-library 1.5.8's AxisValue, which has no empty constructor;
 * the setters return this type for the app's chained calls.
 */
package widget;

public class AxisValue extends lecho.lib.hellocharts.model.AxisValue {

  public AxisValue() {
    super(0f);
  }

  public AxisValue(float value) {
    super(value);
  }

  @Override
  public AxisValue setValue(float value) {
    super.setValue(value);
    return this;
  }

  @Override
  public AxisValue setLabel(String label) {
    super.setLabel(label);
    return this;
  }
}
