/*
 * Binds the wallet fragment layout: a balance label and value, a no-wallet label, create, refresh
 * and top-up buttons, error and message bars, and a nested header exposed as its own binding.
 * inflate creates the fragment_lipa_wallet layout and passes its root to bind. bind resolves each
 * child by id, wraps the header view in ImageButtonDetailBinding and hands everything to the
 * private constructor. The root must be a CustomFragmentContainerRelative for the final cast in
 * bind to succeed.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.viewbinding.ViewBindings;

import app.ui.binding2.ImageButtonDetailBinding;

import com.garratro.billet.commonlib.control.CommonButtonRightIcon;
import com.garratro.billet.commonlib.control.CustomFragmentContainerRelative;
import com.garratro.billet.commonlib.control.MessageBar;

import enr.transit.maf.R;

public final class LipaWalletFragmentBinding {
  private final CustomFragmentContainerRelative rootView;

  public final CommonButtonRightIcon btnCreate;

  public final CommonButtonRightIcon btnRefresh;

  public final CommonButtonRightIcon btnTopup;

  public final MessageBar commonMsgError;

  public final MessageBar commonMsgMessage;

  /**
   * Holds a nested binding rather than a view; bind builds it from the header_inner child.
   */
  public final ImageButtonDetailBinding headerInner;

  public final TextView labelBalance;

  /**
   * Filled from the view whose id is lbl_no_wallet, not from a label_ id like the field beside it.
   */
  public final TextView labelNoWallet;

  public final TextView valueBalance;

  private LipaWalletFragmentBinding(CustomFragmentContainerRelative rootView,
      CommonButtonRightIcon btnCreate, CommonButtonRightIcon btnRefresh,
      CommonButtonRightIcon btnTopup, MessageBar commonMsgError, MessageBar commonMsgMessage,
      ImageButtonDetailBinding headerInner, TextView labelBalance, TextView labelNoWallet,
      TextView valueBalance) {
    this.rootView = rootView;
    this.btnCreate = btnCreate;
    this.btnRefresh = btnRefresh;
    this.btnTopup = btnTopup;
    this.commonMsgError = commonMsgError;
    this.commonMsgMessage = commonMsgMessage;
    this.headerInner = headerInner;
    this.labelBalance = labelBalance;
    this.labelNoWallet = labelNoWallet;
    this.valueBalance = valueBalance;
  }

  public CustomFragmentContainerRelative getRootView() {
    return rootView;
  }

  public static LipaWalletFragmentBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static LipaWalletFragmentBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    // Parent is given only so the inflater can generate layout parameters. Attachment happens in
    // the addView below when attachToParent is true, which needs a non-null parent.
    View root = inflater.inflate(R.layout.fragment_lipa_wallet, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static LipaWalletFragmentBinding bind(View rootView) {
    // Each lookup records its id first so the exception below can name the missing view.
    int id;
    // Any failed lookup breaks out of this block to the throw at its end, carrying the id recorded
    // just before that lookup. A full pass returns from inside the block instead.
    missingId: {
      id = R.id.btn_create;
      CommonButtonRightIcon btnCreate = ViewBindings.findChildViewById(rootView, R.id.btn_create);
      if (btnCreate == null) {
        break missingId;
      }

      id = R.id.btn_refresh;
      CommonButtonRightIcon btnRefresh = ViewBindings.findChildViewById(rootView, R.id.btn_refresh);
      if (btnRefresh == null) {
        break missingId;
      }

      id = R.id.btn_topup;
      CommonButtonRightIcon btnTopup = ViewBindings.findChildViewById(rootView, R.id.btn_topup);
      if (btnTopup == null) {
        break missingId;
      }

      id = R.id.common_msg_error;
      MessageBar commonMsgError = ViewBindings.findChildViewById(rootView, R.id.common_msg_error);
      if (commonMsgError == null) {
        break missingId;
      }

      id = R.id.common_msg_message;
      MessageBar commonMsgMessage = ViewBindings.findChildViewById(rootView, R.id.common_msg_message);
      if (commonMsgMessage == null) {
        break missingId;
      }

      id = R.id.header_inner;
      // Looked up as a plain View because its children are reached through the nested binding
      // built next, not through this class.
      View headerInner = ViewBindings.findChildViewById(rootView, R.id.header_inner);
      if (headerInner == null) {
        break missingId;
      }
      // Runs only after the null check above, so bind never receives null. Any exception thrown
      // inside it is not caught here and leaves this method as it is, without the missing-view
      // message built below.
      ImageButtonDetailBinding binding_headerInner = ImageButtonDetailBinding.bind(headerInner);

      id = R.id.label_balance;
      TextView labelBalance = ViewBindings.findChildViewById(rootView, R.id.label_balance);
      if (labelBalance == null) {
        break missingId;
      }

      id = R.id.lbl_no_wallet;
      TextView labelNoWallet = ViewBindings.findChildViewById(rootView, R.id.lbl_no_wallet);
      if (labelNoWallet == null) {
        break missingId;
      }

      id = R.id.value_balance;
      TextView valueBalance = ViewBindings.findChildViewById(rootView, R.id.value_balance);
      if (valueBalance == null) {
        break missingId;
      }

      return new LipaWalletFragmentBinding((CustomFragmentContainerRelative) rootView, btnCreate,
          btnRefresh, btnTopup, commonMsgError, commonMsgMessage, binding_headerInner, labelBalance,
          labelNoWallet, valueBalance);
    }
    // For example, if value_balance is the only absent view, every earlier lookup succeeds, id
    // holds R.id.value_balance, and its resource name goes into the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
