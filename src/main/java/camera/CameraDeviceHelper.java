/*
 * Gives camera-open calls a way to get device state events on an executor the caller picks.
 * StateCallbackWrapper is built around that executor and the caller's callback, and it posts each
 * platform event on to the executor as a task, so the caller's callback runs wherever that
 * executor runs its tasks.
 */
package camera;

import android.hardware.camera2.CameraDevice;

import java.util.concurrent.Executor;

/**
 * Helpers for opening camera devices.
 */
final class CameraDeviceHelper {

    /**
     * Private, so the class is never instantiated and serves only as a holder for the nested
     * class.
     */
    private CameraDeviceHelper() {
    }

    /**
     * Passes each state event of a camera device on to the wrapped callback on the given executor.
     */
    static final class StateCallbackWrapper extends CameraDevice.StateCallback {
        private final Executor executor;
        private final CameraDevice.StateCallback callback;

        StateCallbackWrapper(Executor executor, CameraDevice.StateCallback callback) {
            this.executor = executor;
            this.callback = callback;
        }

        @Override
        public void onOpened(CameraDevice camera) {
            // The lambda captures the camera argument, so the wrapped callback gets that same
            // device object even when the executor runs the task later.
            executor.execute(() -> callback.onOpened(camera));
        }

        @Override
        public void onDisconnected(CameraDevice camera) {
            executor.execute(() -> callback.onDisconnected(camera));
        }

        @Override
        public void onError(CameraDevice camera, int error) {
            executor.execute(() -> callback.onError(camera, error));
        }

        @Override
        public void onClosed(CameraDevice camera) {
            executor.execute(() -> callback.onClosed(camera));
        }
    }
}
