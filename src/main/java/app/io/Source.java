/*
 * Declares a byte source that reads into an okio Buffer and offers close and a timeout.
 */
package app.io;

import java.io.Closeable;
import java.io.IOException;

import okio.Buffer;
import okio.Timeout;

public interface Source extends Closeable {
    long read(Buffer sink, long byteCount);

    @Override // java.io.Closeable
    void close() throws IOException;

    Timeout timeout();
}
