/*
 * Stand-in for ML Kit's TextRecognition (com.google.mlkit:text-recognition). ML Kit's recognizer
 * needs Google Play services' native models, which can't run here, and no served package reads
 * text from pictures: this is a plain stand-in. It recognizes nothing by itself; the text in front
 * of the camera is given by setVisibleText (a test's own call), as the pictures are given to the
 * stand-in camera.
 */
package com.google.mlkit.vision.text;

import com.google.mlkit.vision.text.latin.TextRecognizerOptions;

public class TextRecognition {
    private static volatile String[] visibleText = new String[0];

    private TextRecognition() {
    }

    public static TextRecognizer getClient(TextRecognizerOptions options) {
        return new TextRecognizer();
    }

    /** The lines printed on what the camera is shown next; none when called with nothing. */
    public static void setVisibleText(String... lines) {
        visibleText = lines == null ? new String[0] : lines.clone();
    }

    static String[] getVisibleText() {
        return visibleText;
    }
}
