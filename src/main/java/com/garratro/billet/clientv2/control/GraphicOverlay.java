package com.garratro.billet.clientv2.control;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * View laid over the camera preview that draws the graphics of the last analysed frame (boxes
 * around the codes and text found). Graphics give their positions in the frame's pixels;
 * translateX/translateY map them onto this view, which shows the frame scaled to fill it and
 * centred, as the preview does.
 */
public class GraphicOverlay extends View {
    private final Object lock = new Object();
    private final List<Graphic> graphics = new ArrayList<>();

    private int imageWidth;
    private int imageHeight;
    private boolean isImageFlipped;

    public GraphicOverlay(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * One item drawn on the overlay.
     */
    public abstract static class Graphic {
        private final GraphicOverlay overlay;

        public Graphic(GraphicOverlay overlay) {
            this.overlay = overlay;
        }

        public abstract void draw(Canvas canvas);

        /** Maps an x position of the frame onto the overlay, mirrored for a flipped frame. */
        public float translateX(float x) {
            float viewX = x * overlay.scale() - overlay.offsetX();
            return overlay.isImageFlipped ? overlay.getWidth() - viewX : viewX;
        }

        /** Maps a y position of the frame onto the overlay. */
        public float translateY(float y) {
            return y * overlay.scale() - overlay.offsetY();
        }
    }

    public void clear() {
        synchronized (lock) {
            graphics.clear();
        }
        postInvalidate();
    }

    public void add(Graphic graphic) {
        synchronized (lock) {
            graphics.add(graphic);
        }
    }

    /**
     * Sets the size of the frames that the graphics are placed in (as shown, after rotation) and
     * whether they are mirrored (front camera).
     */
    public void setImageSourceInfo(int imageWidth, int imageHeight, boolean isFlipped) {
        synchronized (lock) {
            this.imageWidth = imageWidth;
            this.imageHeight = imageHeight;
            this.isImageFlipped = isFlipped;
        }
        postInvalidate();
    }

    private float scale() {
        if (imageWidth <= 0 || imageHeight <= 0 || getWidth() == 0 || getHeight() == 0) {
            return 1f;
        }
        return Math.max((float) getWidth() / imageWidth, (float) getHeight() / imageHeight);
    }

    private float offsetX() {
        if (imageWidth <= 0) {
            return 0f;
        }
        return (imageWidth * scale() - getWidth()) / 2;
    }

    private float offsetY() {
        if (imageHeight <= 0) {
            return 0f;
        }
        return (imageHeight * scale() - getHeight()) / 2;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        synchronized (lock) {
            for (Graphic graphic : graphics) {
                graphic.draw(canvas);
            }
        }
    }
}
