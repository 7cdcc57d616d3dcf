/*
 * Binds an already inflated route-name item with a FrameLayout root to typed fields. The class has
 * no inflate methods, so callers inflate the layout themselves and pass its root to bind. bind
 * resolves three children in a fixed order and throws a NullPointerException naming the first
 * missing id.
 */
package app.ui.binding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garratro.billet.commonlib.control.ImageButtonAccent;

import enr.transit.maf.R;
import androidx.viewbinding.ViewBindings;

public final class ItemRouteNameBinding {
  private final FrameLayout rootView;

  public final ImageButtonAccent btnStop;

  public final TextView itemRouteName;

  public final LinearLayout itemRouteRoot;

  private ItemRouteNameBinding(FrameLayout rootView, ImageButtonAccent btnStop,
      TextView itemRouteName, LinearLayout itemRouteRoot) {
    this.rootView = rootView;
    this.btnStop = btnStop;
    this.itemRouteName = itemRouteName;
    this.itemRouteRoot = itemRouteRoot;
  }

  public FrameLayout getRoot() {
    return rootView;
  }

  /**
   * rootView must be a FrameLayout, but that is checked only by the cast at the end, after all
   * three lookups succeed.
   */
  public static ItemRouteNameBinding bind(View rootView) {
    // Each lookup records its id so that a missing view can be reported by name.
    int id;
    // A null lookup breaks here with id still set to the view being sought, so the exception below
    // can name it.
    missingId: {
      id = R.id.btn_stop;
      ImageButtonAccent btnStop = (ImageButtonAccent) ViewBindings.findChildViewById(rootView, id);
      if (btnStop == null) {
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

      return new ItemRouteNameBinding((FrameLayout) rootView, btnStop, itemRouteName,
          itemRouteRoot);
    }
    // Example: if only item_route_root is missing, btn_stop and item_route_name pass, id ends as
    // R.id.item_route_root, and that name appears in the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
