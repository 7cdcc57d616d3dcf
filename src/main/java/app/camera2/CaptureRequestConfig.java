package app.camera2;

import androidx.camera.core.ExtendableBuilder;
import androidx.camera.core.impl.Config;
import androidx.camera.core.impl.MutableConfig;
import androidx.camera.core.impl.MutableOptionsBundle;
import androidx.camera.core.impl.OptionsBundle;
import androidx.camera.core.impl.ReadableConfig;

/**
 * Read-only set of capture request options.
 */
public class CaptureRequestConfig implements ReadableConfig {
    /**
     * Set once in the constructor and returned as is by o().
     */
    private final Config options;

    public CaptureRequestConfig(Config options) {
        this.options = options;
    }

    @Override
    public Config getConfig() {
        return options;
    }

    /**
     * Builder for creating {@link CaptureRequestConfig} instances.
     */
    public static final class Builder implements ExtendableBuilder<CaptureRequestConfig> {
        private final MutableOptionsBundle mMutableOptions;

        public Builder() {
            mMutableOptions = MutableOptionsBundle.create();
        }

        /**
         * Creates a new builder holding every option of {@code config} whose id starts with
         * "camera2.captureRequest.option.".
         *
         * @param config config whose capture request options are copied.
         * @return Builder
         */
        public static Builder fromCamera(Config config) {
            final Builder builder = new Builder();
            // Visits only options whose id has this prefix and copies each with config.b and
            // config.g for it. The callback always returns true.
            config.findOptions(
                    "camera2.captureRequest.option.",
                    (Config.Option optionName) -> {
                        builder.getMutableConfig().insertOption(optionName, config.getOptionPriority(optionName),
                                config.retrieveOption(optionName));
                        return true;
                    });

            return builder;
        }

        @Override
        public MutableConfig getMutableConfig() {
            return mMutableOptions;
        }

        public CaptureRequestConfig build() {
            // Each call makes a new CaptureRequestConfig from the builder's current options.
            return new CaptureRequestConfig(OptionsBundle.from(mMutableOptions));
        }
    }
}
