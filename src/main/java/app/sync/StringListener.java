/*
 * Callback that receives response text or error body, plus any error.
 */
package app.sync;

import androidx.annotation.Nullable;

public interface StringListener {
    void onResult(@Nullable String text, @Nullable TransportException error);
}
