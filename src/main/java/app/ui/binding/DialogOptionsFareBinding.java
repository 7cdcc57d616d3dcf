/*
 * Holds typed references to every required view of the dialog_options_fare layout, so callers can
 * reach the account and tag spinners, the date text, the error bar, the header and the two footer
 * buttons without repeated lookups. Both inflate overloads create the layout from its resource and
 * hand the root to bind. A caller that already has the inflated tree can call bind directly. bind
 * finds each child by id, casts it to its declared control class and builds the instance in one
 * step. Every field is final, so a built binding never changes.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garratro.billet.clientv2.control.SpinnerAccount;
import com.garratro.billet.clientv2.control.SpinnerNfcTag;
import com.garratro.billet.commonlib.control.CommonButtonLight;
import com.garratro.billet.commonlib.control.CommonButtonLightAccent;
import com.garratro.billet.commonlib.control.CommonText;
import com.garratro.billet.commonlib.control.LinearLayoutDialogFooter;
import com.garratro.billet.commonlib.control.MessageBar;
import com.garratro.billet.commonlib.control.TextViewDialogHeader;

import enr.transit.maf.R;
import androidx.viewbinding.ViewBindings;

public final class DialogOptionsFareBinding {
  /**
   * Kept private and reached only through getRoot. bind casts the passed view to RelativeLayout,
   * so the layout's top element must be that class or a subclass.
   */
  private final RelativeLayout root;

  public final CommonButtonLightAccent btnCancel;

  public final CommonButtonLight btnOk;

  public final TextView chooseDateMessage;

  public final MessageBar commonMsgError;

  public final LinearLayout containerContent;

  public final LinearLayoutDialogFooter dMarketContainerBtn;

  public final TextViewDialogHeader dialogHeader;

  public final SpinnerAccount spinnerAccount;

  public final SpinnerNfcTag spinnerTag;

  public final CommonText textDate;

  /**
   * Private, so instances come only from bind, which has already checked that no argument is null;
   * nothing is checked again here.
   */
  private DialogOptionsFareBinding(RelativeLayout root, CommonButtonLightAccent btnCancel,
      CommonButtonLight btnOk, TextView chooseDateMessage, MessageBar commonMsgError,
      LinearLayout containerContent, LinearLayoutDialogFooter dMarketContainerBtn,
      TextViewDialogHeader dialogHeader, SpinnerAccount spinnerAccount, SpinnerNfcTag spinnerTag,
      CommonText textDate) {
    this.root = root;
    this.btnCancel = btnCancel;
    this.btnOk = btnOk;
    this.chooseDateMessage = chooseDateMessage;
    this.commonMsgError = commonMsgError;
    this.containerContent = containerContent;
    this.dMarketContainerBtn = dMarketContainerBtn;
    this.dialogHeader = dialogHeader;
    this.spinnerAccount = spinnerAccount;
    this.spinnerTag = spinnerTag;
    this.textDate = textDate;
  }

  /**
   * Returns the same RelativeLayout that was passed to bind, which is the view to place in a
   * window or container.
   */
  public RelativeLayout getRoot() {
    return root;
  }

  public static DialogOptionsFareBinding bind(View rootView) {
    // Walks the required views in order; the last id tried names the missing one.
    int id;
    // Lookups run in alphabetical order of the id names, and each runs only if the previous one
    // found a view. When several views are absent, only the first in that order is reported. A
    // view found under an id but of another class raises ClassCastException at its cast instead of
    // the missing-view error.
    missingId: {
      id = R.id.btn_cancel;
      CommonButtonLightAccent btnCancel = (CommonButtonLightAccent) ViewBindings.findChildViewById(rootView, R.id.btn_cancel);
      if (btnCancel != null) {
        id = R.id.btn_ok;
        CommonButtonLight btnOk = (CommonButtonLight) ViewBindings.findChildViewById(rootView, R.id.btn_ok);
        if (btnOk != null) {
          id = R.id.choose_date_message;
          TextView chooseDateMessage = (TextView) ViewBindings.findChildViewById(rootView, R.id.choose_date_message);
          if (chooseDateMessage != null) {
            id = R.id.common_msg_error;
            MessageBar commonMsgError = (MessageBar) ViewBindings.findChildViewById(rootView, R.id.common_msg_error);
            if (commonMsgError != null) {
              id = R.id.container_content;
              LinearLayout containerContent = (LinearLayout) ViewBindings.findChildViewById(rootView, R.id.container_content);
              if (containerContent != null) {
                id = R.id.d_market_container_btn;
                LinearLayoutDialogFooter dMarketContainerBtn = (LinearLayoutDialogFooter) ViewBindings.findChildViewById(rootView, R.id.d_market_container_btn);
                if (dMarketContainerBtn != null) {
                  id = R.id.dialog_header;
                  TextViewDialogHeader dialogHeader = (TextViewDialogHeader) ViewBindings.findChildViewById(rootView, R.id.dialog_header);
                  if (dialogHeader != null) {
                    id = R.id.spinner_account;
                    SpinnerAccount spinnerAccount = (SpinnerAccount) ViewBindings.findChildViewById(rootView, R.id.spinner_account);
                    if (spinnerAccount != null) {
                      id = R.id.spinner_tag;
                      SpinnerNfcTag spinnerTag = (SpinnerNfcTag) ViewBindings.findChildViewById(rootView, R.id.spinner_tag);
                      if (spinnerTag != null) {
                        id = R.id.text_date;
                        CommonText textDate = (CommonText) ViewBindings.findChildViewById(rootView, R.id.text_date);
                        if (textDate != null) {
                          // Reached only when all ten lookups returned a view. The root cast runs
                          // after the children, so a root of the wrong class fails last, with
                          // ClassCastException.
                          return new DialogOptionsFareBinding((RelativeLayout) rootView, btnCancel,
                              btnOk, chooseDateMessage, commonMsgError, containerContent,
                              dMarketContainerBtn, dialogHeader, spinnerAccount, spinnerTag,
                              textDate);
                        }
                      }
                    }
                  }
                }
              }
            }
          }
        }
      }
      // Any null result lands here with id still set to the view that was not found. For example,
      // if btn_cancel and btn_ok exist but choose_date_message does not, id holds
      // R.id.choose_date_message.
      break missingId;
    }
    // getResourceName turns the numeric id into its package:type/entry name, so the message names
    // the view rather than giving a bare integer. The String may share its name with the block
    // label because Java keeps labels in a separate namespace.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }

  /**
   * With no parent, the layout_ attributes on the layout's root element are not turned into
   * LayoutParams. Use the three-argument form when a container is at hand.
   */
  public static DialogOptionsFareBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static DialogOptionsFareBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    // Always passes false, so inflate returns the layout's own root, which bind needs, rather than
    // the parent. Attaching is done by hand below.
    View root = inflater.inflate(R.layout.dialog_options_fare, parent, false);
    if (attachToParent) {
      // Calling with attachToParent true and a null parent throws NullPointerException here,
      // before any binding is attempted.
      parent.addView(root);
    }
    return bind(root);
  }
}
