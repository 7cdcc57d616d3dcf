package com.rtugeek.android.colorseekbar;

/**
 * Stand-in for ColorSeekBar's listener (the library is not served by any registry): the bar's
 * position and the colour there.
 */
public interface OnColorChangeListener {
    void onColorChangeListener(int progress, int color);
}
