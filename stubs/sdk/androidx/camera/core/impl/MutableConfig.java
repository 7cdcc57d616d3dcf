/*
 * Stand-in for CameraX's MutableConfig (androidx.camera:camera-core, not served).
 */
package androidx.camera.core.impl;

public interface MutableConfig extends Config {
    <ValueT> void insertOption(Option<ValueT> opt, OptionPriority priority, ValueT value);
}
