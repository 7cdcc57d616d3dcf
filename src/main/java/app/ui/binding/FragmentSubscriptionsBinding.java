/*
 * Binds R.layout.fragment_subscriptions, whose root must be a CustomFragmentContainerRelative, to
 * five required child views plus a nested ImageButtonDetailBinding for the header. inflate
 * inflates the layout and passes the root to bind. bind resolves the ids in order and builds the
 * nested header binding from the view found at R.id.header_inner. It throws, naming the first id
 * it could not find.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.ui.binding2.ImageButtonDetailBinding;

import com.garratro.billet.commonlib.control.CustomFragmentContainerRelative;
import com.garratro.billet.commonlib.control.FabAccent;
import com.garratro.billet.commonlib.control.SwitchAccent;

import enr.transit.maf.R;
import androidx.viewbinding.ViewBindings;

public final class FragmentSubscriptionsBinding {

  private final CustomFragmentContainerRelative rootView;

  public final FabAccent fab;

  public final ListView ticketsList;

  public final TextView listBanner;

  public final SwipeRefreshLayout swipeRefresh;

  public final SwitchAccent oldSwitch;

  /**
   * Not a view but a binding over the header_inner subtree, built by ImageButtonDetailBinding.bind
   * during this class's bind.
   */
  public final ImageButtonDetailBinding header;

  private FragmentSubscriptionsBinding(
      CustomFragmentContainerRelative rootView,
      FabAccent fab,
      ListView ticketsList,
      TextView listBanner,
      SwipeRefreshLayout swipeRefresh,
      SwitchAccent oldSwitch,
      ImageButtonDetailBinding header
  ) {
    this.rootView = rootView;
    this.fab = fab;
    this.ticketsList = ticketsList;
    this.listBanner = listBanner;
    this.swipeRefresh = swipeRefresh;
    this.oldSwitch = oldSwitch;
    this.header = header;
  }

  public static FragmentSubscriptionsBinding bind(View rootView) {
    // After a break this still holds the id that failed, which feeds the error message.
    int id;
    missingId: {
      id = R.id.f_tickets_fab;
      FabAccent fTicketsFab = ViewBindings.findChildViewById(rootView, id);
      if (fTicketsFab == null) {
        break missingId;
      }

      id = R.id.f_tickets_list;
      ListView fTicketsList = ViewBindings.findChildViewById(rootView, id);
      if (fTicketsList == null) {
        break missingId;
      }

      id = R.id.f_tickets_list_banner;
      TextView fTicketsListBanner = ViewBindings.findChildViewById(rootView, id);
      if (fTicketsListBanner == null) {
        break missingId;
      }

      id = R.id.f_tickets_list_swipe;
      SwipeRefreshLayout fTicketsListSwipe = ViewBindings.findChildViewById(rootView, id);
      if (fTicketsListSwipe == null) {
        break missingId;
      }

      id = R.id.f_tickets_switch_old;
      SwitchAccent fTicketsSwitchOld = ViewBindings.findChildViewById(rootView, id);
      if (fTicketsSwitchOld == null) {
        break missingId;
      }

      // Looked up as a plain View; its children are bound by ImageButtonDetailBinding rather than
      // here.
      id = R.id.header_inner;
      View headerInner = ViewBindings.findChildViewById(rootView, id);
      if (headerInner == null) {
        break missingId;
      }
      // Runs only after headerInner is known to be non-null; a failure inside this call comes from
      // ImageButtonDetailBinding, not from this block's missing-id path.
      ImageButtonDetailBinding header = ImageButtonDetailBinding.bind(headerInner);

      // Reached only when all six lookups are non-null; a root of another type throws
      // ClassCastException on the cast.
      return new FragmentSubscriptionsBinding((CustomFragmentContainerRelative) rootView, fTicketsFab,
          fTicketsList, fTicketsListBanner, fTicketsListSwipe, fTicketsSwitchOld, header);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }

  public static FragmentSubscriptionsBinding inflate(LayoutInflater inflater) {
    // The cast picks the three-argument overload; the layout is inflated with no parent and is not
    // attached.
    return inflate(inflater, (ViewGroup) null, false);
  }

  public static FragmentSubscriptionsBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    // Always inflates unattached so the root itself is returned. Attaching happens below and needs
    // a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.fragment_subscriptions, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public CustomFragmentContainerRelative getRootView() {
    return rootView;
  }
}
