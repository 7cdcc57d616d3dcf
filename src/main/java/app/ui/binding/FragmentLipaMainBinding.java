package app.ui.binding;

import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBindings;

import com.garratro.billet.commonlib.control.CommonButtonRightIcon;

import enr.transit.maf.R;

/**
 * The views of fragment_lipa_main that the Lipa payment screen (LipaPaymentFragment) binds: the
 * transport code, the QR scan button, the sum with its label, and the pay button.
 */
public final class FragmentLipaMainBinding {
  @NonNull
  private final LinearLayout rootView;

  public final EditText codeInput;

  public final View qrButton;

  public final TextView sumLabel;

  public final EditText sumInput;

  public final CommonButtonRightIcon payButton;

  private FragmentLipaMainBinding(@NonNull LinearLayout rootView, @NonNull EditText codeInput,
      @NonNull View qrButton, @NonNull TextView sumLabel, @NonNull EditText sumInput,
      @NonNull CommonButtonRightIcon payButton) {
    this.rootView = rootView;
    this.codeInput = codeInput;
    this.qrButton = qrButton;
    this.sumLabel = sumLabel;
    this.sumInput = sumInput;
    this.payButton = payButton;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentLipaMainBinding bind(@NonNull View rootView) {
    int[] ids = {R.id.lipa_code_input, R.id.lipa_qr_button, R.id.lipa_sum_label, R.id.lipa_sum_input, R.id.lipa_pay_button};
    for (int id : ids) {
      if (ViewBindings.findChildViewById(rootView, id) == null) {
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
      }
    }
    return new FragmentLipaMainBinding((LinearLayout) rootView,
        rootView.findViewById(R.id.lipa_code_input), rootView.findViewById(R.id.lipa_qr_button),
        rootView.findViewById(R.id.lipa_sum_label), rootView.findViewById(R.id.lipa_sum_input),
        rootView.findViewById(R.id.lipa_pay_button));
  }
}
