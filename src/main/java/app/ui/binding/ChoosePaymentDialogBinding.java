/*
 * Gives typed access to a payment choice dialog: a header, a radio group with two options, and a
 * footer holding cancel and pay buttons. inflate builds the dialog_choose_payment layout and hands
 * its root to bind, which finds each child by id and passes them to the private constructor. bind
 * can also be called directly on a root inflated elsewhere.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import androidx.viewbinding.ViewBindings;

import com.garratro.billet.commonlib.control.CommonButtonLight;
import com.garratro.billet.commonlib.control.CommonButtonLightAccent;
import com.garratro.billet.commonlib.control.LinearLayoutDialogFooter;
import com.garratro.billet.commonlib.control.TextViewDialogHeader;

import enr.transit.maf.R;

public final class ChoosePaymentDialogBinding {
  private final RelativeLayout rootView;

  public final CommonButtonLightAccent btnCancel;

  public final CommonButtonLight btnPay;

  public final LinearLayoutDialogFooter containerBtn;

  public final RadioGroup containerContent;

  public final RadioButton rbAccount;

  public final RadioButton rbMpesa;

  public final TextViewDialogHeader txtTitle;

  private ChoosePaymentDialogBinding(RelativeLayout rootView, CommonButtonLightAccent btnCancel,
      CommonButtonLight btnPay, LinearLayoutDialogFooter containerBtn,
      RadioGroup containerContent, RadioButton rbAccount, RadioButton rbMpesa,
      TextViewDialogHeader txtTitle) {
    this.rootView = rootView;
    this.btnCancel = btnCancel;
    this.btnPay = btnPay;
    this.containerBtn = containerBtn;
    this.containerContent = containerContent;
    this.rbAccount = rbAccount;
    this.rbMpesa = rbMpesa;
    this.txtTitle = txtTitle;
  }

  /**
   * Returns the same root object that was passed to bind, as cast to RelativeLayout there.
   */
  public RelativeLayout getRootView() {
    return rootView;
  }

  /**
   * Inflates with no parent and no attachment, so the root gets no layout parameters from a
   * parent.
   */
  public static ChoosePaymentDialogBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static ChoosePaymentDialogBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    // Passing parent while attachToRoot is false lets the inflater build layout parameters from
    // parent without adding the view. The explicit addView below attaches the view only when
    // asked. With attachToParent true, parent must be non-null or addView throws a
    // NullPointerException.
    View root = inflater.inflate(R.layout.dialog_choose_payment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Checks seven views in this order and throws for the first one missing, naming its resource.
   * Once all seven are found, the root is cast to RelativeLayout, which fails with
   * ClassCastException for any other root type.
   */
  public static ChoosePaymentDialogBinding bind(View rootView) {
    // Each lookup records its id first so the exception below can name the missing view.
    int id;
    // A break jumps past the return to the throw. id then still holds the value set just before
    // the failed lookup. For example, with only rb_mpesa absent, five lookups pass and the message
    // names rb_mpesa.
    missingId: {
      id = R.id.btn_cancel;
      CommonButtonLightAccent btnCancel = ViewBindings.findChildViewById(rootView, R.id.btn_cancel);
      if (btnCancel == null) {
        break missingId;
      }

      id = R.id.btn_pay;
      CommonButtonLight btnPay = ViewBindings.findChildViewById(rootView, R.id.btn_pay);
      if (btnPay == null) {
        break missingId;
      }

      id = R.id.container_btn;
      LinearLayoutDialogFooter containerBtn = ViewBindings.findChildViewById(rootView, R.id.container_btn);
      if (containerBtn == null) {
        break missingId;
      }

      id = R.id.container_content;
      RadioGroup containerContent = ViewBindings.findChildViewById(rootView, R.id.container_content);
      if (containerContent == null) {
        break missingId;
      }

      id = R.id.rb_account;
      RadioButton rbAccount = ViewBindings.findChildViewById(rootView, R.id.rb_account);
      if (rbAccount == null) {
        break missingId;
      }

      id = R.id.rb_mpesa;
      RadioButton rbMpesa = ViewBindings.findChildViewById(rootView, R.id.rb_mpesa);
      if (rbMpesa == null) {
        break missingId;
      }

      id = R.id.txt_title;
      TextViewDialogHeader txtTitle = ViewBindings.findChildViewById(rootView, R.id.txt_title);
      if (txtTitle == null) {
        break missingId;
      }

      return new ChoosePaymentDialogBinding((RelativeLayout) rootView, btnCancel, btnPay,
          containerBtn, containerContent, rbAccount, rbMpesa, txtTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
