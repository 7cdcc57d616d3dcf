/*
 * Gives typed access to the dialog_transfer layout: a ScrollView root with eight required
 * children, namely an error bar, an amount field, cancel and transfer buttons, a footer, a header,
 * and source and target account spinners. inflate builds the tree unattached, attaches it through
 * addView when asked, and calls bind, which checks every child before constructing the binding.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.garratro.billet.clientv2.control.SpinnerAccount;
import com.garratro.billet.commonlib.control.CommonButtonLight;
import com.garratro.billet.commonlib.control.CommonButtonLightAccent;
import com.garratro.billet.commonlib.control.CommonText;
import com.garratro.billet.commonlib.control.LinearLayoutDialogFooter;
import com.garratro.billet.commonlib.control.MessageBar;
import com.garratro.billet.commonlib.control.TextViewDialogHeader;

import enr.transit.maf.R;
import androidx.viewbinding.ViewBindings;

public final class TransferDialogBinding {
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final MessageBar errorBar;

  @NonNull
  public final CommonText amountText;

  @NonNull
  public final CommonButtonLightAccent cancelButton;

  @NonNull
  public final CommonButtonLight transferButton;

  @NonNull
  public final LinearLayoutDialogFooter footer;

  @NonNull
  public final TextViewDialogHeader header;

  /**
   * Both account spinners share one type and differ only in the id they are found under,
   * d_transfer_source versus d_transfer_target.
   */
  @NonNull
  public final SpinnerAccount sourceAccount;

  @NonNull
  public final SpinnerAccount targetAccount;

  private TransferDialogBinding(@NonNull ScrollView rootView, @NonNull MessageBar errorBar,
      @NonNull CommonText amountText, @NonNull CommonButtonLightAccent cancelButton,
      @NonNull CommonButtonLight transferButton, @NonNull LinearLayoutDialogFooter footer,
      @NonNull TextViewDialogHeader header, @NonNull SpinnerAccount sourceAccount,
      @NonNull SpinnerAccount targetAccount) {
    this.rootView = rootView;
    this.errorBar = errorBar;
    this.amountText = amountText;
    this.cancelButton = cancelButton;
    this.transferButton = transferButton;
    this.footer = footer;
    this.header = header;
    this.sourceAccount = sourceAccount;
    this.targetAccount = targetAccount;
  }

  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static TransferDialogBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with a null parent and false, so the three-argument form skips addView and returns
    // a detached root.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static TransferDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches. Doing it by hand with addView means a null parent combined with
    // attachToParent true throws there.
    View root = inflater.inflate(R.layout.dialog_transfer, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TransferDialogBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; the first missing one is reported by name.
    int id;
    // A break here jumps to the error path after the block, with id set to the failing lookup. The
    // checks follow the alphabetical order of id names.
    missingId: {
      id = R.id.common_msg_error;
      MessageBar errorBar = ViewBindings.findChildViewById(rootView, id);
      if (errorBar == null) {
        break missingId;
      }

      id = R.id.d_transfer_amount;
      CommonText amountText = ViewBindings.findChildViewById(rootView, id);
      if (amountText == null) {
        break missingId;
      }

      id = R.id.d_transfer_btn_cancel;
      CommonButtonLightAccent cancelButton = ViewBindings.findChildViewById(rootView, id);
      if (cancelButton == null) {
        break missingId;
      }

      id = R.id.d_transfer_btn_transfer;
      CommonButtonLight transferButton = ViewBindings.findChildViewById(rootView, id);
      if (transferButton == null) {
        break missingId;
      }

      id = R.id.d_transfer_container_btn;
      LinearLayoutDialogFooter footer = ViewBindings.findChildViewById(rootView, id);
      if (footer == null) {
        break missingId;
      }

      id = R.id.d_transfer_header;
      TextViewDialogHeader header = ViewBindings.findChildViewById(rootView, id);
      if (header == null) {
        break missingId;
      }

      id = R.id.d_transfer_source;
      // The generic lookup casts to SpinnerAccount at assignment, so a view of another class under
      // this id throws ClassCastException rather than the missing-view error.
      SpinnerAccount sourceAccount = ViewBindings.findChildViewById(rootView, id);
      if (sourceAccount == null) {
        break missingId;
      }

      id = R.id.d_transfer_target;
      SpinnerAccount targetAccount = ViewBindings.findChildViewById(rootView, id);
      if (targetAccount == null) {
        break missingId;
      }

      // Reached only when all eight lookups succeed. The root is cast last, so a root that is not
      // a ScrollView fails here.
      return new TransferDialogBinding((ScrollView) rootView, errorBar, amountText, cancelButton,
          transferButton, footer, header, sourceAccount, targetAccount);
    }
    // getResourceName gives the full resource name for the failed id, for example one ending in
    // id/d_transfer_target when the target spinner is missing.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
