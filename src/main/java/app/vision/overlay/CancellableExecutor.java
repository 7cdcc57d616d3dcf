/*
 * Wraps another Executor so work halts after shutdown. The flag is checked when a task is
 * submitted and again just before it runs, so tasks queued before shutdown but not yet started are
 * dropped. Running tasks are not interrupted, and shutdown cannot be undone.
 */
package app.vision.overlay;

import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicBoolean;

public class CancellableExecutor implements Executor {

    private final Executor delegate;
    private final AtomicBoolean cancelled = new AtomicBoolean();

    public CancellableExecutor(Executor executor) {
        this.delegate = executor;
    }

    @Override
    public void execute(Runnable runnable) {
        if (cancelled.get()) {
            return;
        }
        delegate.execute(() -> runIfActive(runnable));
    }

    private void runIfActive(Runnable runnable) {
        if (cancelled.get()) {
            return;
        }
        runnable.run();
    }

    public void shutdown() {
        cancelled.set(true);
    }
}
