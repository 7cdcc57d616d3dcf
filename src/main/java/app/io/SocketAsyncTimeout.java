/*
 * Closes the wrapped socket when an okio AsyncTimeout fires, so that blocked reads or writes on it
 * fail. Timeouts are reported as SocketTimeoutException with the triggering IOException as the
 * cause.
 */
package app.io;

import java.io.IOException;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.util.logging.Level;
import java.util.logging.Logger;

import kotlin.jvm.internal.Intrinsics;
import okio.AsyncTimeout;
import okio.Okio;

final class SocketAsyncTimeout extends AsyncTimeout {
    private final Socket socket;

    public SocketAsyncTimeout(Socket socket) {
        this.socket = socket;
    }

    @Override
    protected IOException newTimeoutException(IOException iOException) {
        SocketTimeoutException socketTimeoutException = new SocketTimeoutException("timeout");
        if (iOException != null) {
            socketTimeoutException.initCause(iOException);
        }
        return socketTimeoutException;
    }

    @Override
    protected void timedOut() {
        Throwable th;
        try {
            this.socket.close();
            return;
        } catch (Exception e2) {
            th = e2;
        } catch (AssertionError e) {
            th = e;
            // only known, harmless assertion errors are logged instead of rethrown
            if (!Okio.isAndroidGetsocknameError(e)) {
                throw e;
            }
        }
        // Reached only when closing failed with an exception or with the tolerated assertion
        // error; the failure is logged rather than thrown.
        Logger.getLogger("okio.Okio").log(Level.WARNING, Intrinsics.stringPlus("Failed to close timed out socket ", this.socket), th);
    }
}
