/*
 * Binds R.layout.dialog_pay_qr to six required child views, held in final fields next to its
 * LinearLayout root. It follows the same flow as DialogPayCodeBinding: inflate inflates the layout
 * and calls bind, and bind looks up each id in turn and throws on the first one absent. It reuses
 * the d_pay_code ids but has no code text or details container, so only these six views are
 * required.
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
import com.garratro.billet.commonlib.control.MessageBar;
import com.garratro.billet.commonlib.control.TextViewDialogHeader;

import enr.transit.maf.R;
import androidx.viewbinding.ViewBindings;

public final class DialogPayQrBinding {

  private final LinearLayout rootView;

  public final MessageBar messageBar;

  public final CommonButtonLightAccent cancelButton;

  public final SpinnerFareBase fareSpinner;

  public final TextViewDialogHeader header;

  public final CommonButtonLight payButton;

  public final SpinnerNfcTag tagSpinner;

  private DialogPayQrBinding(
      LinearLayout rootView,
      MessageBar messageBar,
      CommonButtonLightAccent cancelButton,
      SpinnerFareBase fareSpinner,
      TextViewDialogHeader header,
      CommonButtonLight payButton,
      SpinnerNfcTag tagSpinner
  ) {
    this.rootView = rootView;
    this.messageBar = messageBar;
    this.cancelButton = cancelButton;
    this.fareSpinner = fareSpinner;
    this.header = header;
    this.payButton = payButton;
    this.tagSpinner = tagSpinner;
  }

  public static DialogPayQrBinding bind(View rootView) {
    // Records the last id tried, so after a break it names the missing view.
    int id;
    // Lookups run in this fixed order. A null at R.id.d_pay_code_header, for example, stops the
    // block there, and the pay and tag lookups never run.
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

      // The cast fails with ClassCastException when the root is not a LinearLayout, even though
      // all six children were found.
      return new DialogPayQrBinding((LinearLayout) rootView, commonMsgError, dPayCodeCancel,
          dPayCodeFare, dPayCodeHeader, dPayCodePay, dPayCodeTag);
    }
    // The resource name of the failing id becomes part of the NullPointerException message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }

  public static DialogPayQrBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static DialogPayQrBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    // Inflates without attaching so the returned view is the layout root; parent, if given, still
    // supplies layout params.
    View root = inflater.inflate(R.layout.dialog_pay_qr, parent, false);
    if (attachToParent) {
      // attachToParent with a null parent throws NullPointerException here.
      parent.addView(root);
    }
    return bind(root);
  }

  public LinearLayout getRootView() {
    return rootView;
  }
}
