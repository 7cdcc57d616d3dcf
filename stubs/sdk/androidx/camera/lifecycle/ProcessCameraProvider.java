/*
 * Stand-in for CameraX's ProcessCameraProvider (androidx.camera:camera-lifecycle, not served).
 * There is no camera behind it: it is the device. A test puts a picture in front of it with
 * supplyFrame, and every use case bound to a started lifecycle owner gets that picture (the
 * preview shows it, the image analysis gets it as a YUV frame). Use cases are unbound when their
 * owner is destroyed or on unbindAll.
 */
package androidx.camera.lifecycle;

import android.content.Context;
import android.graphics.Bitmap;

import androidx.camera.core.CameraSelector;
import androidx.camera.core.ImageAnalysis;
import androidx.camera.core.Preview;
import androidx.camera.core.UseCase;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

import com.google.common.util.concurrent.ListenableFuture;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;

public final class ProcessCameraProvider {
    private static final ProcessCameraProvider INSTANCE = new ProcessCameraProvider();

    private final List<UseCase> bound = new ArrayList<>();

    private ProcessCameraProvider() {
    }

    public static ListenableFuture<ProcessCameraProvider> getInstance(Context context) {
        return new DoneFuture<>(INSTANCE);
    }

    public synchronized void bindToLifecycle(LifecycleOwner owner, CameraSelector selector, UseCase... useCases) {
        if (owner.getLifecycle().getCurrentState() == Lifecycle.State.DESTROYED) {
            throw new IllegalArgumentException("Trying to create use case with a destroyed lifecycle");
        }
        for (UseCase useCase : useCases) {
            if (useCase.getOwner() != null && useCase.getOwner() != owner) {
                throw new IllegalStateException("Use case already bound to a different lifecycle");
            }
            useCase.attach(owner);
            if (!bound.contains(useCase)) {
                bound.add(useCase);
            }
        }
        owner.getLifecycle().addObserver((LifecycleEventObserver) (source, event) -> {
            if (event == Lifecycle.Event.ON_DESTROY) {
                unbindOwner(source);
            }
        });
    }

    public synchronized void unbindAll() {
        for (UseCase useCase : bound) {
            useCase.attach(null);
        }
        bound.clear();
    }

    private synchronized void unbindOwner(LifecycleOwner owner) {
        for (int i = bound.size() - 1; i >= 0; i--) {
            if (bound.get(i).getOwner() == owner) {
                bound.remove(i).attach(null);
            }
        }
    }

    /**
     * Puts a picture in front of the camera: the bound previews show it and the bound analyses
     * get it as one frame turned by rotationDegrees. Returns how many analyses got it.
     */
    public static int supplyFrame(Bitmap picture, int rotationDegrees) {
        List<UseCase> running = new ArrayList<>();
        synchronized (INSTANCE) {
            for (UseCase useCase : INSTANCE.bound) {
                if (useCase.getOwner().getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.STARTED)) {
                    running.add(useCase);
                }
            }
        }
        int analysed = 0;
        for (UseCase useCase : running) {
            if (useCase instanceof Preview) {
                ((Preview) useCase).deliver(picture);
            } else if (useCase instanceof ImageAnalysis
                    && ((ImageAnalysis) useCase).deliver(picture, rotationDegrees)) {
                analysed++;
            }
        }
        return analysed;
    }

    /** The provider is there at once: there is no camera service to wait for. */
    private static final class DoneFuture<V> implements ListenableFuture<V> {
        private final V value;

        DoneFuture(V value) {
            this.value = value;
        }

        @Override
        public void addListener(Runnable listener, Executor executor) {
            executor.execute(listener);
        }

        @Override
        public boolean cancel(boolean mayInterruptIfRunning) {
            return false;
        }

        @Override
        public boolean isCancelled() {
            return false;
        }

        @Override
        public boolean isDone() {
            return true;
        }

        @Override
        public V get() {
            return value;
        }

        @Override
        public V get(long timeout, TimeUnit unit) {
            return value;
        }
    }
}
