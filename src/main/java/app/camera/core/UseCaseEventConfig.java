package app.camera.core;

import w.v1_2;

import x.b1_2;
import x.z_2;

/**
 * Configuration holding the use case event callback.
 */
public interface UseCaseEventConfig extends b1_2 {

    /**
     * Option for a callback which is triggered when events happen with the use case.
     */
    public static final z_2.a_2<v1_2.b_2> eventCallbackKey =
            z_2.a_2.a(
                    "camerax.core.useCaseEventCallback", v1_2.b_2.class);

    /**
     * Returns the event callback or the default value if none is set.
     *
     * @param valueIfMissing The default value to return if no callback is set.
     * @return The event callback or {@code valueIfMissing} if a callback has not been set.
     */
    default v1_2.b_2 getUseCaseEventCallback(v1_2.b_2 valueIfMissing) {
        // Passing null as valueIfMissing returns null when no callback is set, so callers must
        // null-check the result before invoking it.
        return d(eventCallbackKey, valueIfMissing);
    }
}
