package app.tips;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import tipcontent.TipContent;
import tiplayout.HorizontalPlacement;
import tiplayout.VerticalPlacement;
import tipshape.RectShape;
import tipshape.Shape;

/**
 * One tip on screen: a dimmed layer over the whole root view with its target cut out, and the
 * tip's content placed next to the target. Tapping the layer dismisses the tip as its close
 * button does.
 */
public class TipOverlay extends FrameLayout {

    private final ViewGroup root;
    private View target;
    private Shape shape = new RectShape();
    private boolean targetTouchable;
    private int padding;
    private int overlayColor = Color.argb(208, 0, 0, 0);
    private TipAnimator enterAnimator;
    private TipAnimator exitAnimator;
    private TipContent content;
    private VerticalPlacement verticalPlacement = new VerticalPlacement();
    private HorizontalPlacement horizontalPlacement = new HorizontalPlacement();
    private View contentView;
    private Runnable onDismissed;
    private boolean dismissing;

    private final Paint clearPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF targetBounds = new RectF();

    public TipOverlay(View root) {
        super(root.getContext());
        this.root = (ViewGroup) root;
        clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        setWillNotDraw(false);
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        setClickable(true);
        setOnClickListener(v -> dismiss(true));
    }

    public TipOverlay setTarget(View target, Shape shape, boolean targetTouchable, int padding) {
        this.target = target;
        this.shape = shape;
        this.targetTouchable = targetTouchable;
        this.padding = padding;
        return this;
    }

    public TipOverlay setOverlayColor(int color) {
        this.overlayColor = color;
        return this;
    }

    public TipOverlay setAnimators(TipAnimator enter, TipAnimator exit) {
        this.enterAnimator = enter;
        this.exitAnimator = exit;
        return this;
    }

    public TipOverlay setContent(TipContent content, VerticalPlacement vertical, HorizontalPlacement horizontal) {
        this.content = content;
        this.verticalPlacement = vertical;
        this.horizontalPlacement = horizontal;
        return this;
    }

    public TipOverlay setOnDismissed(Runnable onDismissed) {
        this.onDismissed = onDismissed;
        return this;
    }

    public boolean isTargetTouchable() {
        return targetTouchable;
    }

    /** Adds the overlay and its content to the root view and runs the enter animation. */
    public void show() {
        Context context = getContext();
        if (content != null && contentView == null) {
            contentView = content.createView(context, this, this);
            addView(contentView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        }
        root.addView(this, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        if (enterAnimator != null) {
            enterAnimator.createAnimator(this, shape).start();
        }
    }

    /**
     * Runs the exit animation and removes the overlay; the dismiss callback runs only when
     * notify is true.
     */
    public void dismiss(boolean notify) {
        if (dismissing) {
            return;
        }
        dismissing = true;
        Runnable end = () -> {
            remove();
            if (notify && onDismissed != null) {
                onDismissed.run();
            }
        };
        if (exitAnimator != null && getParent() != null) {
            exitAnimator.createAnimator(this, shape, end::run).start();
        } else {
            end.run();
        }
    }

    /** Removes the overlay at once, without animation or callback. */
    public void remove() {
        if (getParent() instanceof ViewGroup) {
            ((ViewGroup) getParent()).removeView(this);
        }
    }

    private void updateTargetBounds() {
        targetBounds.setEmpty();
        if (target == null) {
            return;
        }
        int[] overlayPos = new int[2];
        int[] targetPos = new int[2];
        getLocationInWindow(overlayPos);
        target.getLocationInWindow(targetPos);
        float left = targetPos[0] - overlayPos[0];
        float top = targetPos[1] - overlayPos[1];
        targetBounds.set(left - padding, top - padding, left + target.getWidth() + padding,
                top + target.getHeight() + padding);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        updateTargetBounds();
        if (contentView != null) {
            int w = contentView.getMeasuredWidth();
            int h = contentView.getMeasuredHeight();
            int x = horizontalPlacement.place((int) targetBounds.left, (int) targetBounds.right, w, getWidth());
            int y = verticalPlacement.place((int) targetBounds.top, (int) targetBounds.bottom, h, getHeight());
            contentView.layout(x, y, x + w, y + h);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(overlayColor);
        if (!targetBounds.isEmpty()) {
            shape.draw(canvas, clearPaint, targetBounds);
        }
        super.onDraw(canvas);
    }
}
