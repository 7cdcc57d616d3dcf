package com.garratro.billet.clientv2;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatDialogFragment;

import app.ui.binding.TransferDialogBinding;
import app.core.CurrencyUnit;
import app.query.AccountQueries;
import app.util.AppUtils;

import com.garratro.billet.clientv2.control.SpinnerAccount;
import com.garratro.billet.commonlib.control.CommonButtonLight;
import com.garratro.billet.commonlib.control.CommonText;
import com.garratro.billet.commonlib.control.MessageBar;
import com.garratro.billet.commonlib.data.ResponseTransferComplete;
import com.garratro.billet.commonlib.data.ResponseTransferStart;
import com.garratro.billet.commonlib.data.dto.Account;
import com.garratro.billet.commonlib.transport.retrofit.RequestException;
import com.garratro.billet.commonlib.transport.retrofit.TransportApiClient;

import enr.transit.maf.R;

public class TransferDialog extends AppCompatDialogFragment {

    /**
     * Argument keys are read once in onCreate; the key* names hold per-instance UI state across
     * recreation.
     */
    private static final String argAccountSource = "argAccountSource";
    private static final String argAccountTarget = "argAccountTarget";
    private static final String keyAmount = "keyAmount";
    private static final String keyAmountView = "keyAmountView";
    private static final String keySource = "keySource";
    private static final String keyTarget = "keyTarget";

    private SpinnerAccount sourceSpinner;
    private SpinnerAccount targetSpinner;
    private Account sourceAccount;
    private Account targetAccount;
    private CommonText amountField;
    private CommonButtonLight submitButton;
    private Double amount;
    private TransferListener listener;
    private MessageBar messageBar;

    private final View.OnClickListener clickListener = this::onSubmitClicked;

    /**
     * Returns null, not zero, for text that does not parse, so callers can tell bad input apart
     * from a real 0.
     */
    private Double parseAmount() {
        Double value = null;
        try {
            value = Double.parseDouble(amountField.getText());
        } catch (NumberFormatException ignore) {
        }
        return value;
    }

    private void onTransferComplete(final Account targetAccount, final ResponseTransferComplete res, final RequestException err) {
        // Detached by the time the reply arrives: nothing is shown and the button is not
        // re-enabled.
        if (getContext() == null) {
            return;
        }
        submitButton.setEnabled(true);
        String msg;
        if (err != null) {
            msg = err.getUserMessage(getContext());
        } else {
            // Either condition counts as success; anything else, including a null response, falls
            // through to the generic server error.
            if (res != null && (res.responseCode == 0 || res.errorCode == 1)) {
                // The dialog closes before the listener is told, so the host can show its own
                // message.
                dismiss();
                listener.onTransferSuccess(amount, targetAccount);
                return;
            }
            msg = getString(R.string.err_server_neutral);
        }
        showMessage(msg);
    }

    private void onTransferStarted(final TransportApiClient.ResultCallback<ResponseTransferComplete> callback, final ResponseTransferStart res, final RequestException err) {
        // Detached: the second step is never started.
        if (getContext() == null) {
            return;
        }
        // A missing response is treated like a failure, and the button is re-enabled so the user
        // can retry.
        if (err != null || res == null) {
            showMessage(err != null ? err.getUserMessage(getContext()) : getString(R.string.err_server_neutral));
            submitButton.setEnabled(true);
            return;
        }
        // The second request only starts after the first succeeded, and uses its orderNumber.
        TransportApiClient.getInstance().completeTransfer("", res.orderNumber, callback);
    }

    private void executeTransfer(long amount, @NonNull Account source, @NonNull Account target, TransportApiClient.ResultCallback<ResponseTransferStart> callback) {
        // The button stays in loading state until onTransferStarted or onTransferComplete
        // re-enables it or the dialog closes.
        submitButton.showLoading();
        TransportApiClient.getInstance().startTransfer(source.getId(), target.getId(), amount, callback);
    }

    /**
     * Checks run in order and stop at the first failure: number, distinct accounts, same currency,
     * at least one minor unit, then balance.
     */
    private void onSubmitClicked(View v) {
        // With no host listener the click is ignored; onDetach clears it.
        if (listener == null) {
            return;
        }

        amount = parseAmount();
        if (amount == null) {
            showMessage(getString(R.string.d_transfer_err_not_number));
            return;
        }

        if (sourceSpinner.getItem().equals(targetSpinner.getItem())) {
            showMessage(getString(R.string.d_transfer_err_same_account));
            return;
        }

        Account sourceAccount = sourceSpinner.getItem();
        Account targetAccount = targetSpinner.getItem();

        // Transfers are only allowed within one currency, so the amount needs no conversion.
        if (!sourceAccount.getCurrency().equals(targetAccount.getCurrency())) {
            showMessage(getString(R.string.d_transfer_err_diff_currency));
            return;
        }

        // The amount is rounded to whole minor units and written back so the field shows what will
        // be sent. If toMinor scales by 100, 0.004 becomes 0.4, rounds to 0 and is rejected below.
        CurrencyUnit units = CurrencyUnit.of(sourceAccount.getCurrency());
        long minor = Math.round(units.toMinor(amount));
        amountField.setText(units.toMajor(minor) + "");
        if (minor < 1) {
            showMessage(getString(R.string.d_transfer_err_small_amount, sourceAccount.getCurrency()));
            return;
        }
        // This compares the parsed amount, not the rounded minor value, with the balance.
        if (sourceAccount.getBalance() < amount) {
            showMessage(getString(R.string.d_transfer_err_small_balance));
            return;
        }

        // The target is captured now, so a later spinner change does not alter which account
        // onTransferSuccess receives.
        TransportApiClient.ResultCallback<ResponseTransferComplete> completeCallback = ((res, err) -> this.onTransferComplete(targetAccount, res, err));
        TransportApiClient.ResultCallback<ResponseTransferStart> startCallback = ((res, err) -> this.onTransferStarted(completeCallback, res, err));

        String title = getString(R.string.d_transfer_confirm_title);
        String msg = getString(R.string.d_transfer_confirm_msg);
        String btn = getString(R.string.d_transfer_confirm_btn);

        // Nothing is sent until the user confirms; minor, not the typed amount, goes to the
        // server.
        AppUtils.showConfirmCancelDialog(getContext(), title, msg, btn, android.R.drawable.ic_dialog_alert, () -> executeTransfer(minor, sourceAccount, targetAccount, startCallback), null);
    }

    private void restoreSource(final Account account) {
        sourceSpinner.selectItem(account);
    }

    private void restoreTarget(final Account account) {
        targetSpinner.selectItem(account);
    }

    /**
     * Either account may be null; a null one leaves that spinner on its default item.
     */
    public static TransferDialog newInstance(final Account source, final Account target) {
        Bundle args = new Bundle();
        args.putParcelable(argAccountSource, source);
        args.putParcelable(argAccountTarget, target);
        TransferDialog instance = new TransferDialog();
        instance.setArguments(args);
        return instance;
    }

    private void showMessage(final String text) {
        if (messageBar != null) {
            messageBar.setText(text);
        }
    }

    @Override
    public void onAttach(@NonNull final Context context) {
        super.onAttach(context);
        // The host activity is preferred; otherwise the parent fragment must implement
        // TransferListener, or attaching throws.
        if (context instanceof TransferListener) {
            listener = (TransferListener) context;
        } else if (getParentFragment() instanceof TransferListener) {
            listener = (TransferListener) getParentFragment();
        } else {
            throw new RuntimeException(this.getClass().getSimpleName() + " can be attached only to "
                    + TransferListener.class.getSimpleName() + " implementation.");
        }
    }

    @Override
    public void onCreate(@Nullable final Bundle state) {
        super.onCreate(state);
        // Arguments are absent when the dialog is built without newInstance; both accounts then
        // stay null.
        if (getArguments() != null) {
            sourceAccount = getArguments().getParcelable(argAccountSource);
            targetAccount = getArguments().getParcelable(argAccountTarget);
        }
        setStyle(AppCompatDialogFragment.STYLE_NO_TITLE, R.style.MainDialog);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup viewGroup, final Bundle state) {
        @NonNull final TransferDialogBinding b = TransferDialogBinding.inflate(inflater);
        messageBar = b.errorBar;

        // source
        sourceSpinner = b.sourceAccount;
        sourceSpinner.setItems(AccountQueries.getAllAccounts());
        if (sourceAccount != null) {
            sourceSpinner.selectItem(sourceAccount);
        }

        // amount
        amountField = b.amountText;
        // Only gives visual feedback; values below 0.0001, negatives included, are marked but
        // still checked again on submit.
        amountField.setEditorAction(EditorInfo.IME_ACTION_DONE, () -> {
            Double sum = parseAmount();
            if (sum == null || sum < 0.0001) {
                amountField.applyErrorColors();
            } else {
                amountField.setKeyboardVisible(false);
            }
        });

        // target
        targetSpinner = b.targetAccount;
        targetSpinner.setItems(AccountQueries.getAllAccounts());
        if (targetAccount != null) {
            targetSpinner.selectItem(targetAccount);
        }

        submitButton = b.transferButton;
        submitButton.setOnClickListener(clickListener);

        b.cancelButton.setOnClickListener(this::onCancelClicked);

        return b.getRoot();
    }

    private void onCancelClicked(View view) {
        dismiss();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    @Override
    public void onSaveInstanceState(@NonNull final Bundle state) {
        super.onSaveInstanceState(state);

        // values
        state.putParcelable(keySource, sourceSpinner.getItem());
        state.putParcelable(keyTarget, targetSpinner.getItem());
        // A null amount is stored as 0, so after restore amount is never null; submit parses the
        // field again anyway.
        state.putDouble(keyAmount, amount == null ? 0 : amount);
        state.putString(keyAmountView, amountField.getText());
    }

    @Override
    public void onViewStateRestored(@Nullable final Bundle state) {
        super.onViewStateRestored(state);
        if (state == null) {
            return;
        }

        // values
        amount = state.getDouble(keyAmount);
        final String amountStr = state.getString(keyAmountView);
        if (amountStr != null) {
            amountField.setText(amountStr);
        }

        final Account source = state.getParcelable(keySource);
        if (source != null) {
            // Posted so it runs after onCreateView's selection from the arguments, letting the
            // user's last choice win.
            sourceSpinner.postDelayed(() -> restoreSource(source), 50);
        }

        final Account target = state.getParcelable(keyTarget);
        if (target != null) {
            targetSpinner.postDelayed(() -> restoreTarget(target), 50);
        }
    }

    /**
     * Callback about transfer complete
     */
    interface TransferListener {
        void onTransferSuccess(double amount, Account target);
    }

}
