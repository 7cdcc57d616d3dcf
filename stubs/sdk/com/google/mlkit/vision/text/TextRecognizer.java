/*
 * Stand-in for ML Kit's TextRecognizer (com.google.mlkit:text-recognition): a plain stand-in (see
 * TextRecognition). Each line set by TextRecognition.setVisibleText comes back as one block, the
 * blocks laid one under another across the middle of the picture.
 */
package com.google.mlkit.vision.text;

import android.graphics.Rect;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.mlkit.vision.common.InputImage;

import java.io.Closeable;
import java.util.ArrayList;
import java.util.List;

public class TextRecognizer implements Closeable {
    private boolean closed;

    TextRecognizer() {
    }

    public Task<Text> process(InputImage image) {
        if (closed) {
            return Tasks.forException(new IllegalStateException("This detector is already closed!"));
        }
        String[] lines = TextRecognition.getVisibleText();
        List<Text.TextBlock> blocks = new ArrayList<>();
        int lineHeight = image.getHeight() / Math.max(4, lines.length + 2);
        int top = (image.getHeight() - lineHeight * lines.length) / 2;
        for (String line : lines) {
            blocks.add(new Text.TextBlock(line,
                    new Rect(image.getWidth() / 8, top, image.getWidth() * 7 / 8, top + lineHeight)));
            top += lineHeight;
        }
        return Tasks.forResult(new Text(blocks));
    }

    @Override
    public void close() {
        closed = true;
    }
}
