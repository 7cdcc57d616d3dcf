/*
 * Binds the stats row layout into one object holding the row root and its amount, count and title
 * views, so code filling a row reaches them through fields. Both inflate methods end in bind,
 * which fails with an exception naming the first missing child.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.garratro.billet.clientv2.control.LabeledTextView;
import com.garratro.billet.commonlib.control.TextViewPrimaryDark;

import enr.transit.maf.R;
import androidx.viewbinding.ViewBindings;

public final class FragmentDriverYemenStatsItemBinding {
  private final LinearLayout rootView;

  public final LinearLayout container;

  public final LabeledTextView amount;

  public final LabeledTextView count;

  public final TextViewPrimaryDark title;

  private FragmentDriverYemenStatsItemBinding(LinearLayout rootView,
      LinearLayout container, LabeledTextView amount,
      LabeledTextView count, TextViewPrimaryDark title) {
    this.rootView = rootView;
    this.container = container;
    this.amount = amount;
    this.count = count;
    this.title = title;
  }

  public LinearLayout getRoot() {
    return rootView;
  }

  public static FragmentDriverYemenStatsItemBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static FragmentDriverYemenStatsItemBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // Inflating unattached and adding afterwards keeps the row itself, not the parent, as the view
    // handed to bind. The parent may be null only when attachToParent is false.
    View root = inflater.inflate(R.layout.fragment_driver_yemen_stats_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static FragmentDriverYemenStatsItemBinding bind(View rootView) {
    int id;
    missingId: {
      // The container is the root itself cast to LinearLayout, so container and getRoot return the
      // same object and no lookup is needed. A root of another type fails here with
      // ClassCastException before any child is checked.
      LinearLayout container = (LinearLayout) rootView;

      id = R.id.text_amount;
      LabeledTextView amount = ViewBindings.findChildViewById(rootView, id);
      if (amount == null) {
        break missingId;
      }

      id = R.id.text_count;
      LabeledTextView count = ViewBindings.findChildViewById(rootView, id);
      if (count == null) {
        break missingId;
      }

      id = R.id.text_title;
      TextViewPrimaryDark title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      return new FragmentDriverYemenStatsItemBinding((LinearLayout) rootView, container, amount,
          count, title);
    }
    // id still holds the lookup that failed, so the message names the missing child.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
