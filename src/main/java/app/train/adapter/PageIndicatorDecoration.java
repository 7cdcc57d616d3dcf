/*
 * Draws a row of page dots along the bottom of a RecyclerView and marks the dot of the first
 * visible item in the accent color. getItemOffsets reserves a strip under every item. onDraw
 * centers the dots horizontally in that strip, draws every dot in the primary dark color and then
 * paints over the current one. Dot radius, gap and strip height come from dp values converted once
 * in the constructor.
 */
package app.train.adapter;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.util.AppUtils;

import com.garratro.billet.commonlib.model.settings.AppSettings;

public class PageIndicatorDecoration extends RecyclerView.ItemDecoration {
    /**
     * Height in px reserved under each item; the dots sit in its middle.
     */
    private int bottomOffset;
    private int dotRadius;

    private int dotSpacing;
    private Paint dotPaint = new Paint();
    private Paint currentPaint = new Paint();

    public PageIndicatorDecoration(Context context) {
        dotRadius = AppUtils.dpToPx(context, 6);
        // The gap between dots equals the radius, so dot centers are 3 * dotRadius apart.
        dotSpacing = dotRadius;
        bottomOffset = AppUtils.dpToPx(context, 24);

        float lineWidthDp = 0f;
        // Zero stroke width; with FILL style the circles are drawn as solid discs.
        float lineWidthPx = lineWidthDp * Resources.getSystem().getDisplayMetrics().density;

        dotPaint.setStrokeCap(Paint.Cap.ROUND);
        dotPaint.setStrokeWidth(lineWidthPx);
        dotPaint.setStyle(Paint.Style.FILL);
        dotPaint.setAntiAlias(true);
        dotPaint.setColor(AppSettings.getInstance().getPrimaryDarkColor());

        currentPaint.setStrokeCap(Paint.Cap.ROUND);
        currentPaint.setStrokeWidth(lineWidthPx);
        currentPaint.setStyle(Paint.Style.FILL);
        currentPaint.setAntiAlias(true);
        currentPaint.setColor(AppSettings.getInstance().getAccentColor());
    }

    private void drawCurrentDot(Canvas outline, float offset, float cy, int currentPosition) {
        // Uses the same stride as drawDots, so the current dot lands exactly on top of its
        // inactive one; for position 2, cx = offset + dotRadius + 2 * 3 * dotRadius.
        float offset1 = currentPosition * (dotRadius * 2 + dotSpacing);
        float cx = offset + dotRadius + offset1;
        outline.drawCircle(cx, cy, dotRadius, currentPaint);
    }

    private void drawDots(Canvas outline, float offset, float cy, int pageCount) {
        float cx = offset + dotRadius;
        int stride = dotRadius * 2 + dotSpacing;

        for (int i = 0; i < pageCount; i++) {
            outline.drawCircle(cx, cy, dotRadius, dotPaint);
            cx += stride;
        }
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        // Every item gets this bottom inset, which keeps item content clear of the dots.
        outRect.bottom = bottomOffset;
    }

    @Override
    public void onDraw(Canvas cvs, RecyclerView parent, RecyclerView.State state) {
        super.onDraw(cvs, parent, state);
        RecyclerView.Adapter adapter = parent.getAdapter();
        if (adapter == null) {
            return;
        }

        int count = adapter.getItemCount();
        // Example: 3 items give 3 * 2r + 2 * r = 8r, which is 48dp at the 6dp radius; with no
        // items the width is 0 and no dots are drawn.
        float contentWidth = count * (dotRadius * 2) + Math.max(0, count - 1) * dotSpacing;
        float offset = (parent.getWidth() - contentWidth) / 2;
        // The center line sits half the reserved strip above the parent's bottom edge.
        final float cy = parent.getHeight() - bottomOffset / 2f;

        //draw dots
        drawDots(cvs, offset, cy, count);

        //draw current
        LinearLayoutManager llm;
        // GridLayoutManager extends LinearLayoutManager, so both can report the first visible
        // position; any other layout manager throws.
        if (parent.getLayoutManager() instanceof GridLayoutManager) {
            llm = (GridLayoutManager) parent.getLayoutManager();
        } else if (parent.getLayoutManager() instanceof LinearLayoutManager) {
            llm = (LinearLayoutManager) parent.getLayoutManager();
        } else {
            throw new RuntimeException("Unsupported layout manager.");
        }

        int currentPosition = llm.findFirstVisibleItemPosition();
        if (currentPosition == RecyclerView.NO_POSITION) {
            return;
        }

        View currentView = parent.getLayoutManager()
                .findViewByPosition(currentPosition);
        // Skips the current dot while the first visible position has no attached view.
        if (currentView == null) {
            return;
        }

        drawCurrentDot(cvs, offset, cy, currentPosition);
    }
}
