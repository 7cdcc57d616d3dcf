/*
 * Binds the four required child views of an item whose root is a FrameLayout; itemRouteRoot is a
 * LinearLayout found inside that frame, not the root itself. bind is the only way to build an
 * instance, and it throws a NullPointerException naming the first ID it cannot find. No inflate or
 * getRoot is offered, so the caller supplies a view that is already inflated.
 */
package app.ui.binding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.garratro.billet.clientv2.control.TripPointDot;
import com.garratro.billet.commonlib.control.ImageButtonAccent;

import enr.transit.maf.R;

import androidx.viewbinding.ViewBindings;

public final class ItemRouteStopBinding {
    @NonNull
    public final ImageButtonAccent btnBus;
    @NonNull
    public final TextView itemRouteName;
    @NonNull
    public final LinearLayout itemRouteRoot;
    @NonNull
    public final TripPointDot stopDot;
    /**
     * Private with no accessor, so callers keep their own reference to the view they passed to
     * bind.
     */
    @NonNull
    private final FrameLayout rootView;

    private ItemRouteStopBinding(@NonNull FrameLayout rootView, @NonNull ImageButtonAccent btnBus,
        @NonNull TextView itemRouteName, @NonNull LinearLayout itemRouteRoot,
        @NonNull TripPointDot stopDot) {
        this.rootView = rootView;
        this.btnBus = btnBus;
        this.itemRouteName = itemRouteName;
        this.itemRouteRoot = itemRouteRoot;
        this.stopDot = stopDot;
    }

    @NonNull
    public static ItemRouteStopBinding bind(@NonNull View rootView) {
        // Tracks the current ID; e.g. if btn_bus and item_route_name resolve but stop_dot does
        // not, the exception names stop_dot.
        int id;
        missingId: {
            id = R.id.btn_bus;
            ImageButtonAccent btnBus = (ImageButtonAccent) ViewBindings.findChildViewById(rootView, id);
            if (btnBus == null) {
                break missingId;
            }

            id = R.id.item_route_name;
            TextView itemRouteName = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (itemRouteName == null) {
                break missingId;
            }

            id = R.id.item_route_root;
            LinearLayout itemRouteRoot = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
            if (itemRouteRoot == null) {
                break missingId;
            }

            id = R.id.stop_dot;
            TripPointDot stopDot = (TripPointDot) ViewBindings.findChildViewById(rootView, id);
            if (stopDot == null) {
                break missingId;
            }

            // A root that is not a FrameLayout fails on this cast, and only after all four lookups
            // have passed.
            return new ItemRouteStopBinding((FrameLayout) rootView, btnBus, itemRouteName,
                itemRouteRoot, stopDot);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
