/*
 * Image view that tints its drawable once, at construction, with the accent color from
 * AppSettings. In the layout editor no tint is applied.
 */
package com.garratro.billet.commonlib.control;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import com.garratro.billet.commonlib.model.settings.AppSettings;

public class ImageViewAccent extends AppCompatImageView {

    public ImageViewAccent(Context context) {
        this(context, null);
    }

    public ImageViewAccent(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ImageViewAccent(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        if (!isInEditMode()) {
            setColorFilter(AppSettings.getInstance().getAccentColor());
        }
    }
}
