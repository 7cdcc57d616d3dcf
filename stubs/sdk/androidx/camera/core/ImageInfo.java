/*
 * Stand-in for CameraX's ImageInfo (androidx.camera:camera-core, not served).
 */
package androidx.camera.core;

public interface ImageInfo {
    /** Degrees clockwise that the frame must be turned to stand upright. */
    int getRotationDegrees();
}
