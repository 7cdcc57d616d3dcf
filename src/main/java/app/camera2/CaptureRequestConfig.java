package app.camera2;

import w.b0_2;

import x.b1_2;
import x.s0_2;
import x.t0_2;
import x.x0_2;
import x.z_2;

/**
 * Read-only set of capture request options.
 */
public class CaptureRequestConfig implements b1_2 {
    /**
     * Set once in the constructor and returned as is by o().
     */
    private final z_2 options;

    public CaptureRequestConfig(z_2 options) {
        this.options = options;
    }

    @Override
    public z_2 o() {
        return options;
    }

    /**
     * Builder for creating {@link CaptureRequestConfig} instances.
     */
    public static final class Builder implements b0_2<CaptureRequestConfig> {
        private final t0_2 mMutableOptions;

        public Builder() {
            mMutableOptions = t0_2.H();
        }

        /**
         * Creates a new builder holding every option of {@code config} whose id starts with
         * "camera2.captureRequest.option.".
         *
         * @param config config whose capture request options are copied.
         * @return Builder
         */
        public static Builder fromCamera(z_2 config) {
            final Builder builder = new Builder();
            // Visits only options whose id has this prefix and copies each with config.b and
            // config.g for it. The callback always returns true.
            config.h(
                    "camera2.captureRequest.option.",
                    (z_2.a_2 optionName) -> {
                        builder.a().m(optionName, config.b(optionName),
                                config.g(optionName));
                        return true;
                    });

            return builder;
        }

        @Override
        public s0_2 a() {
            return mMutableOptions;
        }

        public CaptureRequestConfig build() {
            // Each call makes a new CaptureRequestConfig from the builder's current options.
            return new CaptureRequestConfig(x0_2.F(mMutableOptions));
        }
    }
}
