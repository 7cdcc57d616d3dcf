/*
 * Draws one detected barcode on the camera overlay: a green outline when isValidBarcode accepts
 * it, otherwise a red outline plus a red tag above it showing the caller-supplied barcodeValue
 * text. Validity is decided once per instance by trying the regex, then the prefix list, then the
 * selected-city rule, and the answer is cached in cachedValidity. Stroke width and text size are
 * converted from dp once and shared by all instances through static fields. draw must call
 * isValidBarcode before it reads cachedValidity, because the tag branch unboxes that field.
 */
package app.vision.overlay;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.TextUtils;

import app.util.AppUtils;

import com.google.mlkit.vision.barcode.common.Barcode;

import com.garratro.billet.clientv2.control.GraphicOverlay;
import com.garratro.billet.commonlib.App;
import com.garratro.billet.commonlib.model.settings.AppSettings;

/**
 * Graphic instance for rendering barcode position, size, and ID within an associated graphic
 * overlay view.
 */
public class BarcodeGraphic extends GraphicOverlay.Graphic {

    private final Barcode barcode;
    private final String barcodeValue;
    private final String validPattern;
    private final Paint boxPaint;
    private final Paint textBackgroundPaint;
    private final Paint textPaint;
    private final Paint validBoxPaint;
    private final String[] validPrefixes;
    /**
     * Null until the first isValidBarcode call; after that it is always true or false and is never
     * recomputed for this instance.
     */
    private Boolean cachedValidity = null;

    BarcodeGraphic(GraphicOverlay overlay, Barcode barcode, String validPattern, String[] validPrefixes, String barcodeValue) {
        super(overlay);

        this.barcode = barcode;
        this.validPattern = validPattern;
        this.validPrefixes = validPrefixes;
        this.barcodeValue = barcodeValue;
        boxPaint = new Paint();
        boxPaint.setColor(Color.RED);
        boxPaint.setStyle(Paint.Style.STROKE);
        boxPaint.setStrokeWidth(lineWidth());
        validBoxPaint = new Paint();
        validBoxPaint.setColor(Color.GREEN);
        validBoxPaint.setStyle(Paint.Style.STROKE);
        validBoxPaint.setStrokeWidth(lineWidth());
        textBackgroundPaint = new Paint();
        textBackgroundPaint.setColor(Color.RED);
        textBackgroundPaint.setStyle(Paint.Style.FILL);
        textPaint = new Paint();
        textPaint.setColor(Color.WHITE);
        textPaint.setTextSize(textSize());
    }

    /**
     * Zero means not yet converted; the first call to the matching getter fills it, and later
     * calls reuse the stored value.
     */
    private static volatile int barcodeLineWidth;
    private static volatile int barcodeTextSize;

    private static int lineWidth() {
        if (barcodeLineWidth > 0) return barcodeLineWidth;
        barcodeLineWidth = AppUtils.dpToPx(App.getContext(), 5);
        return barcodeLineWidth;
    }

    private static int textSize() {
        if (barcodeTextSize > 0) return barcodeTextSize;
        barcodeTextSize = AppUtils.dpToPx(App.getContext(), 14);
        return barcodeTextSize;
    }

    /**
     * Draws the barcode bounding box and, for an invalid barcode, the hint label on the supplied canvas.
     */
    @Override
    public void draw( Canvas canvas) {

        if (barcode == null) {
            throw new IllegalStateException("Attempting to draw a null barcode.");
        }

        Paint rectPaint = isValidBarcode() ? validBoxPaint : boxPaint;

        // Draws the bounding box around the BarcodeBlock.
        RectF rect = new RectF(barcode.getBoundingBox());
        float left = translateX(rect.left);
        float right = translateX(rect.right);
        rect.left = Math.min(left, right);
        rect.right = Math.max(left, right);
        rect.top = translateY(rect.top);
        rect.bottom = translateY(rect.bottom);
        canvas.drawRect(rect, rectPaint);

        // Unboxing relies on the isValidBarcode call above, which leaves cachedValidity non-null
        // on every path; reading it before that call would throw NullPointerException on a new
        // instance.
        if (!cachedValidity) {
            // The tag is as tall as the text plus one stroke width above and below it. With 1dp =
            // 3px that is 42 + 2 x 15 = 72px, so the tag spans from rect.top - 72 to rect.top.
            float lineHeight = textSize() + (lineWidth() * 2);
            float textWidth = textPaint.measureText(barcodeValue);
            canvas.drawRect(
                    rect.left - lineWidth(),
                    rect.top - lineHeight,
                    rect.left + textWidth + (lineWidth() * 2),
                    rect.top,
                    textBackgroundPaint);
            // The text baseline sits one stroke width above the box top, inside the tag.
            canvas.drawText(barcodeValue, rect.left, rect.top - lineWidth(), textPaint);
        }
    }

    public boolean isValidBarcode() {
        if(cachedValidity == null) {
            if(barcode.getRawValue() != null && !"".equals(barcode.getRawValue())) {
                // String.matches requires the whole raw value to match the pattern, not just a
                // substring of it.
                if(validPattern != null && barcode.getRawValue().matches(validPattern)) {
                    cachedValidity = true;
                }
                else {

                    if(validPrefixes != null) {
                        for (String prefix : validPrefixes) {
                            // Empty prefixes are skipped, since every string starts with the empty
                            // string and would otherwise pass.
                            if (!TextUtils.isEmpty(prefix)) {
                                if (barcode.getRawValue().startsWith(prefix)) {
                                    cachedValidity = true;
                                    break;
                                }
                            }
                        }
                    }

                    // Nur-Sultan codes are accepted when that city is selected
                    if(cachedValidity == null){
                        // The cast assumes the second element of the selected city pair is a
                        // String.
                        String cityRegexp = (String) AppSettings.getInstance().getSelectedCity().second;
                        // Example: a raw value with "***" starting at index 25 and "Nur-Sultan"
                        // somewhere after index 0 passes; with "***" at index 20 or earlier it
                        // fails.
                        if (!TextUtils.isEmpty(cityRegexp) && cityRegexp.contains("Nur-Sultan")
                        && (barcode.getRawValue().indexOf("***") > 20)
                        && (barcode.getRawValue().indexOf("Nur-Sultan") > 0)) {
                                cachedValidity = true;
                        }
                    }

                    if(cachedValidity == null){
                        cachedValidity = false;
                    }

                }
            }
            else {
                // Null or empty raw values are never valid and skip all three checks.
                cachedValidity = false;
            }
        }
        return cachedValidity;
    }
}
