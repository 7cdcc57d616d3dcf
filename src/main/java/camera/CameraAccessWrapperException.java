package camera;

import android.hardware.camera2.CameraAccessException;

/**
 * The one checked exception of the camera wrappers: the platform's CameraAccessException, with
 * its reason kept.
 */
public class CameraAccessWrapperException extends Exception {
    private final int reason;

    CameraAccessWrapperException(int reason, Throwable cause) {
        super(cause);
        this.reason = reason;
    }

    public int getReason() {
        return reason;
    }

    static CameraAccessWrapperException wrap(CameraAccessException e) {
        return new CameraAccessWrapperException(e.getReason(), e);
    }
}
