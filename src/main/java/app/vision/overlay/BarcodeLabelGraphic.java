/*
 * Draws a detected barcode with an outline and a label tag that is always shown: green with black
 * text when getLabelAndValidity accepts the barcode, red with white text otherwise. To be
 * accepted, the raw value must be non-empty and AppUtils.extractDigits must return a non-empty
 * string from it. When expectedLength is not 0, that string must also have exactly expectedLength
 * characters. Accepted barcodes show labelPrefix, a space and the raw value; rejected ones show
 * fallbackText. Stroke width (2dp) and text size (14dp) are converted once and kept in static
 * fields shared by all instances.
 */
package app.vision.overlay;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.TextUtils;

import androidx.core.util.Pair;

import app.util.AppUtils;

import com.google.mlkit.vision.barcode.common.Barcode;

import com.garratro.billet.clientv2.control.GraphicOverlay;
import com.garratro.billet.commonlib.App;

public class BarcodeLabelGraphic extends GraphicOverlay.Graphic {

    private final Barcode barcode;

    private final Paint boxPaint;
    private final Paint textPaint;
    private final Paint backgroundPaint;
    private static int lineWidth;
    private static int labelTextSize;
    private final String labelPrefix;
    private final String fallbackText;
    private final int expectedLength;

    BarcodeLabelGraphic(GraphicOverlay overlay,
                        Barcode barcode,
                        int expectedLength,
                        final String labelPrefix,
                        final String fallbackText) {
        super(overlay);

        this.barcode = barcode;
        this.expectedLength = expectedLength;
        this.labelPrefix = labelPrefix;
        this.fallbackText = fallbackText;

        boxPaint = new Paint();
        boxPaint.setColor(Color.RED);
        boxPaint.setStyle(Paint.Style.STROKE);
        boxPaint.setStrokeWidth(lineWidth());
        textPaint = new Paint();
        textPaint.setColor(Color.WHITE);
        textPaint.setTextSize(labelTextSize());
        backgroundPaint = new Paint();
        backgroundPaint.setColor(Color.RED);
        backgroundPaint.setStyle(Paint.Style.FILL);
    }

    private static int lineWidth() {
        if(lineWidth > 0){
            return lineWidth;
        }
        lineWidth = AppUtils.dpToPx(App.getContext(), 2);
        return lineWidth;
    }

    private static int labelTextSize() {
        if(labelTextSize > 0){
            return labelTextSize;
        }
        labelTextSize = AppUtils.dpToPx(App.getContext(), 14);
        return labelTextSize;

    }

    @Override
    public void draw( Canvas canvas) {
        if (barcode == null) {
            throw new IllegalStateException("Attempting to draw a null barcode.");
        }

        // Recomputed on every draw with nothing cached, so each frame runs extractDigits again.
        Pair<String, Boolean> labelInfo = getLabelAndValidity();
        final int bgColor, fgColor;
        if(labelInfo.second){
            bgColor = Color.GREEN;
            fgColor = Color.BLACK;
        }
        else {
            bgColor = Color.RED;
            fgColor = Color.WHITE;
        }

        // Colors are set here because validity is only known at draw time; the red set in the
        // constructor is always replaced before any drawing.
        boxPaint.setColor(bgColor);
        backgroundPaint.setColor(bgColor);
        textPaint.setColor(fgColor);

        // Draws the bounding box around the BarcodeBlock.
        RectF rect = new RectF(barcode.getBoundingBox());
        float left = translateX(rect.left);
        float right = translateX(rect.right);
        rect.left = Math.min(left, right);
        rect.right = Math.max(left, right);
        rect.top = translateY(rect.top);
        rect.bottom = translateY(rect.bottom);
        canvas.drawRect(rect, boxPaint);

        // Reads the static field directly; it is already non-zero because the constructor called
        // labelTextSize().
        float lineHeight = labelTextSize + (lineWidth() * 2);
        float textWidth = textPaint.measureText(labelInfo.first);
        canvas.drawRect(
                rect.left - lineWidth(),
                rect.top - lineHeight,
                rect.left + textWidth + (lineWidth() * 2),
                rect.top,
                backgroundPaint);
        canvas.drawText(labelInfo.first, rect.left, rect.top - lineWidth(), textPaint);
    }

    public Pair<String, Boolean> getLabelAndValidity(){
        String label = "", extracted;
        Boolean valid;
        if(barcode.getRawValue() == null){
            valid = false;
            label = fallbackText;
        }
        else {
            label = barcode.getRawValue();
            // extracted is assigned inside the condition, only when label is non-empty, and is
            // read only in the else branch where both checks passed.
            if(TextUtils.isEmpty(label) || TextUtils.isEmpty(extracted = AppUtils.extractDigits(label))){
                label = fallbackText;
                valid = false;
            }
            else {
                // 0 turns off the length check, so any raw value with a non-empty extracted string
                // is accepted.
                if(expectedLength == 0){
                    // String plus char appends the space: prefix "No" with raw value "A1234" gives
                    // "No A1234". A null labelPrefix prints as "null".
                    label = labelPrefix + ' ' + label;
                    valid = true;
                }
                else {
                    // Example: expectedLength 5 with a 6-character extracted string shows
                    // fallbackText in red.
                    if(extracted.length() != expectedLength){
                        label = fallbackText;
                        valid = false;
                    }
                    else{
                        label = labelPrefix + ' ' + label;
                        valid = true;
                    }
                }
            }
        }
        return Pair.create(label, valid);
    }

}
