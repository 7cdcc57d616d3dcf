/*
 * Binds the views of an item layout whose root is a LinearLayout. bind finds seven children by ID,
 * stops at the first null and throws with that ID's resource name. It also exposes the root itself
 * as itemRouteRoot. The class has only bind, with no inflate and no getRoot, so callers must
 * inflate the item themselves and pass its root in.
 */
package app.ui.binding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.garratro.billet.commonlib.control.ImageButtonAccent;
import com.garratro.billet.commonlib.control.ImageViewAccent;

import enr.transit.maf.R;

import androidx.viewbinding.ViewBindings;

public final class ItemRouteFavoriteBinding {
    @NonNull
    public final ImageButtonAccent btnBus;
    @NonNull
    public final ImageButtonAccent btnStop;
    @NonNull
    public final ImageViewAccent itemRouteFavBorder;
    @NonNull
    public final FrameLayout itemRouteFavContainer;
    @NonNull
    public final ImageViewAccent itemRouteFavFilled;
    @NonNull
    public final TextView itemRouteName;
    /**
     * This is the same object as rootView; bind takes it from the root by a cast, not by an ID
     * lookup.
     */
    @NonNull
    public final LinearLayout itemRouteRoot;
    /**
     * Typed as a plain View, so only View methods are available on it without a cast.
     */
    @NonNull
    public final View itemRouteSelectMarker;
    /**
     * Private, with no accessor in this class; the root is reachable through itemRouteRoot
     * instead.
     */
    @NonNull
    private final LinearLayout rootView;

    private ItemRouteFavoriteBinding(@NonNull LinearLayout rootView, @NonNull ImageButtonAccent btnBus,
        @NonNull ImageButtonAccent btnStop, @NonNull ImageViewAccent itemRouteFavBorder,
        @NonNull FrameLayout itemRouteFavContainer, @NonNull ImageViewAccent itemRouteFavFilled,
        @NonNull TextView itemRouteName, @NonNull LinearLayout itemRouteRoot,
        @NonNull View itemRouteSelectMarker) {
        this.rootView = rootView;
        this.btnBus = btnBus;
        this.btnStop = btnStop;
        this.itemRouteFavBorder = itemRouteFavBorder;
        this.itemRouteFavContainer = itemRouteFavContainer;
        this.itemRouteFavFilled = itemRouteFavFilled;
        this.itemRouteName = itemRouteName;
        this.itemRouteRoot = itemRouteRoot;
        this.itemRouteSelectMarker = itemRouteSelectMarker;
    }

    @NonNull
    public static ItemRouteFavoriteBinding bind(@NonNull View rootView) {
        // id holds the ID of the current lookup so the throw below names the first missing one;
        // e.g. item_route_fav_container when the border image exists but the container does not.
        int id;
        missingId: {
            id = R.id.btn_bus;
            ImageButtonAccent btnBus = (ImageButtonAccent) ViewBindings.findChildViewById(rootView, id);
            if (btnBus == null) {
                break missingId;
            }

            id = R.id.btn_stop;
            ImageButtonAccent btnStop = (ImageButtonAccent) ViewBindings.findChildViewById(rootView, id);
            if (btnStop == null) {
                break missingId;
            }

            id = R.id.item_route_fav_border;
            ImageViewAccent itemRouteFavBorder = (ImageViewAccent) ViewBindings.findChildViewById(rootView, id);
            if (itemRouteFavBorder == null) {
                break missingId;
            }

            id = R.id.item_route_fav_container;
            FrameLayout itemRouteFavContainer = (FrameLayout) ViewBindings.findChildViewById(rootView, id);
            if (itemRouteFavContainer == null) {
                break missingId;
            }

            id = R.id.item_route_fav_filled;
            ImageViewAccent itemRouteFavFilled = (ImageViewAccent) ViewBindings.findChildViewById(rootView, id);
            if (itemRouteFavFilled == null) {
                break missingId;
            }

            id = R.id.item_route_name;
            TextView itemRouteName = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (itemRouteName == null) {
                break missingId;
            }

            // This cast sits between the lookups and does not change id, so a root that is not a
            // LinearLayout fails here with a ClassCastException before item_route_select_marker is
            // ever checked.
            LinearLayout itemRouteRoot = (LinearLayout) rootView;

            id = R.id.item_route_select_marker;
            View itemRouteSelectMarker = ViewBindings.findChildViewById(rootView, id);
            if (itemRouteSelectMarker == null) {
                break missingId;
            }

            // rootView is cast again here, so rootView and itemRouteRoot end up as the same
            // reference.
            return new ItemRouteFavoriteBinding((LinearLayout) rootView, btnBus, btnStop,
                itemRouteFavBorder, itemRouteFavContainer, itemRouteFavFilled, itemRouteName,
                itemRouteRoot, itemRouteSelectMarker);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
