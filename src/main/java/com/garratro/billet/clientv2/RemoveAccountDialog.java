/*
 * Deletes the user's account in two steps inside a dialog. The continue button first calls
 * deleteUser to request a verification code. On success it expands the code field, sets smsSent
 * and rebinds itself to the verify handler. Verifying sends the six-character code to
 * deleteUserAccount, and success dismisses the dialog and notifies the OnAccountRemovedListener
 * host. smsSent and the entered code are saved across recreation, and onViewStateRestored uses
 * them to restore the expanded state and the button binding.
 */
package com.garratro.billet.clientv2;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.core.SecurePrefs;
import app.util.AppUtils;

import com.garratro.billet.commonlib.control.CommonButtonLight;
import com.garratro.billet.commonlib.control.CommonButtonLightAccent;
import com.garratro.billet.commonlib.control.CommonText;
import com.garratro.billet.commonlib.control.ExpandableLinearLayout;
import com.garratro.billet.commonlib.control.MessageBar;
import com.garratro.billet.commonlib.transport.retrofit.RequestException;
import com.garratro.billet.commonlib.transport.retrofit.TransportApiClient;

import enr.transit.maf.R;

public class RemoveAccountDialog extends androidx.appcompat.app.AppCompatDialogFragment {
    private OnAccountRemovedListener listener;

    private MessageBar messageBar;
    private ExpandableLinearLayout codeContainer;
    private CommonText codeText;

    private CommonButtonLightAccent cancelButton;
    private CommonButtonLight continueButton;

    /**
     * Records that the code request has succeeded; it decides whether the code field is shown and
     * which handler the continue button uses after recreation.
     */
    private boolean smsSent = false;

    public interface OnAccountRemovedListener {
        void onAccountRemoved();
    }

    private final View.OnClickListener verifyClickListener = v -> onVerifyClicked(v);
    private final View.OnClickListener resendClickListener = v -> onResendClicked(v);

    private void onVerifyResult(Void result, RequestException exception) {
        if (getContext() == null) {
            return;
        }

        setButtonsEnabled(true);

        if (exception != null) {
            // Sub-code 4 is reported as an invalid verification code; every other failure gets the
            // neutral server error.
            if (exception.subCode == 4) {
                showErrorResource(R.string.err_invalid_verification_code);
            } else {
                showErrorResource(R.string.err_server_neutral);
            }
            setButtonsEnabled(true);
        } else {
            dismiss();

            if (listener != null) {
                listener.onAccountRemoved();
            }
        }
    }

    private void onVerifyClicked(View v) {
        if (getContext() == null) {
            return;
        }

        // Any code whose length is not exactly 6 is only marked in error color, with no request
        // and no message.
        if (codeText.getText().length() != 6) {
            codeText.applyErrorColors();
            return;
        }

        TransportApiClient.ResultCallback<Void> callback = (result, exception) -> onVerifyResult(result, exception);

        setButtonsEnabled(false);
        TransportApiClient.getInstance().deleteUserAccount(codeText.getText(), callback);
    }

    private void onResendResult(Void result, RequestException exception) {
        if (getContext() == null) {
            return;
        }

        setButtonsEnabled(true);

        if (exception != null) {
            showErrorResource(R.string.err_server_neutral);
        } else {
            // After the code request succeeds, later taps on continue verify the code instead of
            // requesting a new one.
            codeContainer.expand();
            smsSent = true;
            continueButton.setOnClickListener(verifyClickListener);
        }
    }

    private void onCancelClicked(View v) {
        dismiss();
    }

    public static RemoveAccountDialog newInstance() {
        Bundle args = new Bundle();

        RemoveAccountDialog dialog = new RemoveAccountDialog();
        dialog.setArguments(args);
        return dialog;
    }

    /**
     * Disabling puts the continue button into its loading state instead of plainly disabling it;
     * enabling restores both buttons.
     */
    private void setButtonsEnabled(boolean isEnabled) {
        cancelButton.setEnabled(isEnabled);
        if (isEnabled) {
            continueButton.setEnabled(true);
        } else {
            continueButton.showLoading();
        }
    }

    /**
     * Unlike ProfileDialog, the message is set directly with no inset-based positioning.
     */
    private void showErrorResource(int textId) {
        if (messageBar != null) {
            messageBar.setText(textId);
        }
    }

    private void onResendClicked(View v) {
        TransportApiClient.ResultCallback<Void> callback = (result, exception) -> onResendResult(result, exception);

        setButtonsEnabled(false);
        TransportApiClient.getInstance().deleteUser(callback);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The listener comes from the Activity first, then from the parent fragment; any other
        // host causes a RuntimeException.
        if (context instanceof OnAccountRemovedListener) {
            listener = (OnAccountRemovedListener) context;
        } else if (getParentFragment() instanceof OnAccountRemovedListener) {
            listener = (OnAccountRemovedListener) getParentFragment();
        } else {
            throw new RuntimeException(getClass().getSimpleName() + " can be attached only to " + OnAccountRemovedListener.class.getSimpleName()  + " implementation.");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();

        setStyle(STYLE_NO_TITLE, R.style.MainDialog);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_remove_account, null);

        messageBar = view.findViewById(R.id.common_msg_error);

        codeContainer = view.findViewById(R.id.d_remove_account_container_code);
        codeText = view.findViewById(R.id.d_remove_account_code);
        // When the secure preference holds "1", the code field uses the email-code label instead
        // of the default one.
        if ("1".equals(SecurePrefs.getStringPref("numberUseAlpha"))) {
            codeText.setLabel(R.string.d_remove_account_label_code_email);
        }

        cancelButton = view.findViewById(R.id.d_remove_account_btn_cancel);
        cancelButton.setOnClickListener(v -> onCancelClicked(v));

        continueButton = view.findViewById(R.id.d_remove_account_btn_continue);
        // Initially continue requests a code; onResendResult or onViewStateRestored switch it to
        // verification.
        continueButton.setOnClickListener(resendClickListener);

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only the digits of the entered code are saved.
        outState.putString("keyCode", AppUtils.extractDigits(codeText.getText()));
        outState.putBoolean("keySms", smsSent);
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);

        if (savedInstanceState != null) {
            codeText.setText(savedInstanceState.getString("keyCode"));
            smsSent = savedInstanceState.getBoolean("keySms");
        }

        // Sets the container height directly to 0 or WRAP_CONTENT rather than calling expand, so a
        // restored dialog shows the code field at once.
        codeContainer.getLayoutParams().height = smsSent ? ViewGroup.LayoutParams.WRAP_CONTENT : 0;
        codeContainer.requestLayout();

        if (smsSent) {
            continueButton.setOnClickListener(verifyClickListener);
        }
    }

    @Override
    public String toString() {
        return this.getClass().getSimpleName();
    }
}
