/*
 * Part of the CameraX stand-in (androidx.camera:camera-core, not served): the frame that the
 * stand-in camera makes from a supplied picture, laid out as a real camera's YUV_420_888 image
 * (a full-size luma plane, two quarter-size chroma planes).
 */
package androidx.camera.core;

import android.graphics.Bitmap;
import android.graphics.ImageFormat;
import android.media.Image;

import androidx.camera.core.impl.TagBundle;

import java.nio.ByteBuffer;

final class YuvFrame extends Image implements ImageProxy, ImageInfo {
    private final int width;
    private final int height;
    private final int rotationDegrees;
    private final long timestamp;
    private final Plane[] planes;
    private boolean closed;

    YuvFrame(Bitmap picture, int rotationDegrees) {
        width = picture.getWidth();
        height = picture.getHeight();
        this.rotationDegrees = rotationDegrees;
        timestamp = System.nanoTime();

        int[] argb = new int[width * height];
        picture.getPixels(argb, 0, width, 0, 0, width, height);
        byte[] luma = new byte[width * height];
        for (int i = 0; i < argb.length; i++) {
            int r = (argb[i] >> 16) & 0xff;
            int g = (argb[i] >> 8) & 0xff;
            int b = argb[i] & 0xff;
            // BT.601 luma, as camera sensors give it
            luma[i] = (byte) ((66 * r + 129 * g + 25 * b + 128 >> 8) + 16);
        }
        int chromaWidth = (width + 1) / 2;
        int chromaSize = chromaWidth * ((height + 1) / 2);
        // Both chroma planes hold 128 throughout, so every frame has no colour and only the luma
        // plane comes from the picture, whereas a real camera's U and V planes carry the scene's
        // colour.
        byte[] grey = new byte[chromaSize];
        java.util.Arrays.fill(grey, (byte) 128);
        planes = new Plane[]{
                new FramePlane(luma, width),
                new FramePlane(grey, chromaWidth),
                new FramePlane(grey.clone(), chromaWidth)};
    }

    // ImageProxy

    @Override
    public Image getImage() {
        return closed ? null : this;
    }

    @Override
    public ImageInfo getImageInfo() {
        return this;
    }

    @Override
    public TagBundle getTagBundle() {
        return TagBundle.emptyBundle();
    }

    @Override
    public int getRotationDegrees() {
        return rotationDegrees;
    }

    boolean isClosed() {
        return closed;
    }

    // Image

    @Override
    public int getFormat() {
        return ImageFormat.YUV_420_888;
    }

    @Override
    public int getWidth() {
        return width;
    }

    @Override
    public int getHeight() {
        return height;
    }

    @Override
    public long getTimestamp() {
        return timestamp;
    }

    @Override
    public int getTransform() {
        return 0;
    }

    @Override
    public int getScalingMode() {
        return 0;
    }

    @Override
    public Plane[] getPlanes() {
        // The planes are still returned after close, unlike android.media.Image, which throws
        // IllegalStateException once closed.
        return planes;
    }

    @Override
    public void close() {
        closed = true;
    }

    private static final class FramePlane extends Plane {
        private final byte[] data;
        private final int rowStride;

        FramePlane(byte[] data, int rowStride) {
            this.data = data;
            this.rowStride = rowStride;
        }

        @Override
        public int getRowStride() {
            return rowStride;
        }

        @Override
        public int getPixelStride() {
            return 1;
        }

        @Override
        public ByteBuffer getBuffer() {
            return ByteBuffer.wrap(data).asReadOnlyBuffer();
        }
    }
}
