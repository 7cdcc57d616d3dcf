package tipshape;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

/**
 * The cut-out that a tip leaves around its target on the dimmed overlay.
 */
public abstract class Shape {

    /** Draws the shape over the given bounds with the given (clearing) paint. */
    public abstract void draw(Canvas canvas, Paint paint, RectF bounds);
}
