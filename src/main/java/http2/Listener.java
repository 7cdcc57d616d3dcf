package http2;

import od.Intrinsics;

import app.io.BufferedSource;

import java.util.List;

public interface Listener {
    Companion noOp = Companion.INSTANCE;

    /**
     * Shared stateless instance: every callback only checks its non-null arguments and returns
     * true, and incoming data is thrown away.
     */
    Listener NO_OP = new Companion.NoOpListener();

    boolean onData(int streamId, BufferedSource source, int byteCount, boolean inFinished);

    boolean onRequestHeaders(int streamId, List<Header> requestHeaders);

    boolean onResponseHeaders(int streamId, List<Header> responseHeaders, boolean outFinished);

    void onReset(int streamId, ErrorCode errorCode);

    final class Companion {
        static final Companion INSTANCE = new Companion();

        /**
         * Holds no state, so the single NO_OP instance can serve any number of callers.
         */
        private static final class NoOpListener implements Listener {
            public NoOpListener() {
            }

            public boolean onData(int streamId, BufferedSource source, int byteCount, boolean inFinished) {
                Intrinsics.f(source, "source");
                // Consumes the payload instead of leaving byteCount unread bytes in source ahead
                // of whatever is read next.
                source.skip(byteCount);
                return true;
            }

            public boolean onRequestHeaders(int streamId, List<Header> requestHeaders) {
                Intrinsics.f(requestHeaders, "requestHeaders");
                return true;
            }

            public boolean onResponseHeaders(int streamId, List<Header> responseHeaders, boolean outFinished) {
                Intrinsics.f(responseHeaders, "responseHeaders");
                return true;
            }

            public void onReset(int streamId, ErrorCode errorCode) {
                Intrinsics.f(errorCode, "errorCode");
            }
        }

        private Companion() {
        }
    }
}
