/*
 * Binds R.layout.dialog_pay_bank_card, whose root must be a ScrollView, to seven required child
 * views: two buttons, a message bar, a footer, a content frame, a header and a message text.
 * inflate inflates the layout unattached and calls bind. bind resolves each id in order and throws
 * a NullPointerException naming the first absent one. getRootView returns the ScrollView
 * afterwards.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ScrollView;

import com.garratro.billet.commonlib.control.CommonButtonLight;
import com.garratro.billet.commonlib.control.CommonButtonLightAccent;
import com.garratro.billet.commonlib.control.LinearLayoutDialogFooter;
import com.garratro.billet.commonlib.control.MessageBar;
import com.garratro.billet.commonlib.control.TextViewDialogHeader;
import com.garratro.billet.commonlib.control.TextViewPrimaryDark;

import enr.transit.maf.R;
import androidx.viewbinding.ViewBindings;

public final class PayBankCardDialogBinding {

  /**
   * Typed as ScrollView, so bind rejects any other root with ClassCastException.
   */
  private final ScrollView rootView;

  public final CommonButtonLightAccent btnCancel;

  public final CommonButtonLight btnPay;

  public final MessageBar messageBar;

  public final LinearLayoutDialogFooter footer;

  public final FrameLayout contentContainer;

  public final TextViewDialogHeader dialogHeader;

  public final TextViewPrimaryDark textMessage;

  private PayBankCardDialogBinding(
      ScrollView rootView,
      CommonButtonLightAccent btnCancel,
      CommonButtonLight btnPay,
      MessageBar messageBar,
      LinearLayoutDialogFooter footer,
      FrameLayout contentContainer,
      TextViewDialogHeader dialogHeader,
      TextViewPrimaryDark textMessage
  ) {
    this.rootView = rootView;
    this.btnCancel = btnCancel;
    this.btnPay = btnPay;
    this.messageBar = messageBar;
    this.footer = footer;
    this.contentContainer = contentContainer;
    this.dialogHeader = dialogHeader;
    this.textMessage = textMessage;
  }

  public static PayBankCardDialogBinding bind(View rootView) {
    // Keeps the id under lookup so the failure path can report it.
    int id;
    // The order here is btn_cancel, btn_pay, common_msg_error, the footer, the content frame,
    // dialog_header and text_message. If btn_pay is missing, id stays at R.id.btn_pay and the
    // later five are not searched.
    missingId: {
      id = R.id.btn_cancel;
      CommonButtonLightAccent btnCancel = ViewBindings.findChildViewById(rootView, id);
      if (btnCancel == null) {
        break missingId;
      }

      id = R.id.btn_pay;
      CommonButtonLight btnPay = ViewBindings.findChildViewById(rootView, id);
      if (btnPay == null) {
        break missingId;
      }

      id = R.id.common_msg_error;
      MessageBar commonMsgError = ViewBindings.findChildViewById(rootView, id);
      if (commonMsgError == null) {
        break missingId;
      }

      id = R.id.d_card_new_container_btn;
      LinearLayoutDialogFooter dCardNewContainerBtn = ViewBindings.findChildViewById(rootView, id);
      if (dCardNewContainerBtn == null) {
        break missingId;
      }

      id = R.id.d_card_new_content;
      FrameLayout dCardNewContent = ViewBindings.findChildViewById(rootView, id);
      if (dCardNewContent == null) {
        break missingId;
      }

      id = R.id.dialog_header;
      TextViewDialogHeader dialogHeader = ViewBindings.findChildViewById(rootView, id);
      if (dialogHeader == null) {
        break missingId;
      }

      id = R.id.text_message;
      TextViewPrimaryDark textMessage = ViewBindings.findChildViewById(rootView, id);
      if (textMessage == null) {
        break missingId;
      }

      // Reached only when all seven views are non-null; the ScrollView cast happens here.
      return new PayBankCardDialogBinding((ScrollView) rootView, btnCancel, btnPay, commonMsgError,
          dCardNewContainerBtn, dCardNewContent, dialogHeader, textMessage);
    }
    // The resource name of the missing id is appended to the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }

  public static PayBankCardDialogBinding inflate(LayoutInflater inflater) {
    // The cast selects the three-argument overload, with no parent and no attaching.
    return inflate(inflater, (ViewGroup) null, false);
  }

  public static PayBankCardDialogBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    // Inflates without attaching so the ScrollView root is returned; attaching is done below.
    View root = inflater.inflate(R.layout.dialog_pay_bank_card, parent, false);
    if (attachToParent) {
      // attachToParent true with a null parent throws NullPointerException here.
      parent.addView(root);
    }
    return bind(root);
  }

  public ScrollView getRootView() {
    return rootView;
  }
}
