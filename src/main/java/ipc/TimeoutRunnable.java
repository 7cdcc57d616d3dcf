/*
 * Fails the task with an IOException("TIMEOUT"). trySetException returns false if the task already
 * completed, so the warning is logged only when the timeout wins.
 */
package ipc;

import android.util.Log;

import java.io.IOException;

import com.google.android.gms.tasks.TaskCompletionSource;

public final class TimeoutRunnable implements Runnable {
    public final TaskCompletionSource source;

    public TimeoutRunnable(TaskCompletionSource source) {
        this.source = source;
    }

    @Override
    public final void run() {
        if (source.trySetException(new IOException("TIMEOUT"))) {
            Log.w("Rpc", "No response");
        }
    }
}
