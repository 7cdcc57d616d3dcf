/*
 * Lets an availability listener be switched off before it is unregistered. The platform calls the
 * two overridden methods, and each one posts the event to the executor. invalidate() sets a flag
 * that is checked before posting and again inside the posted task, so events already queued when
 * invalidate() runs are dropped as well.
 */
package cameracompat;

import android.hardware.camera2.CameraManager;

import java.util.concurrent.Executor;

/**
 * Passes the platform's availability events on to the wrapped callback on the given executor,
 * until invalidate() is called.
 */
public final class AvailabilityCallbackWrapper extends CameraManager.AvailabilityCallback {
    private final Executor executor;
    private final CameraManager.AvailabilityCallback callback;
    /**
     * Volatile, so a write from any thread is seen by both the platform's callback thread and the
     * executor's thread. Nothing ever sets it back to false.
     */
    private volatile boolean invalidated;

    public AvailabilityCallbackWrapper(Executor executor, CameraManager.AvailabilityCallback callback) {
        this.executor = executor;
        this.callback = callback;
    }

    public void invalidate() {
        invalidated = true;
    }

    @Override
    public void onCameraAvailable(String cameraId) {
        if (!invalidated) {
            executor.execute(() -> {
                // This second check drops an event whose task was queued before invalidate() was
                // called but runs after it.
                if (!invalidated) {
                    callback.onCameraAvailable(cameraId);
                }
            });
        }
    }

    @Override
    public void onCameraUnavailable(String cameraId) {
        if (!invalidated) {
            executor.execute(() -> {
                if (!invalidated) {
                    callback.onCameraUnavailable(cameraId);
                }
            });
        }
    }
}
