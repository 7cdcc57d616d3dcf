package com.fenchtose.nocropper;

import android.graphics.Bitmap;

/**
 * Stand-in for nocropper (not served by any registry): the result of a crop, its bitmap and its
 * state. Only the members that the app calls.
 */
public class BitmapResult {

    public enum State {
        SUCCESS,
        FAILURE_GESTURE_IN_PROCESS,
        FAILURE_NO_BITMAP
    }

    private final Bitmap bitmap;
    private final State state;

    public BitmapResult(Bitmap bitmap, State state) {
        this.bitmap = bitmap;
        this.state = state;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public State getState() {
        return state;
    }
}
