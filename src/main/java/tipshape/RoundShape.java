package tipshape;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

/**
 * A circle around the target, as wide as the target's larger side.
 */
public class RoundShape extends Shape {

    @Override
    public void draw(Canvas canvas, Paint paint, RectF bounds) {
        float radius = Math.max(bounds.width(), bounds.height()) / 2f;
        canvas.drawCircle(bounds.centerX(), bounds.centerY(), radius, paint);
    }
}
