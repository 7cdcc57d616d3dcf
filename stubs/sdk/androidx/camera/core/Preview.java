/*
 * Stand-in for CameraX's Preview (androidx.camera:camera-core, not served). The stand-in camera
 * shows each supplied picture to the surface provider (the stand-in PreviewView draws it).
 */
package androidx.camera.core;

import android.graphics.Bitmap;
import android.util.Size;

public final class Preview extends UseCase {
    private final Size targetResolution;
    private SurfaceProvider surfaceProvider;

    private Preview(Builder builder) {
        targetResolution = builder.targetResolution;
    }

    public void setSurfaceProvider(SurfaceProvider provider) {
        surfaceProvider = provider;
    }

    public Size getTargetResolution() {
        return targetResolution;
    }

    /** Shows the camera's picture on the surface, if one is set. */
    public void deliver(Bitmap picture) {
        if (surfaceProvider != null) {
            surfaceProvider.onFrame(picture);
        }
    }

    /** Where the preview goes: the stand-in hands it whole pictures instead of a Surface. */
    public interface SurfaceProvider {
        void onFrame(Bitmap picture);
    }

    public static final class Builder {
        private Size targetResolution;

        public Builder setTargetResolution(Size resolution) {
            targetResolution = resolution;
            return this;
        }

        public Preview build() {
            return new Preview(this);
        }
    }
}
