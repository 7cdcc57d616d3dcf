package app.camera.core;

import androidx.camera.core.UseCase;
import androidx.camera.core.impl.Config;
import androidx.camera.core.impl.ReadableConfig;

/**
 * Configuration holding the use case event callback.
 */
public interface UseCaseEventConfig extends ReadableConfig {

    /**
     * Option for a callback which is triggered when events happen with the use case.
     */
    public static final Config.Option<UseCase.EventCallback> eventCallbackKey =
            Config.Option.create(
                    "camerax.core.useCaseEventCallback", UseCase.EventCallback.class);

    /**
     * Returns the event callback or the default value if none is set.
     *
     * @param valueIfMissing The default value to return if no callback is set.
     * @return The event callback or {@code valueIfMissing} if a callback has not been set.
     */
    default UseCase.EventCallback getUseCaseEventCallback(UseCase.EventCallback valueIfMissing) {
        // Passing null as valueIfMissing returns null when no callback is set, so callers must
        // null-check the result before invoking it.
        return retrieveOption(eventCallbackKey, valueIfMissing);
    }
}
