/*
 * Declares a byte sink that takes data from an okio Buffer and offers flush, close and a timeout.
 */
package app.io;

import java.io.Closeable;
import java.io.Flushable;

import okio.Buffer;
import okio.Timeout;

public interface Sink extends Closeable, Flushable {
    void write(Buffer source, long byteCount);

    @Override // java.io.Flushable
    void flush();

    Timeout timeout();

    @Override // java.io.Closeable
    void close();

}
