/*
 * Binds the layout R.layout.fragment_withdraw_yemen, whose root is a
 * CustomFragmentContainerRelative, to typed fields. These cover a ListView, its
 * SwipeRefreshLayout, a FabAccent, a SwitchAccent, two text views and an included header. bind
 * looks each id up in order and throws, naming the first one missing. The header is not stored as
 * a view: it is wrapped in its own ImageButtonDetailBinding.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.ui.binding2.ImageButtonDetailBinding;

import com.garratro.billet.clientv2.control.LabeledTextView;
import com.garratro.billet.commonlib.control.CustomFragmentContainerRelative;
import com.garratro.billet.commonlib.control.FabAccent;
import com.garratro.billet.commonlib.control.SwitchAccent;
import com.garratro.billet.commonlib.control.TextViewPrimaryDark;

import enr.transit.maf.R;
import androidx.viewbinding.ViewBindings;

public final class FragmentWithdrawYemenBinding {
  private final CustomFragmentContainerRelative rootView;

  public final ListView fAccountsList;

  public final SwipeRefreshLayout fAccountsListSwipe;

  public final FabAccent fab;

  /**
   * This field holds a nested binding rather than a view. It is built from the view found under
   * R.id.header_inner, so the field name and the id name differ.
   */
  public final ImageButtonDetailBinding header;

  public final TextViewPrimaryDark msgNoEvents;

  public final SwitchAccent switchChangeView;

  public final LabeledTextView textBalance;

  private FragmentWithdrawYemenBinding(CustomFragmentContainerRelative rootView,
      ListView fAccountsList, SwipeRefreshLayout fAccountsListSwipe, FabAccent fab,
      ImageButtonDetailBinding header, TextViewPrimaryDark msgNoEvents,
      SwitchAccent switchChangeView, LabeledTextView textBalance) {
    this.rootView = rootView;
    this.fAccountsList = fAccountsList;
    this.fAccountsListSwipe = fAccountsListSwipe;
    this.fab = fab;
    this.header = header;
    this.msgNoEvents = msgNoEvents;
    this.switchChangeView = switchChangeView;
    this.textBalance = textBalance;
  }

  public CustomFragmentContainerRelative getRoot() {
    return rootView;
  }

  public static FragmentWithdrawYemenBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * The view is inflated with attachToRoot false so the returned root is this layout and not
   * parent. It is then added by hand only when attachToParent is true, which requires a non-null
   * parent.
   */
  public static FragmentWithdrawYemenBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_withdraw_yemen, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Precondition: rootView is a CustomFragmentContainerRelative with all seven ids beneath it. The
   * root class is checked only by the cast in the final return.
   */
  public static FragmentWithdrawYemenBinding bind(View rootView) {
    // Each lookup records its id so that a missing view can be reported by name.
    int id;
    missingId: {
      id = R.id.f_accounts_list;
      ListView fAccountsList = (ListView) ViewBindings.findChildViewById(rootView, id);
      if (fAccountsList == null) {
        break missingId;
      }

      id = R.id.f_accounts_list_swipe;
      SwipeRefreshLayout fAccountsListSwipe = (SwipeRefreshLayout) ViewBindings.findChildViewById(rootView, id);
      if (fAccountsListSwipe == null) {
        break missingId;
      }

      id = R.id.fab;
      FabAccent fab = (FabAccent) ViewBindings.findChildViewById(rootView, id);
      if (fab == null) {
        break missingId;
      }

      // The included header is looked up by header_inner, so if it is absent the exception names
      // header_inner, not header.
      id = R.id.header_inner;
      ImageButtonDetailBinding header;
      {
        View header_inner = ViewBindings.findChildViewById(rootView, id);
        if (header_inner == null) {
          break missingId;
        }
        // Any exception thrown inside ImageButtonDetailBinding.bind is not caught here and
        // propagates out of this bind.
        header = ImageButtonDetailBinding.bind(header_inner);
      }

      id = R.id.msg_no_events;
      TextViewPrimaryDark msgNoEvents = (TextViewPrimaryDark) ViewBindings.findChildViewById(rootView, id);
      if (msgNoEvents == null) {
        break missingId;
      }

      id = R.id.switch_change_view;
      SwitchAccent switchChangeView = (SwitchAccent) ViewBindings.findChildViewById(rootView, id);
      if (switchChangeView == null) {
        break missingId;
      }

      id = R.id.text_balance;
      LabeledTextView textBalance = (LabeledTextView) ViewBindings.findChildViewById(rootView, id);
      if (textBalance == null) {
        break missingId;
      }

      // This cast is reached only after every lookup has passed, so a root of another class throws
      // ClassCastException here instead of a missing-view error.
      return new FragmentWithdrawYemenBinding((CustomFragmentContainerRelative) rootView,
          fAccountsList, fAccountsListSwipe, fab, header, msgNoEvents, switchChangeView,
          textBalance);
    }
    // getResourceName turns the id left by the failed step into its full package:id/name form for
    // the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
