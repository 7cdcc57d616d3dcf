/*
 * Looks up camera characteristics and opens devices directly on the cameraManager inherited from
 * CameraWrapper, rethrowing CameraAccessException as CameraAccessWrapperException.
 */
package camera;

import android.content.Context;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;

import java.util.concurrent.Executor;

class DefaultCameraWrapper extends CameraWrapper {

    DefaultCameraWrapper(Context context) {
        super(context);
    }

    @Override
    public CameraCharacteristics getCameraCharacteristics(String cameraId)
            throws CameraAccessWrapperException {
        try {
            return cameraManager.getCameraCharacteristics(cameraId);
        } catch (CameraAccessException e) {
            throw CameraAccessWrapperException.wrap(e);
        }
    }

    @Override
    public void openCamera(String cameraId, Executor executor, CameraDevice.StateCallback callback)
            throws CameraAccessWrapperException {
        try {
            // Uses the Executor overload of openCamera, so the callback is passed unwrapped and no
            // Handler is involved.
            cameraManager.openCamera(cameraId, executor, callback);
        } catch (CameraAccessException e) {
            throw CameraAccessWrapperException.wrap(e);
        }
    }
}
