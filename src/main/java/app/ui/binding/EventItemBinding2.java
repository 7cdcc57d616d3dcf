/*
 * Gives typed, final access to the views of the item_event layout. inflate builds the view tree
 * without attaching it, adds it to the parent when asked, then passes it to bind. bind resolves
 * nine children by id and uses the root itself as container. Instances come only from these static
 * methods, so each field is set once and is non-null after a successful bind.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.garratro.billet.commonlib.control.ImageViewAccent;
import com.garratro.billet.commonlib.control.TextViewPrimaryDark;

import enr.transit.maf.R;
import androidx.viewbinding.ViewBindings;

public final class EventItemBinding2 {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView actionText;

  @NonNull
  public final TextViewPrimaryDark actionTypeText;

  @NonNull
  public final LinearLayout extendedContainer;

  @NonNull
  public final TextView dateText;

  @NonNull
  public final ImageView closedStatusIcon;

  @NonNull
  public final ImageView openStatusIcon;

  @NonNull
  public final ImageViewAccent openTapGroupIcon;

  @NonNull
  public final LinearLayout line1;

  /**
   * This is not looked up by id, so it is the very object getRoot returns, typed the same way.
   */
  @NonNull
  public final LinearLayout container;

  @NonNull
  public final TextViewPrimaryDark sumText;

  private EventItemBinding2(@NonNull LinearLayout rootView, @NonNull TextView actionText,
      @NonNull TextViewPrimaryDark actionTypeText, @NonNull LinearLayout extendedContainer,
      @NonNull TextView dateText, @NonNull ImageView closedStatusIcon,
      @NonNull ImageView openStatusIcon, @NonNull ImageViewAccent openTapGroupIcon,
      @NonNull LinearLayout line1, @NonNull LinearLayout container,
      @NonNull TextViewPrimaryDark sumText) {
    this.rootView = rootView;
    this.actionText = actionText;
    this.actionTypeText = actionTypeText;
    this.extendedContainer = extendedContainer;
    this.dateText = dateText;
    this.closedStatusIcon = closedStatusIcon;
    this.openStatusIcon = openStatusIcon;
    this.openTapGroupIcon = openTapGroupIcon;
    this.line1 = line1;
    this.container = container;
    this.sumText = sumText;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static EventItemBinding2 inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // A non-null parent still supplies layout parameters for the root even though attaching is
    // deferred. addView then needs a non-null parent whenever attachToParent is true.
    View root = inflater.inflate(R.layout.item_event, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static EventItemBinding2 bind(@NonNull View rootView) {
    // Each required child is looked up in turn; the first missing one is reported by name.
    int id;
    // Breaking out of this labeled block skips the return and reaches the exception below, with id
    // still set to the failed lookup. Lookups run in alphabetical order of id name, so if several
    // are missing the alphabetically first is named.
    missingId: {
      id = R.id.item_event_action;
      // findChildViewById is generic, so the cast to TextView happens at this assignment. A view
      // of another type under this id throws ClassCastException rather than reaching the null
      // check.
      TextView actionText = ViewBindings.findChildViewById(rootView, id);
      if (actionText == null) {
        break missingId;
      }

      id = R.id.item_event_action_type;
      TextViewPrimaryDark actionTypeText = ViewBindings.findChildViewById(rootView, id);
      if (actionTypeText == null) {
        break missingId;
      }

      id = R.id.item_event_container_extended;
      LinearLayout extendedContainer = ViewBindings.findChildViewById(rootView, id);
      if (extendedContainer == null) {
        break missingId;
      }

      id = R.id.item_event_date;
      TextView dateText = ViewBindings.findChildViewById(rootView, id);
      if (dateText == null) {
        break missingId;
      }

      id = R.id.item_event_icon_status_closed;
      ImageView closedStatusIcon = ViewBindings.findChildViewById(rootView, id);
      if (closedStatusIcon == null) {
        break missingId;
      }

      id = R.id.item_event_icon_status_open;
      ImageView openStatusIcon = ViewBindings.findChildViewById(rootView, id);
      if (openStatusIcon == null) {
        break missingId;
      }

      id = R.id.item_event_icon_status_open_tap_group;
      ImageViewAccent openTapGroupIcon = ViewBindings.findChildViewById(rootView, id);
      if (openTapGroupIcon == null) {
        break missingId;
      }

      id = R.id.item_event_line1;
      LinearLayout line1 = ViewBindings.findChildViewById(rootView, id);
      if (line1 == null) {
        break missingId;
      }

      // The root is cast rather than looked up. A root that is not a LinearLayout throws
      // ClassCastException here, before sumText is checked.
      LinearLayout container = (LinearLayout) rootView;

      id = R.id.item_event_sum;
      TextViewPrimaryDark sumText = ViewBindings.findChildViewById(rootView, id);
      if (sumText == null) {
        break missingId;
      }

      return new EventItemBinding2((LinearLayout) rootView, actionText, actionTypeText,
          extendedContainer, dateText, closedStatusIcon, openStatusIcon, openTapGroupIcon, line1,
          container, sumText);
    }
    // getResourceName maps the numeric id back to its full name, such as one ending in
    // id/item_event_date when the date view is the one missing.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
