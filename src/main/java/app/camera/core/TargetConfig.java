package app.camera.core;

import androidx.camera.core.impl.Config;
import androidx.camera.core.impl.ReadableConfig;

/**
 * Configuration containing information about the target.
 */
public interface TargetConfig<T> extends ReadableConfig {

    /**
     * Option for the name of the target object.
     */
    public static final Config.Option<String> targetNameKey =
            Config.Option.create("camerax.core.target.name", String.class);

    /**
     * Option for the class of the target object.
     */
    public static final Config.Option<Class<?>> targetClassKey =
            Config.Option.create("camerax.core.target.class", Class.class);

    /**
     * Returns the name of the target object or the default value if none is set.
     *
     * @param valueIfMissing The default value to return if no name is set.
     * @return The name of the target object or {@code valueIfMissing} if a name has
     * not been set.
     */
    default String getTargetName(String valueIfMissing) {
        // Interface fields are static and final, so every implementation reads the same key; a
        // null valueIfMissing comes back as null when no name is set.
        return retrieveOption(targetNameKey, valueIfMissing);
    }
}
