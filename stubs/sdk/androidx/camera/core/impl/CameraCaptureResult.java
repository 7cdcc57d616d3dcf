/*
 * Stand-in for CameraX's CameraCaptureResult (androidx.camera:camera-core, not served).
 */
package androidx.camera.core.impl;

public interface CameraCaptureResult {
    TagBundle getTagBundle();

    long getTimestamp();
}
