/*
 * Binds the item_fare layout to typed fields, one per child plus the root. inflate creates the
 * tree unattached, adds it to the parent when asked, and calls bind. bind looks up six children by
 * id and reuses the root as rootLayout. The one-argument inflate passes a null parent and false,
 * giving a detached root with no parent layout parameters.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.garratro.billet.commonlib.control.ImageViewAccent;
import com.garratro.billet.commonlib.control.TextViewPrimaryDark;

import enr.transit.maf.R;
import androidx.viewbinding.ViewBindings;

public final class FareItemBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * This is set from the root view, not from a lookup, so it refers to the same object as getRoot.
   */
  @NonNull
  public final LinearLayout rootLayout;

  @NonNull
  public final LinearLayout fareContainer;

  @NonNull
  public final TextViewPrimaryDark fareEnd;

  @NonNull
  public final TextViewPrimaryDark fareName;

  @NonNull
  public final TextViewPrimaryDark farePrice;

  @NonNull
  public final ImageViewAccent purchasedIcon;

  @NonNull
  public final TextViewPrimaryDark fareStart;

  private FareItemBinding(@NonNull LinearLayout rootView, @NonNull LinearLayout rootLayout,
      @NonNull LinearLayout fareContainer, @NonNull TextViewPrimaryDark fareEnd,
      @NonNull TextViewPrimaryDark fareName, @NonNull TextViewPrimaryDark farePrice,
      @NonNull ImageViewAccent purchasedIcon, @NonNull TextViewPrimaryDark fareStart) {
    this.rootView = rootView;
    this.rootLayout = rootLayout;
    this.fareContainer = fareContainer;
    this.fareEnd = fareEnd;
    this.fareName = fareName;
    this.farePrice = farePrice;
    this.purchasedIcon = purchasedIcon;
    this.fareStart = fareStart;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FareItemBinding inflate(@NonNull LayoutInflater inflater) {
    // Passing false keeps the three-argument form from calling addView on the null parent.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FareItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.item_fare, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FareItemBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; the first missing one is reported by name.
    int id;
    missingId: {
      // The cast happens before any lookup, so a root that is not a LinearLayout fails with
      // ClassCastException even when every child exists.
      LinearLayout rootLayout = (LinearLayout) rootView;

      // Ids are checked in alphabetical order of name, from container through start, which decides
      // which one the exception names when several are missing.
      id = R.id.item_fare_container;
      LinearLayout fareContainer = ViewBindings.findChildViewById(rootView, id);
      if (fareContainer == null) {
        break missingId;
      }

      id = R.id.item_fare_end;
      TextViewPrimaryDark fareEnd = ViewBindings.findChildViewById(rootView, id);
      if (fareEnd == null) {
        break missingId;
      }

      id = R.id.item_fare_name;
      TextViewPrimaryDark fareName = ViewBindings.findChildViewById(rootView, id);
      if (fareName == null) {
        break missingId;
      }

      id = R.id.item_fare_price;
      TextViewPrimaryDark farePrice = ViewBindings.findChildViewById(rootView, id);
      if (farePrice == null) {
        break missingId;
      }

      id = R.id.item_fare_purchased;
      ImageViewAccent purchasedIcon = ViewBindings.findChildViewById(rootView, id);
      if (purchasedIcon == null) {
        break missingId;
      }

      id = R.id.item_fare_start;
      TextViewPrimaryDark fareStart = ViewBindings.findChildViewById(rootView, id);
      if (fareStart == null) {
        break missingId;
      }

      return new FareItemBinding((LinearLayout) rootView, rootLayout, fareContainer, fareEnd,
          fareName, farePrice, purchasedIcon, fareStart);
    }
    // id still holds the value from the last lookup tried, which is the one that returned null.
    // For a missing price view the message ends with id/item_fare_price.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
