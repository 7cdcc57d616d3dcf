/*
 * Binds an already inflated stop item with a FrameLayout root to four typed children: a
 * LinearLayout, two TextViews and a TripPointDot. There is no inflate method, so callers must
 * inflate the layout and pass its root to bind. bind checks the ids in a fixed order and either
 * returns a binding with all four set or throws, naming the first missing id.
 */
package app.ui.binding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garratro.billet.clientv2.control.TripPointDot;

import enr.transit.maf.R;
import androidx.viewbinding.ViewBindings;

public final class ItemStopBinding {
  private final FrameLayout rootView;

  /**
   * This view is found under the id item_route_root, the same id name that ItemRouteNameBinding
   * looks up for its own itemRouteRoot.
   */
  public final LinearLayout itemRouteRoot;

  public final TextView itemStopName;

  public final TextView itemStopTime;

  public final TripPointDot stopDot;

  private ItemStopBinding(FrameLayout rootView, LinearLayout itemRouteRoot, TextView itemStopName,
      TextView itemStopTime, TripPointDot stopDot) {
    this.rootView = rootView;
    this.itemRouteRoot = itemRouteRoot;
    this.itemStopName = itemStopName;
    this.itemStopTime = itemStopTime;
    this.stopDot = stopDot;
  }

  public FrameLayout getRoot() {
    return rootView;
  }

  /**
   * Precondition: rootView is a FrameLayout holding all four ids beneath it. A view of the wrong
   * class under one of these ids fails with ClassCastException at its cast.
   */
  public static ItemStopBinding bind(View rootView) {
    // Each lookup records its id so that a missing view can be reported by name.
    int id;
    // Any missing view breaks out of this block with id naming it, skipping the return.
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

      id = R.id.stop_dot;
      TripPointDot stopDot = (TripPointDot) ViewBindings.findChildViewById(rootView, id);
      if (stopDot == null) {
        break missingId;
      }

      // This is reached only after all four lookups return non-null, so no field of the result is
      // ever null.
      return new ItemStopBinding((FrameLayout) rootView, itemRouteRoot, itemStopName, itemStopTime,
          stopDot);
    }
    // Example: if stop_dot is absent, the first three lookups pass, id is R.id.stop_dot, and the
    // message ends with its full package:id/stop_dot name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
