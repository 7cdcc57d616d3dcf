/*
 * Draws one barcode on the overlay as a red outline, with a red caption band above its top-left
 * corner that holds the given text in white. Stroke width and text size are converted from dp to
 * pixels and kept in static caches shared by all instances.
 */
package barcode;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;

import app.util.AppUtils;

import com.garratro.billet.clientv2.control.GraphicOverlay;
import com.garratro.billet.commonlib.App;

import com.google.mlkit.vision.barcode.common.Barcode;

public class BarcodeGraphic extends GraphicOverlay.Graphic {
    /**
     * Zero means not yet computed, and the helpers below fill these from the application context
     * on first use.
     */
    static private volatile int textSizeCache = 0;
    static private volatile int strokeWidthCache = 0;

    private final Paint strokePaint;
    private final Paint fillPaint;
    private final Paint textPaint;
    private final Barcode barcode;
    private final String text;

    BarcodeGraphic(GraphicOverlay overlay, Barcode barcode, String text) {
        super(overlay);

        this.barcode = barcode;
        this.text = text;

        strokePaint = new Paint();
        strokePaint.setColor(Color.RED);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(strokeWidthPx());

        fillPaint = new Paint();
        fillPaint.setColor(Color.RED);
        fillPaint.setStyle(Paint.Style.FILL);

        textPaint = new Paint();
        textPaint.setColor(Color.WHITE);
        textPaint.setTextSize(textSizePx());
    }

    private static int strokeWidthPx() {
        // The value is computed on the first call and returned from the cache after that, but a
        // result of 0 would be recomputed on every call.
        if(strokeWidthCache > 0){
            return strokeWidthCache;
        }

        strokeWidthCache = AppUtils.dpToPx(App.getContext(), 5);
        return strokeWidthCache;
    }

    private static int textSizePx(){
        if(textSizeCache > 0){
            return textSizeCache;
        }

        textSizeCache = AppUtils.dpToPx(App.getContext(), 14);
        return textSizeCache;
    }

    @Override
    public void draw(Canvas canvas) {
        // Draws the bounding box around the barcode
        RectF rect = new RectF(barcode.getBoundingBox());
        // If the image is flipped, the left will be translated to right, and the right to left.
        float x0 = translateX(rect.left);
        float x1 = translateX(rect.right);
        rect.left = Math.min(x0, x1);
        rect.right = Math.max(x0, x1);
        // Only X needs reordering, because Y is mapped directly and top stays above bottom.
        rect.top = translateY(rect.top);
        rect.bottom = translateY(rect.bottom);

        canvas.drawRect(rect, strokePaint);

        // The caption band's height is the text size plus two stroke widths, so 14 px text with a
        // 5 px stroke gives a band of 24 px above rect.top.
        float textOffsetY = textSizePx() + (strokeWidthPx()*2);
        float textOffsetX = textPaint.measureText(text);
        // The band starts one stroke width left of the box and is the text width plus two strokes
        // wide, so it covers the outline's corner.
        canvas.drawRect(rect.left - strokeWidthPx(), rect.top - textOffsetY, rect.left + textOffsetX + (strokeWidthPx()*2), rect.top, fillPaint);
        // The text starts at rect.left, with its baseline one stroke width above the box top.
        canvas.drawText(text, rect.left, rect.top - strokeWidthPx(), textPaint);
    }
}
