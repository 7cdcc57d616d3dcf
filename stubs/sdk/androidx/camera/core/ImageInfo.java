/*
 * Stand-in for CameraX's ImageInfo (androidx.camera:camera-core, not served).
 */
package androidx.camera.core;

import androidx.camera.core.impl.TagBundle;

public interface ImageInfo {
    TagBundle getTagBundle();

    long getTimestamp();

    /** Degrees clockwise that the frame must be turned to stand upright. */
    int getRotationDegrees();
}
