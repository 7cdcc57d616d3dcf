/*
 * Stand-in for CameraX's ImageAnalysis (androidx.camera:camera-core, not served). Frames come only
 * when a test hands a picture to the stand-in camera (ProcessCameraProvider.supplyFrame); each goes
 * to the analyzer on its executor, and the analyzer closes it.
 */
package androidx.camera.core;

import android.graphics.Bitmap;
import android.util.Size;

import java.util.concurrent.Executor;

public final class ImageAnalysis extends UseCase {
    public static final int STRATEGY_KEEP_ONLY_LATEST = 0;
    public static final int STRATEGY_BLOCK_PRODUCER = 1;

    private final Size targetResolution;
    private final int backpressureStrategy;
    private Executor executor;
    private Analyzer analyzer;

    private ImageAnalysis(Builder builder) {
        targetResolution = builder.targetResolution;
        backpressureStrategy = builder.backpressureStrategy;
    }

    public void setAnalyzer(Executor executor, Analyzer analyzer) {
        this.executor = executor;
        this.analyzer = analyzer;
    }

    public Size getTargetResolution() {
        return targetResolution;
    }

    public int getBackpressureStrategy() {
        return backpressureStrategy;
    }

    /** Hands one frame made from the picture to the analyzer; false when none is set. */
    public boolean deliver(Bitmap picture, int rotationDegrees) {
        final Executor e = executor;
        final Analyzer a = analyzer;
        if (e == null || a == null) {
            return false;
        }
        final YuvFrame frame = new YuvFrame(picture, rotationDegrees);
        e.execute(() -> a.analyze(frame));
        return true;
    }

    public interface Analyzer {
        void analyze(ImageProxy image);
    }

    public static final class Builder {
        private Size targetResolution;
        private int backpressureStrategy = STRATEGY_KEEP_ONLY_LATEST;

        public Builder setTargetResolution(Size resolution) {
            targetResolution = resolution;
            return this;
        }

        public Builder setBackpressureStrategy(int strategy) {
            backpressureStrategy = strategy;
            return this;
        }

        public ImageAnalysis build() {
            return new ImageAnalysis(this);
        }
    }
}
