/*
 * Stand-in for ML Kit's InputImage (com.google.mlkit:vision-common). ML Kit is served, but its
 * detectors need Google Play services' native models, which can't run here; the stand-in scanner
 * hands decoding on to ZXing. This class keeps the frame's luma (grey) plane turned upright, which
 * is what ZXing reads.
 */
package com.google.mlkit.vision.common;

import android.media.Image;

import java.nio.ByteBuffer;

public final class InputImage {
    private final byte[] luminance;
    private final int width;
    private final int height;

    private InputImage(byte[] luminance, int width, int height) {
        this.luminance = luminance;
        this.width = width;
        this.height = height;
    }

    /**
     * Reads the luma plane of a YUV_420_888 camera image and turns it by rotationDegrees
     * (clockwise), so that the width, height and positions are those of the upright picture.
     */
    public static InputImage fromMediaImage(Image image, int rotationDegrees) {
        if (rotationDegrees % 90 != 0) {
            throw new IllegalArgumentException("Invalid rotation. Only 0, 90, 180 or 270 is supported");
        }
        Image.Plane plane = image.getPlanes()[0];
        ByteBuffer buffer = plane.getBuffer();
        int w = image.getWidth();
        int h = image.getHeight();
        int rowStride = plane.getRowStride();
        int pixelStride = plane.getPixelStride();
        byte[] src = new byte[w * h];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                src[y * w + x] = buffer.get(y * rowStride + x * pixelStride);
            }
        }
        int turns = ((rotationDegrees % 360) + 360) % 360 / 90;
        for (int t = 0; t < turns; t++) {
            byte[] dst = new byte[w * h];
            // one quarter turn clockwise: (x, y) goes to (h - 1 - y, x) in an h-wide picture
            for (int y = 0; y < h; y++) {
                for (int x = 0; x < w; x++) {
                    dst[x * h + (h - 1 - y)] = src[y * w + x];
                }
            }
            src = dst;
            int swap = w;
            w = h;
            h = swap;
        }
        return new InputImage(src, w, h);
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    /** The upright grey picture, one byte a pixel, row after row. */
    public byte[] getLuminance() {
        return luminance;
    }
}
