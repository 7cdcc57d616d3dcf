/*
 * Paints a solid color over the overlay, from its origin to the right and bottom edges read when
 * the graphic is built; the rectangle is not recomputed if the overlay later changes size.
 */
package app.vision.overlay;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import com.garratro.billet.clientv2.control.GraphicOverlay;

public class ColorFillGraphic extends GraphicOverlay.Graphic {
    private final Paint fillPaint = new Paint();
    private final RectF overlayRect;

    ColorFillGraphic(GraphicOverlay overlay, int fillColor) {
        super(overlay);
        fillPaint.setColor(fillColor);
        fillPaint.setStyle(Paint.Style.FILL);
        overlayRect = new RectF(0, 0, overlay.getRight(), overlay.getBottom());
    }

    /**
     * Fills the whole overlay area with the fill color.
     */
    @Override
    public void draw(Canvas canvas) {
        canvas.drawRect(overlayRect, fillPaint);
    }
}
