/*
 * Checks that a SocketAsyncTimeout built over an unconnected socket closes that socket when
 * timedOut fires. It also checks that the exception from newTimeoutException carries the given
 * IOException as its cause.
 */
package app.io;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.IOException;
import java.net.Socket;

import org.junit.Test;

public class SocketAsyncTimeoutTest {
    @Test
    public void timingOutClosesTheSocketAndTheExceptionKeepsItsCause() {
        Socket socket = new Socket();
        SocketAsyncTimeout timeout = new SocketAsyncTimeout(socket);
        timeout.timedOut();
        assertTrue(socket.isClosed());
        IOException cause = new IOException("read");
        assertSame(cause, timeout.newTimeoutException(cause).getCause());
    }
}
