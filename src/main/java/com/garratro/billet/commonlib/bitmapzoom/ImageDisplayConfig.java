/*
 * Re-exports imagezoom's display types as constants, so callers can choose how an image is fitted
 * without referring to ImageViewTouchBase.
 */
package com.garratro.billet.commonlib.bitmapzoom;

import it.sephiroth.android.library.imagezoom.ImageViewTouchBase;

/**
 * How ImageViewTouch fits its image: imagezoom's display types.
 */
public final class ImageDisplayConfig {

    /**
     * Private, so only the static constants are used.
     */
    private ImageDisplayConfig() {
    }

    public static final class DisplayType {
        public static final ImageViewTouchBase.DisplayType NONE = ImageViewTouchBase.DisplayType.NONE;
        public static final ImageViewTouchBase.DisplayType FIT_TO_SCREEN = ImageViewTouchBase.DisplayType.FIT_TO_SCREEN;
        public static final ImageViewTouchBase.DisplayType FIT_IF_BIGGER = ImageViewTouchBase.DisplayType.FIT_IF_BIGGER;

        private DisplayType() {
        }
    }
}
