/*
 * Holds typed references to the views of the dialog_topup_yemen layout: a RelativeLayout root with
 * ten required children covering buttons, an error bar, amount inputs, a switch, a balance field
 * and a header. inflate creates the tree without attaching it, attaches it by addView when
 * requested, and hands it to bind. bind either returns a fully populated binding or throws, so
 * callers never see a partly filled one.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.garratro.billet.clientv2.control.LabeledTextView;
import com.garratro.billet.commonlib.control.CommonButtonLight;
import com.garratro.billet.commonlib.control.CommonButtonLightAccent;
import com.garratro.billet.commonlib.control.CommonText;
import com.garratro.billet.commonlib.control.LinearLayoutDialogFooter;
import com.garratro.billet.commonlib.control.MessageBar;
import com.garratro.billet.commonlib.control.SwitchAccent;
import com.garratro.billet.commonlib.control.TextViewDialogHeader;

import enr.transit.maf.R;
import androidx.viewbinding.ViewBindings;

public final class TopupYemenDialogBinding {
  /**
   * This is private; callers reach the root only through getRoot, which returns it typed as
   * RelativeLayout.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final CommonButtonLightAccent cancelButton;

  @NonNull
  public final CommonButtonLight nextButton;

  @NonNull
  public final MessageBar errorBar;

  @NonNull
  public final LinearLayout content;

  @NonNull
  public final LinearLayoutDialogFooter accountFooter;

  @NonNull
  public final CommonText amountEdit;

  @NonNull
  public final CommonText otherAmountEdit;

  @NonNull
  public final SwitchAccent otherAccountSwitch;

  @NonNull
  public final LabeledTextView balanceText;

  @NonNull
  public final TextViewDialogHeader header;

  private TopupYemenDialogBinding(@NonNull RelativeLayout rootView,
      @NonNull CommonButtonLightAccent cancelButton, @NonNull CommonButtonLight nextButton,
      @NonNull MessageBar errorBar, @NonNull LinearLayout content,
      @NonNull LinearLayoutDialogFooter accountFooter, @NonNull CommonText amountEdit,
      @NonNull CommonText otherAmountEdit, @NonNull SwitchAccent otherAccountSwitch,
      @NonNull LabeledTextView balanceText, @NonNull TextViewDialogHeader header) {
    this.rootView = rootView;
    this.cancelButton = cancelButton;
    this.nextButton = nextButton;
    this.errorBar = errorBar;
    this.content = content;
    this.accountFooter = accountFooter;
    this.amountEdit = amountEdit;
    this.otherAmountEdit = otherAmountEdit;
    this.otherAccountSwitch = otherAccountSwitch;
    this.balanceText = balanceText;
    this.header = header;
  }

  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static TopupYemenDialogBinding inflate(@NonNull LayoutInflater inflater) {
    // Supplies a null parent with attachToParent false, so the root gets no parent layout
    // parameters and addView is never reached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static TopupYemenDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false here leaves attaching to the explicit addView below, which is why a true
    // attachToParent with a null parent fails there.
    View root = inflater.inflate(R.layout.dialog_topup_yemen, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TopupYemenDialogBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; the first missing one is reported by name.
    int id;
    // Each failed check jumps past the return to the exception code after the block. The order,
    // alphabetical by id name from btn_cancel to txt_header, fixes which id is reported when
    // several are missing.
    missingId: {
      id = R.id.btn_cancel;
      // The generic lookup's result is cast to the declared control type at this assignment. A
      // different view type under this id raises ClassCastException, not the missing-view error.
      CommonButtonLightAccent cancelButton = ViewBindings.findChildViewById(rootView, id);
      if (cancelButton == null) {
        break missingId;
      }

      id = R.id.btn_next;
      CommonButtonLight nextButton = ViewBindings.findChildViewById(rootView, id);
      if (nextButton == null) {
        break missingId;
      }

      id = R.id.common_msg_error;
      MessageBar errorBar = ViewBindings.findChildViewById(rootView, id);
      if (errorBar == null) {
        break missingId;
      }

      id = R.id.content;
      LinearLayout content = ViewBindings.findChildViewById(rootView, id);
      if (content == null) {
        break missingId;
      }

      id = R.id.d_account_container_btn;
      LinearLayoutDialogFooter accountFooter = ViewBindings.findChildViewById(rootView, id);
      if (accountFooter == null) {
        break missingId;
      }

      id = R.id.edit_amount;
      CommonText amountEdit = ViewBindings.findChildViewById(rootView, id);
      if (amountEdit == null) {
        break missingId;
      }

      id = R.id.edit_other_amount;
      CommonText otherAmountEdit = ViewBindings.findChildViewById(rootView, id);
      if (otherAmountEdit == null) {
        break missingId;
      }

      id = R.id.switch_other_account;
      SwitchAccent otherAccountSwitch = ViewBindings.findChildViewById(rootView, id);
      if (otherAccountSwitch == null) {
        break missingId;
      }

      id = R.id.text_balance;
      LabeledTextView balanceText = ViewBindings.findChildViewById(rootView, id);
      if (balanceText == null) {
        break missingId;
      }

      id = R.id.txt_header;
      TextViewDialogHeader header = ViewBindings.findChildViewById(rootView, id);
      if (header == null) {
        break missingId;
      }

      // The root is cast only after all ten children are found, so a wrong root type surfaces as
      // ClassCastException here.
      return new TopupYemenDialogBinding((RelativeLayout) rootView, cancelButton, nextButton,
          errorBar, content, accountFooter, amountEdit, otherAmountEdit, otherAccountSwitch,
          balanceText, header);
    }
    // id holds the failed lookup's value. If edit_other_amount is missing, for example, the
    // message ends with id/edit_other_amount.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
