/*
 * Callback taking progress updates and a final success flag with a value.
 */
package app.transit.ui;

public interface ProgressListener {
    void onResult(boolean success, int value);

    void onProgress(int progress);
}
