/*
 * A callback interface for events on streams identified by int ids: incoming data, request
 * headers, response headers and stream resets, using OkHttp's HTTP/2 Header and ErrorCode types.
 * NO_OP is a shared implementation that accepts every event, discarding data by skipping its bytes
 * and returning true from each boolean callback. The Companion singleton exists only to host that
 * implementation and is exposed as noOp.
 */
package http2;

import kotlin.jvm.internal.Intrinsics;

import okhttp3.internal.http2.ErrorCode;
import okhttp3.internal.http2.Header;
import okio.BufferedSource;

import java.io.IOException;
import java.util.List;

public interface Listener {
    Companion noOp = Companion.INSTANCE;

    Listener NO_OP = new Companion.NoOpListener();

    boolean onData(int streamId, BufferedSource source, int byteCount, boolean inFinished) throws IOException;

    boolean onRequestHeaders(int streamId, List<Header> requestHeaders);

    boolean onResponseHeaders(int streamId, List<Header> responseHeaders, boolean outFinished);

    void onReset(int streamId, ErrorCode errorCode);

    final class Companion {
        static final Companion INSTANCE = new Companion();

        private static final class NoOpListener implements Listener {
            public NoOpListener() {
            }

            public boolean onData(int streamId, BufferedSource source, int byteCount, boolean inFinished) throws IOException {
                // Each of these Kotlin-style null checks throws on a null argument before the
                // method does anything else.
                Intrinsics.checkNotNullParameter(source, "source");
                // Skipping byteCount bytes consumes the data from the source without reading it,
                // so the next read starts after this data.
                source.skip(byteCount);
                return true;
            }

            public boolean onRequestHeaders(int streamId, List<Header> requestHeaders) {
                Intrinsics.checkNotNullParameter(requestHeaders, "requestHeaders");
                return true;
            }

            public boolean onResponseHeaders(int streamId, List<Header> responseHeaders, boolean outFinished) {
                Intrinsics.checkNotNullParameter(responseHeaders, "responseHeaders");
                return true;
            }

            public void onReset(int streamId, ErrorCode errorCode) {
                Intrinsics.checkNotNullParameter(errorCode, "errorCode");
            }
        }

        private Companion() {
        }
    }
}
