/*
 * Checks both outcomes of TimeoutThread: a 20 ms timeout calls the callback and sets fired, while
 * one released through cancelLatch before its two seconds does neither.
 */
package util.timeout;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.Test;

public class TimeoutThreadTest {
    @Test
    public void callbackFiresWhenTheTimeElapsesAndNotWhenCancelled() throws Exception {
        AtomicBoolean told = new AtomicBoolean();
        TimeoutCallback callback = () -> told.set(true);
        TimeoutThread elapsing = new TimeoutThread(callback, 20);
        // join is bounded, so a stalled thread fails the test rather than hanging it.
        elapsing.join(2000);
        assertTrue(told.get() && elapsing.fired);

        told.set(false);
        TimeoutThread cancelled = new TimeoutThread(callback, 2000);
        cancelled.cancelLatch.countDown();
        cancelled.join(2000);
        assertFalse(told.get() || cancelled.fired);
    }
}
