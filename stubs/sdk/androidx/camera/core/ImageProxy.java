/*
 * Stand-in for CameraX's ImageProxy (androidx.camera:camera-core, not served): one camera frame,
 * a YUV_420_888 android.media.Image that the stand-in camera made from a supplied picture.
 */
package androidx.camera.core;

import android.media.Image;

public interface ImageProxy extends AutoCloseable {
    Image getImage();

    ImageInfo getImageInfo();

    int getWidth();

    int getHeight();

    @Override
    void close();
}
