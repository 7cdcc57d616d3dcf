/*
 * Image view that tints its drawable once, at construction, with the primary dark color from
 * AppSettings. In the layout editor no tint is applied. It can only be built with an AttributeSet
 * argument.
 */
package com.garratro.billet.commonlib.control;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import com.garratro.billet.commonlib.model.settings.AppSettings;

public class ImageViewPrimaryDark extends AppCompatImageView {

    public ImageViewPrimaryDark(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ImageViewPrimaryDark(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        if (!isInEditMode()) {
            setColorFilter(AppSettings.getInstance().getPrimaryDarkColor());
        }
    }
}
