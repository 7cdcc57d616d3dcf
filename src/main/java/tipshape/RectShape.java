/*
 * Draws the cut-out as exactly the target bounds, with no rounding or enlargement, using the paint
 * the caller passes.
 */
package tipshape;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

/**
 * A rectangle around the target.
 */
public class RectShape extends Shape {

    @Override
    public void draw(Canvas canvas, Paint paint, RectF bounds) {
        canvas.drawRect(bounds, paint);
    }
}
