/*
 * hellocharts-library 1.5.8's pie listener, as the app's charts receive it: with the app's slices
 * (widget.SliceValue).
 */
package widget;

public interface PieChartTouchListener {

  void onValueSelected(int sliceIndex, SliceValue value);

  void onValueDeselected();
}
