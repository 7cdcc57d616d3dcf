/*
 * Wraps the root of R.layout.dialog_pay_code and eight required child views in public final
 * fields, so callers reach them without repeated id lookups. Either inflate overload inflates the
 * layout and hands the root to bind. bind resolves every child by id and fails as soon as one is
 * absent; it can also be called directly on a view inflated elsewhere. The instance does not
 * change after construction, and getRootView returns the LinearLayout that bind cast from its
 * argument.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.garratro.billet.clientv2.control.SpinnerFareBase;
import com.garratro.billet.clientv2.control.SpinnerNfcTag;
import com.garratro.billet.commonlib.control.CommonButtonLight;
import com.garratro.billet.commonlib.control.CommonButtonLightAccent;
import com.garratro.billet.commonlib.control.CommonText;
import com.garratro.billet.commonlib.control.MessageBar;
import com.garratro.billet.commonlib.control.TextViewDialogHeader;

import enr.transit.maf.R;
import androidx.viewbinding.ViewBindings;

public final class DialogPayCodeBinding {

  /**
   * Kept private and exposed through getRootView; because of its type, bind only accepts a root
   * that is a LinearLayout.
   */
  private final LinearLayout rootView;

  public final MessageBar messageBar;

  public final CommonButtonLightAccent cancelButton;

  public final CommonText codeText;

  public final LinearLayout detailsContainer;

  public final SpinnerFareBase fareSpinner;

  public final TextViewDialogHeader header;

  public final CommonButtonLight payButton;

  public final SpinnerNfcTag tagSpinner;

  /**
   * Only bind calls this, and only after every lookup has returned a non-null view, so no field is
   * ever null.
   */
  private DialogPayCodeBinding(
      LinearLayout rootView,
      MessageBar messageBar,
      CommonButtonLightAccent cancelButton,
      CommonText codeText,
      LinearLayout detailsContainer,
      SpinnerFareBase fareSpinner,
      TextViewDialogHeader header,
      CommonButtonLight payButton,
      SpinnerNfcTag tagSpinner
  ) {
    this.rootView = rootView;
    this.messageBar = messageBar;
    this.cancelButton = cancelButton;
    this.codeText = codeText;
    this.detailsContainer = detailsContainer;
    this.fareSpinner = fareSpinner;
    this.header = header;
    this.payButton = payButton;
    this.tagSpinner = tagSpinner;
  }

  public static DialogPayCodeBinding bind(View rootView) {
    // Holds the id being looked up; after a break it still names the missing view, which the error
    // message below reports.
    int id;
    // Each lookup breaks out of this block on the first null, so later ids are not searched. For
    // example, if the cancel view is absent, id stays at R.id.d_pay_code_cancel and the code,
    // details, fare and later lookups are skipped.
    missingId: {
      id = R.id.common_msg_error;
      MessageBar commonMsgError = ViewBindings.findChildViewById(rootView, id);
      if (commonMsgError == null) {
        break missingId;
      }

      id = R.id.d_pay_code_cancel;
      CommonButtonLightAccent dPayCodeCancel = ViewBindings.findChildViewById(rootView, id);
      if (dPayCodeCancel == null) {
        break missingId;
      }

      id = R.id.d_pay_code_code;
      CommonText dPayCodeCode = ViewBindings.findChildViewById(rootView, id);
      if (dPayCodeCode == null) {
        break missingId;
      }

      id = R.id.d_pay_code_container_details;
      LinearLayout dPayCodeContainerDetails = ViewBindings.findChildViewById(rootView, id);
      if (dPayCodeContainerDetails == null) {
        break missingId;
      }

      id = R.id.d_pay_code_fare;
      SpinnerFareBase dPayCodeFare = ViewBindings.findChildViewById(rootView, id);
      if (dPayCodeFare == null) {
        break missingId;
      }

      id = R.id.d_pay_code_header;
      TextViewDialogHeader dPayCodeHeader = ViewBindings.findChildViewById(rootView, id);
      if (dPayCodeHeader == null) {
        break missingId;
      }

      id = R.id.d_pay_code_pay;
      CommonButtonLight dPayCodePay = ViewBindings.findChildViewById(rootView, id);
      if (dPayCodePay == null) {
        break missingId;
      }

      id = R.id.d_pay_code_tag;
      SpinnerNfcTag dPayCodeTag = ViewBindings.findChildViewById(rootView, id);
      if (dPayCodeTag == null) {
        break missingId;
      }

      // Reached only when all eight views were found; the cast throws ClassCastException if the
      // root view is not a LinearLayout.
      return new DialogPayCodeBinding((LinearLayout) rootView, commonMsgError, dPayCodeCancel,
          dPayCodeCode, dPayCodeContainerDetails, dPayCodeFare, dPayCodeHeader, dPayCodePay,
          dPayCodeTag);
    }
    // Turns the failing numeric id into its resource name so the exception text identifies the
    // missing view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }

  public static DialogPayCodeBinding inflate(LayoutInflater inflater) {
    // With no parent, the inflated root gets no layout params from a container and is not
    // attached.
    return inflate(inflater, null, false);
  }

  public static DialogPayCodeBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    // attachToParent is always passed as false here so that inflate returns the layout root
    // itself; attaching is done by hand below. A non-null parent still supplies layout params.
    View root = inflater.inflate(R.layout.dialog_pay_code, parent, false);
    if (attachToParent) {
      // Requires a non-null parent when attachToParent is true; otherwise this call throws
      // NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  public LinearLayout getRootView() {
    return rootView;
  }
}
