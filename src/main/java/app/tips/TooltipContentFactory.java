package app.tips;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

/**
 * Builds the tooltip's content view. The overlay calls createView once, keeps that view for later
 * shows, and calls onLayout after every layout pass.
 */
public abstract class TooltipContentFactory {
    /**
     * Creates the content view of the tooltip.
     *
     * @param context    The {@code Context} this view will be inflated in.
     * @param tooltip    The {@code Tooltip} that is inflating this view.
     * @param rootLayout The layout the returned view is added to by the overlay.
     * @return A {@code View} that will be displayed as the tip's tooltip
     */
    public abstract View createView(Context context, Tooltip tooltip, ViewGroup rootLayout);

    /**
     * Called after {@link #createView(Context, Tooltip, ViewGroup)} each time the overlay
     * has been laid out. Do any additional, state-based view initialization here.
     */
    public void onLayout() {
    }
}
