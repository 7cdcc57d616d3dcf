/*
 * Base for the camera analyzers. processImage turns a CameraX frame into an InputImage, passes it
 * to the subclass's detectInImage, and delivers the result or error on the main thread through a
 * CancellableExecutor. On success the overlay is cleared, processResult adds graphics, and a
 * redraw is scheduled; on failure the overlay is cleared, a toast is shown, the error is logged,
 * and onFailure is called. Every frame's ImageProxy is closed exactly once: immediately when the
 * frame is skipped, or when the detection task completes. stop() shuts the executor, so callbacks
 * still queued are dropped.
 */
package app.vision.overlay;

import android.media.Image;
import android.widget.Toast;

import app.util.AppUtils;

import com.garratro.billet.clientv2.control.GraphicOverlay;

import androidx.camera.core.ImageProxy;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskExecutors;
import com.google.mlkit.vision.common.InputImage;

public abstract class VisionProcessorBase<T> {
    private final CancellableExecutor cancellableExecutor;
    private boolean stopped;

    protected VisionProcessorBase() {
        cancellableExecutor = new CancellableExecutor(TaskExecutors.MAIN_THREAD);
    }

    public void processImage(ImageProxy imageProxy, GraphicOverlay graphicOverlay) {
        if (stopped) {
            imageProxy.close();
            return;
        }

        // A proxy with no underlying Image cannot be analyzed, so it is closed and skipped.
        final Image mediaImage = imageProxy.getImage();
        if (mediaImage == null) {
            imageProxy.close();
            return;
        }

        // This complete listener does not go through the cancellable executor, so frames are still
        // closed after stop().
        processAsync(InputImage.fromMediaImage(mediaImage, imageProxy.getImageInfo().getRotationDegrees()), graphicOverlay)
                .addOnCompleteListener(task -> closeImage(imageProxy, task));
    }

    public void stop() {
        // Shutting the executor as well as setting the flag discards results already in flight,
        // not only future frames.
        cancellableExecutor.shutdown();
        stopped = true;
    }

    private static void closeImage(ImageProxy imageProxy, Task<?> task) {
        imageProxy.close();
    }

    private Task<T> processAsync(InputImage imageObject, GraphicOverlay overlay) {
        return detectInImage(imageObject)
                .addOnSuccessListener(
                        cancellableExecutor,
                        result -> onResult(overlay, result))
                .addOnFailureListener(
                        cancellableExecutor,
                        e -> onError(overlay, e));
    }

    private void onResult(GraphicOverlay overlay, T results) {
        overlay.clear();
        // Subclasses may call stop() inside processResult; postInvalidate still runs afterwards,
        // so their final graphics appear.
        processResult(results, overlay);
        overlay.postInvalidate();
    }

    private void onError(GraphicOverlay overlay, Exception e) {

        overlay.clear();
        overlay.postInvalidate();

        String errorMessage = "Failed to process. Error: " + e.getLocalizedMessage();
        Toast.makeText(overlay.getContext(), errorMessage + "\nCause: " + e.getCause(), Toast.LENGTH_SHORT)
                .show();

        AppUtils.logDebug(errorMessage);
        AppUtils.logError(e);
        VisionProcessorBase.this.onFailure(e);
    }

    protected abstract Task<T> detectInImage(InputImage image);

    protected abstract void onFailure(Exception e);

    protected abstract void processResult(T results, GraphicOverlay overlay);
}
