/*
 * Stand-in for CameraX's MutableOptionsBundle (androidx.camera:camera-core, not served).
 */
package androidx.camera.core.impl;

import java.util.TreeMap;

public final class MutableOptionsBundle extends OptionsBundle implements MutableConfig {

    private MutableOptionsBundle() {
        super(new TreeMap<>());
    }

    public static MutableOptionsBundle create() {
        return new MutableOptionsBundle();
    }

    @Override
    public <ValueT> void insertOption(Option<ValueT> opt, OptionPriority priority, ValueT value) {
        // Overwrites any earlier value whatever its priority, unlike CameraX, which weighs
        // priorities.
        options.put(opt.getId(), new Entry(opt, priority, value));
    }
}
