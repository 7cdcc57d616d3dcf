/*
 * Holds tooltip settings in package-private fields, set through a builder; defaults are not
 * cancelable, not outside-touchable, hide mode View.GONE, gravity 0, and no text or anchor.
 */
package app.tips;

import android.view.View;

public class TooltipConfig {

    int gravity;
    String text;
    View anchor;
    boolean cancelable = false;
    int hideMode = View.GONE;
    boolean outsideTouchable = false;

    public static Builder builder() {
        return new Builder();
    }


    public static class Builder {

        /**
         * Every setter writes into this one instance and build returns it as is, so setters called
         * after build still change the returned config, and repeated build calls return the same
         * object.
         */
        private final TooltipConfig config = new TooltipConfig();

        private Builder() {
        }


        public TooltipConfig build() {
            return config;
        }

        public Builder setOutsideTouchable(boolean value) {
            config.outsideTouchable = value;
            return this;
        }

        public Builder setCancelable(boolean value) {
            config.cancelable = value;
            return this;
        }

        public Builder setText(String value) {
            config.text = value;
            return this;
        }

        public Builder setAnchor(View value) {
            config.anchor = value;
            return this;
        }

        public Builder setHideMode(int value) {
            config.hideMode = value;
            return this;
        }

        public Builder setGravity(int value) {
            config.gravity = value;
            return this;
        }


    }

}
