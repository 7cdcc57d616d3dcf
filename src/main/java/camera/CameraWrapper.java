package camera;

import android.content.Context;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraManager;

import cameracompat.CameraApi;

import java.util.concurrent.Executor;

/**
 * Base of the camera wrappers: holds the platform camera service and makes the calls that need no
 * callback registry; subclasses open cameras and read their characteristics.
 */
abstract class CameraWrapper implements CameraApi {
    final CameraManager cameraManager;

    CameraWrapper(Context context) {
        cameraManager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
    }

    @Override
    public void registerAvailabilityCallback(Executor executor, CameraManager.AvailabilityCallback callback) {
        cameraManager.registerAvailabilityCallback(executor, callback);
    }

    @Override
    public void unregisterAvailabilityCallback(CameraManager.AvailabilityCallback callback) {
        cameraManager.unregisterAvailabilityCallback(callback);
    }

    @Override
    public String[] getCameraIdList() throws CameraAccessWrapperException {
        try {
            return cameraManager.getCameraIdList();
        } catch (CameraAccessException e) {
            throw CameraAccessWrapperException.wrap(e);
        }
    }
}
