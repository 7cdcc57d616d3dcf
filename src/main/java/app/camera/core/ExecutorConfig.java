package app.camera.core;

import java.util.concurrent.Executor;

import androidx.camera.core.impl.Config;
import androidx.camera.core.impl.ReadableConfig;

/**
 * Configuration holding the background executor.
 */
public interface ExecutorConfig extends ReadableConfig {

    /**
     * Option for the background executor.
     */
    public static final Config.Option<Executor> executorKey =
            Config.Option.create("camerax.core.thread.backgroundExecutor", Executor.class);


    /**
     * Returns the background executor or the default value if none is set.
     *
     * @param valueIfMissing The default value to return if no executor is set.
     * @return The background executor or {@code valueIfMissing} if an executor has not been set.
     */
    default Executor getBackgroundExecutor(Executor valueIfMissing) {
        // Passing null as valueIfMissing returns null when no executor is set, so such callers
        // must provide their own executor before posting work.
        return retrieveOption(executorKey, valueIfMissing);
    }
}
