package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBindings;

import enr.transit.maf.R;

/**
 * The views of item_event as the driver wallet's event list (app.stats.EventListAdapter) reads
 * them: the status icon, the date, the amount and the whole row.
 */
public final class EventItemBinding {
  @NonNull
  private final LinearLayout rootView;

  public final ImageView imageView;

  public final TextView dateView;

  public final TextView amountView;

  public final LinearLayout row;

  private EventItemBinding(@NonNull LinearLayout rootView, @NonNull ImageView imageView,
      @NonNull TextView dateView, @NonNull TextView amountView) {
    this.rootView = rootView;
    this.imageView = imageView;
    this.dateView = dateView;
    this.amountView = amountView;
    this.row = rootView;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static EventItemBinding inflate(@NonNull LayoutInflater inflater) {
    return bind(inflater.inflate(R.layout.item_event, null, false));
  }

  @NonNull
  public static EventItemBinding bind(@NonNull View rootView) {
    int id = R.id.item_event_icon_status_closed;
    ImageView imageView = ViewBindings.findChildViewById(rootView, id);
    if (imageView != null) {
      id = R.id.item_event_date;
      TextView dateView = ViewBindings.findChildViewById(rootView, id);
      if (dateView != null) {
        id = R.id.item_event_sum;
        TextView amountView = ViewBindings.findChildViewById(rootView, id);
        if (amountView != null) {
          return new EventItemBinding((LinearLayout) rootView, imageView, dateView, amountView);
        }
      }
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
