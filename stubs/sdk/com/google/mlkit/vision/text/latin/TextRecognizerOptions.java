/*
 * Stand-in for ML Kit's Latin TextRecognizerOptions (com.google.mlkit:text-recognition); the
 * stand-in recognizer takes no options.
 */
package com.google.mlkit.vision.text.latin;

public class TextRecognizerOptions {
    private TextRecognizerOptions() {
    }

    public static class Builder {
        public TextRecognizerOptions build() {
            return new TextRecognizerOptions();
        }
    }
}
