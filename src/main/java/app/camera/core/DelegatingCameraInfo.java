package app.camera.core;

import androidx.camera.core.ImageInfo;
import androidx.camera.core.impl.CameraCaptureResult;
import androidx.camera.core.impl.TagBundle;

/**
 * Passes the first two values through from the wrapped object and always reports 0 for the third.
 */
public final class DelegatingCameraInfo implements ImageInfo {
    private final CameraCaptureResult delegate;

    /**
     * a() and b() are read from the wrapped object on every call rather than cached, so they track
     * its current values.
     */
    public DelegatingCameraInfo(CameraCaptureResult delegate) {
        this.delegate = delegate;
    }

    @Override
    public TagBundle getTagBundle() {
        return delegate.getTagBundle();
    }

    @Override
    public long getTimestamp() {
        return delegate.getTimestamp();
    }

    @Override
    public int getRotationDegrees() {
        return 0;
    }

}
