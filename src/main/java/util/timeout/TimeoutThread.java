/*
 * Runs a one-shot timer on its own thread, which the constructor starts. The timer calls a
 * TimeoutCallback's onTimeout once timeoutMillis pass, unless cancelLatch is counted down first.
 * The callback is held weakly, so if it has been collected, nothing fires.
 */
package util.timeout;

import java.lang.ref.WeakReference;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

final class TimeoutThread extends Thread {

    private final WeakReference<TimeoutCallback> callbackRef;
    private final long timeoutMillis;
    final CountDownLatch cancelLatch;
    /**
     * Set to true only after onTimeout returns for a callback that was still alive.
     */
    boolean fired;

    public TimeoutThread(TimeoutCallback callback, long timeoutMillis) {
        this.callbackRef = new WeakReference<>(callback);
        this.timeoutMillis = timeoutMillis;
        this.cancelLatch = new CountDownLatch(1);
        this.fired = false;

        start();
    }

    private final void fire() {
        TimeoutCallback callback = callbackRef.get();
        if (callback != null) {
            callback.onTimeout();
            fired = true;
        }
    }

    // Fires unless the latch is counted down before the timeout elapses
    @Override
    public final void run() {
        try {
            // await returns false when the time runs out and true when the latch was counted down,
            // which means cancelled.
            if (!cancelLatch.await(timeoutMillis, TimeUnit.MILLISECONDS)) {
                fire();
            }
        } catch (InterruptedException e) {
            // An interrupt during the wait also fires the callback rather than cancelling it.
            fire();
        }
    }
}
