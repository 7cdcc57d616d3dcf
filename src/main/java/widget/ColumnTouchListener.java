/*
 * hellocharts-library 1.5.8's column listener, as the app's charts receive it: with the app's
 * column values (widget.SubcolumnValue).
 */
package widget;

public interface ColumnTouchListener {

  void onValueSelected(int columnIndex, int subcolumnIndex, SubcolumnValue value);

  void onValueDeselected();
}
