package ipc;

import android.util.Log;

import java.io.IOException;

import tasks.CompletionSource;

public final class TimeoutRunnable implements Runnable {
    public final CompletionSource source;

    public TimeoutRunnable(CompletionSource source) {
        this.source = source;
    }

    @Override
    public final void run() {
        // trySetException fails if the request already completed, so the warning logs only when
        // the timeout actually ends the request.
        if (source.trySetException(new IOException("TIMEOUT"))) {
            Log.w("Rpc", "No response");
        }
    }
}
