/*
 * Shows a dialog that asks for a top-up amount and, optionally, a card type, then reports the
 * choice to a host that implements Listener. newInstance packs tagId and useSystem into arguments,
 * which onCreate reads back. onCreateView hides the layout's own input, adds a CurrencyEditText
 * prefilled from the "s2" preference, and adds a card-type spinner that is visible only when
 * useSystem is true. The listener is resolved in onAttach and cleared in onDetach. OK validates
 * the input, stores the amount back to "s2", dismisses, and calls onSumConfirmed; every dismissal
 * also calls onDismissed while a listener is attached.
 */
package app.topup.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDialogFragment;

import app.util.AppUtils;
import app.util.LocaleFormats;

import app.core.SecurePrefs;
import app.topup.TopUpHelper;

import com.garratro.billet.commonlib.control.CommonButtonLight;
import com.garratro.billet.commonlib.control.CommonButtonLightAccent;
import com.garratro.billet.commonlib.control.MessageBar;
import com.garratro.billet.commonlib.control.SpinnerString;
import com.garratro.billet.commonlib.control.currency.CurrencyEditText;
import com.garratro.billet.commonlib.model.settings.AppSettings;

import enr.transit.maf.R;

import java.util.ArrayList;
import java.util.List;

public class SumInputDialog extends AppCompatDialogFragment {

   public interface Listener {

      public void onSumConfirmed(int amount, String cardType, long tagId);

      public void onDismissed();
   }

   private long tagId;
   private boolean useSystem;
   private Listener listener;

   private CurrencyEditText amountInput;
   private MessageBar errorBar;
   private SpinnerString cardTypeSpinner;

   private final View.OnClickListener okClickListener = new View.OnClickListener() {
      @Override
      public void onClick(View view) {
         onOkClicked(view);
      }
   };

   private void onOkClicked(View view) {
      // Taps before onAttach/onCreateView have set these fields, or after onDetach, do nothing.
      if (listener == null || amountInput == null) return;

      int sum = 0;
      try {
         long raw = amountInput.getRawValue();
         // The raw value is in minor units; it is converted to major units and floored, so a major
         // value of 12.75 becomes 12.
         sum = (int) Math.floor(amountInput.getCurrency().toMajor(raw));
         // Sums of 0 or 1 are sent through the same catch path as unparsable input, so the
         // smallest accepted amount is 2.
         if (sum <= 1) {
            throw new NumberFormatException();
         }
      } catch (NumberFormatException ex) {
         amountInput.clearFocus();
         showError(getString(R.string.ac_addcard_err_sum));
         return;
      }

      // The limit is compared in major units, like sum. Instead of plain text, the error bar
      // carries an action that can correct the input.
      if (sum > AppSettings.getInstance().getMaxTopupAmount()) {
         String s = getString(R.string.err_topup_amount_over_limit_tap_fix,
                 LocaleFormats.formatAmount(
                         amountInput.getCurrency(),
                         AppSettings.getInstance().getMaxTopupAmount()));
         // Tapping the message puts the maximum allowed amount into the input
         Runnable r = new Runnable() {
            @Override
            public void run() {
               fillMaxAmount();
            }
         };
         if (errorBar != null) {
            errorBar.setTextWithAction(s, r);
         }
         return;
      }

      // An empty item is the placeholder inserted at index 0 in onCreateView, so this catches
      // "nothing chosen"; the check applies only when the spinner is shown.
      if (useSystem && TextUtils.isEmpty(cardTypeSpinner.getItem())) {
         showError(getString(R.string.err_card_type_not_selected));
         return;
      }

      // The stored amount prefills the input the next time the view is created.
      SecurePrefs.putIntPref("s2", sum);
      dismiss();
      // The card type is passed as null when the spinner is hidden, since its selection is then
      // meaningless.
      listener.onSumConfirmed(sum, useSystem ? cardTypeSpinner.getItem() : null, tagId);
   }

   private void onCancelClicked(View v) {
      dismiss();
   }

   public static SumInputDialog newInstance(long tagId, boolean useSystem) {
      Bundle args = new Bundle();
      args.putLong("argTagId", tagId);
      args.putBoolean("arg_use_system", useSystem);

      SumInputDialog fragment = new SumInputDialog();
      fragment.setArguments(args);
      return fragment;
   }

   private void showError(String text) {
      if (errorBar != null) {
         errorBar.setText(text);
      }
   }

   private void fillMaxAmount() {
      if (amountInput == null) return;
      // The maximum is in major units, while setValue takes minor units, so it is converted with
      // toMinor, mirroring the prefill in onCreateView.
      amountInput.setValue((long) amountInput.getCurrency().toMinor(AppSettings.getInstance().getMaxTopupAmount()));
   }

   @Override
   public void onAttach(Context context) {
      Object host = context;
      super.onAttach(context);
      // The hosting context is preferred; the parent fragment is checked only when the context is
      // not a Listener. If neither is one, attaching fails.
      if (!(context instanceof Listener)) {
         if (getParentFragment() instanceof Listener) {
            host = getParentFragment();
         } else {
            throw new RuntimeException(getClass().getSimpleName()
                    + " can be attached only to "
                    + Listener.class.getSimpleName() + " implementation.");
         }
      }
      listener = (Listener) host;
   }

   @Override
   public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      int style = AppCompatDialogFragment.STYLE_NO_TITLE;
      int theme = R.style.MainDialog;
      setStyle(style, theme);
      // Without arguments, tagId stays 0 and useSystem stays false, so the spinner is hidden.
      if (getArguments() != null) {
         tagId = getArguments().getLong("argTagId");
         useSystem = getArguments().getBoolean("arg_use_system");
      }
   }

   @Override
   public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
      View dialogView = inflater.inflate(R.layout.dialog_input_number, null);

      TextView titleView = (TextView) dialogView.findViewById(R.id.d_input_number_title);
      titleView.setText(R.string.d_sum_hpay_header);

      errorBar = (MessageBar) dialogView.findViewById(R.id.common_msg_error);

      TextView messageView = (TextView) dialogView.findViewById(R.id.d_input_number_message);
      messageView.setText(R.string.d_sum_hpay_msg);

      LinearLayout messageContainer = (LinearLayout) messageView.getParent();

      View amountEdit = dialogView.findViewById(R.id.d_input_number_input);
      // The layout's own input is hidden and replaced by a CurrencyEditText added to the message's
      // parent container, below the message.
      amountEdit.setVisibility(View.GONE);

      amountInput = new CurrencyEditText(requireContext());
      LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
              ViewGroup.LayoutParams.MATCH_PARENT,
              ViewGroup.LayoutParams.WRAP_CONTENT);
      layoutParams.setMargins(0, AppUtils.dpToPx(messageContainer.getContext(), 24), 0, 0);
      amountInput.setLayoutParams(layoutParams);
      // The saved amount is stored in major units, so it is converted to minor units before
      // setValue.
      amountInput.setValue((long) amountInput.getCurrency().toMinor(SecurePrefs.getIntPref("s2")));
      messageContainer.addView(amountInput);

      // The list is copied so that inserting the placeholder does not alter the helper's list.
      List<String> cardTypes = new ArrayList<>(TopUpHelper.getSupportedSchemes());
      // Empty first entry stands for "no card type selected"
      cardTypes.add(0, "");

      LinearLayout.LayoutParams spinnerLayoutParams = new LinearLayout.LayoutParams(
              ViewGroup.LayoutParams.MATCH_PARENT,
              ViewGroup.LayoutParams.WRAP_CONTENT);
      spinnerLayoutParams.setMargins(0, AppUtils.dpToPx(messageContainer.getContext(), 24), 0, 0);
      cardTypeSpinner = new SpinnerString(messageContainer.getContext());
      cardTypeSpinner.setLayoutParams(spinnerLayoutParams);
      cardTypeSpinner.setLabel(R.string.d_sum_hpay_card_type);
      cardTypeSpinner.setItems(cardTypes);

      messageContainer.addView(cardTypeSpinner);

      // The spinner is always added but hidden when useSystem is false, so onOkClicked can still
      // read it without a null check.
      if (!useSystem) {
         cardTypeSpinner.setVisibility(View.GONE);
      }

      CommonButtonLight ok = (CommonButtonLight) dialogView.findViewById(R.id.d_input_number_btn_ok);
      ok.setOnClickListener(okClickListener);

      CommonButtonLightAccent cancel
              = (CommonButtonLightAccent) dialogView.findViewById(R.id.d_input_number_btn_cancel);
      cancel.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            onCancelClicked(v);
         }
      });

      CommonButtonLightAccent skip
              = (CommonButtonLightAccent) dialogView.findViewById(R.id.d_input_number_btn_skip);
      // This dialog offers only OK and Cancel, so the layout's skip button is hidden.
      skip.setVisibility(View.GONE);
      return dialogView;
   }

   @Override
   public void onDetach() {
      super.onDetach();
      // Clearing the listener means a dismissal after detach makes no callback, and OK taps become
      // no-ops.
      listener = null;
   }

   @Override
   public void onDismiss(DialogInterface dialog) {
      super.onDismiss(dialog);
      if (listener != null) {
         listener.onDismissed();
      }
   }
}
