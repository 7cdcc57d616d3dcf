package com.rtugeek.android.colorseekbar;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.SeekBar;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for ColorSeekBar (not served by any registry): a plain seek bar over a hue scale, from
 * black through the hues to white; each position is one colour of getColors().
 */
public class ColorSeekBar extends SeekBar {

    private final List<Integer> colors = new ArrayList<>();
    private OnColorChangeListener listener;

    public ColorSeekBar(Context context) {
        this(context, null);
    }

    public ColorSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        colors.add(Color.BLACK);
        for (int hue = 0; hue < 360; hue += 10) {
            colors.add(Color.HSVToColor(new float[]{hue, 1f, 1f}));
        }
        colors.add(Color.WHITE);
        setMax(colors.size() - 1);
        setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (listener != null) {
                    listener.onColorChangeListener(progress, colors.get(progress));
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
    }

    public List<Integer> getColors() {
        return colors;
    }

    public int getColor() {
        return colors.get(getProgress());
    }

    /** Moves to the given colour when it is on the scale. */
    public void setColor(int color) {
        int index = colors.indexOf(color);
        if (index >= 0) {
            setProgress(index);
        }
    }

    public void setOnColorChangeListener(OnColorChangeListener listener) {
        this.listener = listener;
    }
}
