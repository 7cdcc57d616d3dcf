/*
 * The app's column value on hellocharts-library 1.5.8's SubcolumnValue. The library scales the
 * columns by their own maximum, so setMaxValue only keeps the value; the setters return this type
 * so that the app's chained calls keep it. The tag carries the app's own object for the bar (the
 * library has none); setStartValue and setTarget animate the bar from one value to the other.
 */
package widget;

public class SubcolumnValue extends lecho.lib.hellocharts.model.SubcolumnValue {

  private double maxValue;

  private Object tag;

  public Object getTag() {
    return tag;
  }

  public SubcolumnValue setTag(Object tag) {
    this.tag = tag;
    return this;
  }

  public SubcolumnValue setStartValue(double startValue) {
    super.setValue((float) startValue);
    return this;
  }

  @Override
  public SubcolumnValue setTarget(float target) {
    super.setTarget(target);
    return this;
  }

  public SubcolumnValue setMaxValue(double maxValue) {
    this.maxValue = maxValue;
    return this;
  }

  @Override
  public SubcolumnValue setValue(float value) {
    super.setValue(value);
    return this;
  }

  @Override
  public SubcolumnValue setLabel(String label) {
    super.setLabel(label);
    return this;
  }

  @Override
  public SubcolumnValue setColor(int color) {
    super.setColor(color);
    return this;
  }
}
