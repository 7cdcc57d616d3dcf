/*
 * Adapts the platform CameraManager to the CameraApi interface. Availability callbacks and device
 * state callbacks are passed through wrapper objects built from a caller-supplied Executor. A
 * CallbackRegistry held in delegate keeps one AvailabilityCallbackWrapper per client callback, so
 * unregistering can find and invalidate the same wrapper that was registered. Platform calls that
 * need a Handler use the registry's handler, or a new main-looper Handler when that is null.
 * CameraAccessException from the camera service is rethrown as CameraAccessWrapperException.
 */
package camera;

import android.annotation.SuppressLint;
import android.content.Context;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.util.Preconditions;

import camera.CameraDeviceHelper.StateCallbackWrapper;

import cameracompat.AvailabilityCallbackWrapper;
import cameracompat.CameraApi;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executor;

class CameraManagerWrapper implements CameraApi {
    /**
     * Typed as Object, but every method casts it to CallbackRegistry, so the constructor must
     * receive a CallbackRegistry or those casts throw ClassCastException.
     */
    final Object delegate;
    final CameraManager cameraManager;

    CameraManagerWrapper(Context context, Object delegate) {
        // Obtained once from the system service; every camera call in this class goes through this
        // instance.
        cameraManager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
        this.delegate = delegate;
    }

    static CameraManagerWrapper create(@NonNull Context context, @Nullable Handler handler){
        // The handler may be null; each method then creates a main-looper Handler when it needs
        // one.
        return new CameraManagerWrapper(context, new CallbackRegistry(handler));

    }


    @Override
    @SuppressLint("WrongConstant")
    public void registerAvailabilityCallback(@NonNull Executor executor,
                                             @NonNull CameraManager.AvailabilityCallback callback) {
        // Checked explicitly because the @NonNull annotation is not enforced at runtime.
        if (executor == null) {
            throw new IllegalArgumentException("executor was null");
        }
        CallbackRegistry mDelegate = (CallbackRegistry) delegate;

        android.hardware.camera2.CameraManager.AvailabilityCallback wrapper = null;
        if (callback != null) {
            synchronized (mDelegate.callbacks) {
                // A callback that is already registered reuses its existing wrapper, which keeps
                // the executor from the first registration; the executor passed on later calls is
                // then not used.
                wrapper = mDelegate.callbacks.get(callback);
                if (wrapper == null) {
                    wrapper = new AvailabilityCallbackWrapper(executor, callback);
                    mDelegate.callbacks.put((CameraManager.AvailabilityCallback) callback, (AvailabilityCallbackWrapper) wrapper);
                }
            }
        }
        // With a null registry handler, a new main-looper Handler is created on each call.
        cameraManager.registerAvailabilityCallback(wrapper, mDelegate.handler != null
                ? mDelegate.handler : new Handler(Looper.getMainLooper()));

    }

    @Override
    public void unregisterAvailabilityCallback(@NonNull CameraManager.AvailabilityCallback callback) {
        android.hardware.camera2.CameraManager.AvailabilityCallback wrapper = null;
        if (callback != null){
            CallbackRegistry mDelegate = (CallbackRegistry) delegate;
            synchronized (mDelegate.callbacks){
                // Removal holds the same lock as registration, so the map stays consistent when
                // register and unregister run on different threads.
                wrapper = (AvailabilityCallbackWrapper) mDelegate.callbacks.remove(callback);
            }
        }
        if (wrapper != null){
            ((AvailabilityCallbackWrapper) wrapper).invalidate();
        }
        // Passes the wrapper taken out of the map, which is the same object earlier handed to
        // registerAvailabilityCallback.
        cameraManager.unregisterAvailabilityCallback(wrapper);
    }

    @Override
    public CameraCharacteristics getCameraCharacteristics(String cameraId)
            throws CameraAccessWrapperException {
        try {
            return cameraManager.getCameraCharacteristics(cameraId);
        } catch (CameraAccessException e) {
            // wrap converts the checked platform exception into the exception type this method
            // declares.
            throw CameraAccessWrapperException.wrap(e);
        }
    }

    @Override
    @SuppressLint("MissingPermission")
    public void openCamera(String cameraId, Executor executor, CameraDevice.StateCallback callback)
            throws CameraAccessWrapperException {
        // Both are checked before any platform call, so a null argument fails here instead of
        // later during the open.
        Preconditions.checkNotNull(executor);
        Preconditions.checkNotNull(callback);

        CallbackRegistry registry = (CallbackRegistry) delegate;

        try {
            // A new StateCallbackWrapper is made on each call. registry.handler may be null, since
            // create accepts a null handler; the main looper is used then.
            Handler handler = registry.handler != null
                    ? registry.handler : new Handler(Looper.getMainLooper());
            cameraManager.openCamera(cameraId, (new StateCallbackWrapper(executor, callback)),
                    handler);
        } catch (CameraAccessException e) {
            throw CameraAccessWrapperException.wrap(e);
        }
    }

    @Override
    public String[] getCameraIdList() throws CameraAccessWrapperException {
        try {
            return cameraManager.getCameraIdList();
        } catch (CameraAccessException e) {
            throw CameraAccessWrapperException.wrap(e);
        }
    }

    /**
     * Holds the wrapper registered for each {@link CameraManager.AvailabilityCallback}
     * and the handler used for camera manager calls.
     */
    static final class CallbackRegistry {
        /**
         * Keyed by the client's callback and guarded by synchronizing on this map itself.
         */
        final Map<CameraManager.AvailabilityCallback, AvailabilityCallbackWrapper>
                callbacks = new HashMap<>();
        final android.os.Handler handler;
        /** Default constructor */
        CallbackRegistry(android.os.Handler compatHandler) {
            // May be null; callers then substitute a main-looper Handler.
            handler = compatHandler;
        }
    }

}
