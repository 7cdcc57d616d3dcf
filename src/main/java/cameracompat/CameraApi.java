package cameracompat;

import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;

import java.util.concurrent.Executor;

import camera.CameraAccessWrapperException;

/**
 * The camera service calls that the camera wrappers make, with executors in place of handlers and
 * one checked exception type.
 */
public interface CameraApi {

    void registerAvailabilityCallback(Executor executor, CameraManager.AvailabilityCallback callback);

    void unregisterAvailabilityCallback(CameraManager.AvailabilityCallback callback);

    CameraCharacteristics getCameraCharacteristics(String cameraId) throws CameraAccessWrapperException;

    void openCamera(String cameraId, Executor executor, CameraDevice.StateCallback callback)
            throws CameraAccessWrapperException;

    String[] getCameraIdList() throws CameraAccessWrapperException;
}
