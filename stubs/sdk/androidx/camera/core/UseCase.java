/*
 * Stand-in for CameraX (androidx.camera:camera-core), which no registry serves. The camera is a
 * device: this stand-in has no camera behind it. Its frames come from
 * ProcessCameraProvider.supplyFrame, which a test calls with an image. Only the members that the
 * app calls are here.
 */
package androidx.camera.core;

import androidx.lifecycle.LifecycleOwner;

/** A use case bound to the camera for as long as its lifecycle owner lives. */
public abstract class UseCase {
    LifecycleOwner owner;

    /** Binds this use case to an owner; null unbinds it. Called by ProcessCameraProvider. */
    public void attach(LifecycleOwner owner) {
        this.owner = owner;
    }

    public LifecycleOwner getOwner() {
        return owner;
    }

    /** Told of the use case's events; the stand-in camera sends none. */
    public interface EventCallback {
    }
}
