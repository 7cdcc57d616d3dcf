/*
 * Stand-in for ML Kit's Text (com.google.mlkit:text-recognition): the text that the stand-in
 * recognizer reports, block by block.
 */
package com.google.mlkit.vision.text;

import android.graphics.Rect;

import java.util.Collections;
import java.util.List;

/**
 * Unlike ML Kit's Text, there is no getText() for the whole text, and blocks have no lines.
 */
public class Text {
    private final List<TextBlock> textBlocks;

    public Text(List<TextBlock> textBlocks) {
        this.textBlocks = Collections.unmodifiableList(textBlocks);
    }

    public List<TextBlock> getTextBlocks() {
        return textBlocks;
    }

    public static class TextBlock {
        private final String text;
        private final Rect boundingBox;

        public TextBlock(String text, Rect boundingBox) {
            this.text = text;
            this.boundingBox = boundingBox;
        }

        public String getText() {
            return text;
        }

        public Rect getBoundingBox() {
            return boundingBox;
        }
    }
}
