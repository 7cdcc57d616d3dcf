/*
 * Keeps one g0_2 config value, fixed when the holder is constructed.
 */
package app.camera2;

import q.g0_2;

public final class CaptureConfigHolder  {

    private final g0_2 config;

    public CaptureConfigHolder(g0_2 config) {
        this.config = config;
    }
}
