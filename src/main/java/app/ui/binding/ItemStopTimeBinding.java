/*
 * Binds an item's LinearLayout container and its two text views beneath a FrameLayout root, and
 * throws a NullPointerException naming the first ID it cannot find. Only bind is provided, so the
 * caller must inflate the view.
 */
package app.ui.binding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import enr.transit.maf.R;

import androidx.viewbinding.ViewBindings;

public final class ItemStopTimeBinding {
    @NonNull
    public final LinearLayout itemRouteRoot;
    @NonNull
    public final TextView itemStopName;
    @NonNull
    public final TextView itemStopTime;
    /**
     * No accessor reads this field, so the caller's own reference to the bound view is the way
     * back to the root.
     */
    @NonNull
    private final FrameLayout rootView;

    private ItemStopTimeBinding(@NonNull FrameLayout rootView,
        @NonNull LinearLayout itemRouteRoot, @NonNull TextView itemStopName,
        @NonNull TextView itemStopTime) {
        this.rootView = rootView;
        this.itemRouteRoot = itemRouteRoot;
        this.itemStopName = itemStopName;
        this.itemStopTime = itemStopTime;
    }

    @NonNull
    public static ItemStopTimeBinding bind(@NonNull View rootView) {
        // After a break, id names the missing view; e.g. with item_route_root present and
        // item_stop_name absent, the message names item_stop_name and item_stop_time is never
        // checked.
        int id;
        missingId: {
            id = R.id.item_route_root;
            LinearLayout itemRouteRoot = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
            if (itemRouteRoot == null) {
                break missingId;
            }

            id = R.id.item_stop_name;
            TextView itemStopName = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (itemStopName == null) {
                break missingId;
            }

            id = R.id.item_stop_time;
            TextView itemStopTime = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (itemStopTime == null) {
                break missingId;
            }

            // The FrameLayout cast runs only after all three lookups have succeeded.
            return new ItemStopTimeBinding((FrameLayout) rootView, itemRouteRoot, itemStopName,
                itemStopTime);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
