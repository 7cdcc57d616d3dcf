/*
 * Shows a two-option payment choice for a top-up: paying the sum from the user's account, or
 * paying the sum plus a commission through MPesa. The title, sum and commission travel in the
 * fragment arguments set by newInstance. They are read back in onCreate and rendered in
 * onCreateView. The listener is resolved in onAttach from the host activity or, failing that, the
 * parent fragment. Pressing pay clears the confirmed flag, dismisses, then calls the listener
 * method for the checked option, and onDismiss reports the flag to the listener.
 */
package app.transit.payment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import app.core.CurrencyUnit;
import app.ui.binding.ChoosePaymentDialogBinding;
import app.util.LocaleFormats;

import com.garratro.billet.commonlib.model.settings.AppSettings;

import enr.transit.maf.R;

/**
 * Dialog for choosing payment method.
 */
public class ConfirmTopUpDialog extends androidx.appcompat.app.AppCompatDialogFragment {

    /**
     * Must be implemented by the hosting activity or parent fragment; onDialogDismissed receives
     * true unless the pay button was pressed.
     */
    interface ConfirmDialogListener {
        void onPayFromAccount();
        void onPayWithMpesa();
        void onDialogDismissed(boolean skipped);
    }

    //region Fields
    private boolean confirmed = true;
    /**
     * Amounts in the units that CurrencyUnit.toMajor converts from; filled from the arguments in
     * onCreate.
     */
    private long sum;
    private long commission;
    private String title;

    private ConfirmDialogListener listener;
    //endregion

    public static ConfirmTopUpDialog newInstance(String title, long sum, long commission) {
        // These keys must match the ones read in onCreate; arguments survive fragment recreation,
        // unlike constructor parameters.
        Bundle args = new Bundle();
        args.putLong("argSum", sum);
        args.putLong("argComm", commission);
        args.putString("argTitle", title);

        ConfirmTopUpDialog fragment = new ConfirmTopUpDialog();
        fragment.setArguments(args);
        return fragment;
    }

    public ConfirmTopUpDialog() {
        // Required empty public constructor
    }

    //region Listeners
    private void onCancelClick(View sender){
        dismiss();
    }

    private void onConfirmClick(ChoosePaymentDialogBinding binding, View view) {
        // Cleared before dismiss so the dismissal notification reports that a payment option was
        // chosen.
        confirmed = false;
        dismiss();
        // Any state other than the account option being checked routes the payment to MPesa.
        if(binding.rbAccount.isChecked()){
            listener.onPayFromAccount();
        } else {
            listener.onPayWithMpesa();
        }
    }
    //endregion

    //region Lifecycle
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The activity takes precedence when both it and the parent fragment implement the
        // listener.
        if(context instanceof ConfirmDialogListener) {
            listener = (ConfirmDialogListener) context;
        } else if (getParentFragment() instanceof ConfirmDialogListener) {
            listener = (ConfirmDialogListener) getParentFragment();
        } else {
            // Not attached to activity or parent fragment - throw exception
            throw new RuntimeException(this.getClass().getSimpleName() + " can be attached only to " +
                    ConfirmDialogListener.class.getSimpleName() + " implementation.");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without arguments the amounts stay 0 and the title stays null.
        if(getArguments() != null) {
            sum = getArguments().getLong("argSum");
            commission = getArguments().getLong("argComm");
            title = getArguments().getString("argTitle");
        }
        setStyle(androidx.fragment.app.DialogFragment.STYLE_NO_TITLE, R.style.MainDialogWide);
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ChoosePaymentDialogBinding binding = ChoosePaymentDialogBinding.inflate(inflater);

        // Set up views
        binding.txtTitle.setText(title);
        binding.btnCancel.setOnClickListener(this::onCancelClick);
        final CurrencyUnit currencyFormatter = CurrencyUnit.of(AppSettings.getInstance().getCurrencyCode());
        // The account option uses the currency's fraction digits, while both MPesa amounts are
        // shown with none; with a sum of 500 and a commission of 30, the MPesa total is converted
        // from 530.
        binding.rbAccount.setText("Pay " +
                LocaleFormats.formatDecimalWithUnit(currencyFormatter.toMajor(sum), currencyFormatter.getFractionDigits(), currencyFormatter.getSymbol())
                + " from My Account");
        // Preselecting the account option means the pay button always has a checked choice to act
        // on.
        binding.rbAccount.setChecked(true);
        binding.rbMpesa.setText("Pay " +
                LocaleFormats.formatDecimalWithUnit(currencyFormatter.toMajor(sum + commission), 0, currencyFormatter.getSymbol())
                + " with MPesa (including " + LocaleFormats.formatDecimalWithUnit(currencyFormatter.toMajor(commission), 0, currencyFormatter.getSymbol()) + " commission)");
        // The binding is captured so the click reads the radio state at the moment of pressing.
        binding.btnPay.setOnClickListener(v -> onConfirmClick(binding, v));

        return binding.getRootView();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Released so the detached host is no longer referenced.
        listener = null;
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
        // Notify listener on close
        listener.onDialogDismissed(confirmed);
    }
    //endregion
}
