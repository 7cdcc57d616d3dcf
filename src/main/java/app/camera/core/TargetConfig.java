package app.camera.core;

import x.b1_2;
import x.z_2;

/**
 * Configuration containing information about the target.
 */
public interface TargetConfig<T> extends b1_2 {

    /**
     * Option for the name of the target object.
     */
    public static final z_2.a_2<String> targetNameKey =
            z_2.a_2.a("camerax.core.target.name", String.class);

    /**
     * Option for the class of the target object.
     */
    public static final z_2.a_2<Class<?>> targetClassKey =
            z_2.a_2.a("camerax.core.target.class", Class.class);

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
        return d(targetNameKey, valueIfMissing);
    }
}
