/*
 * Outlines one recognized text block on the overlay with a 5dp stroke in the accent color, read
 * from AppSettings when the graphic is constructed. setTextBox can swap the block or set it to
 * null later. A null block makes draw paint nothing, which lets a caller blank the graphic without
 * removing it from the overlay.
 */
package app.vision.overlay;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import app.util.AppUtils;

import com.garratro.billet.clientv2.control.GraphicOverlay;
import com.garratro.billet.commonlib.App;
import com.garratro.billet.commonlib.model.settings.AppSettings;
import com.google.mlkit.vision.text.Text;

public class TextBoxGraphic extends GraphicOverlay.Graphic {

    private Text.TextBlock textBox;

    private final Paint boxPaint;

    TextBoxGraphic(GraphicOverlay overlay, Text.TextBlock textBox) {
        super(overlay);

        this.textBox = textBox;
        boxPaint = new Paint();

        boxPaint.setColor(AppSettings.getInstance().getAccentColor());
        boxPaint.setStyle(Paint.Style.STROKE);
        boxPaint.setStrokeWidth(AppUtils.dpToPx(App.getContext(), 5));
    }

    /**
     * Draws the bounding box of the text block on the supplied canvas.
     */
    @Override
    public void draw(Canvas canvas) {

        if (textBox == null) {
            return;
        }

        // Draws the bounding box around the TextBlock.
        RectF rect = new RectF(textBox.getBoundingBox());
        float left = translateX(rect.left);
        float right = translateX(rect.right);
        // translateX can reverse the horizontal order, so min and max keep left no greater than
        // right before drawing.
        rect.left = Math.min(left, right);
        rect.right = Math.max(left, right);
        rect.top = translateY(rect.top);
        rect.bottom = translateY(rect.bottom);
        canvas.drawRect(rect, boxPaint);
    }

    public void setTextBox(Text.TextBlock textBox) {
        this.textBox = textBox;
    }
}
