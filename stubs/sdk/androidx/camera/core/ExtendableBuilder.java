/*
 * Stand-in for CameraX's ExtendableBuilder (androidx.camera:camera-core, not served): a builder
 * whose options can be reached as a MutableConfig.
 */
package androidx.camera.core;

import androidx.camera.core.impl.MutableConfig;

public interface ExtendableBuilder<T> {
    MutableConfig getMutableConfig();

    T build();
}
