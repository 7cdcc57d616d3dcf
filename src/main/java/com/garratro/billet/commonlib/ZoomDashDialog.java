/*
 * Asks the user for a decimal amount and reports it to a DecimalInputListener as a double.
 * newInstance stores the code, texts, default amount and mandatory flag in the arguments bundle,
 * and onCreate copies them into fields. onCreateView fills the layout and shows the default only
 * when it is non-zero. Confirming parses the text and lets the listener's validateAmount veto it
 * with an error message; on success the dialog is dismissed and onAmountConfirmed is called. Skip
 * calls onSkipped and is hidden when input is mandatory, while Cancel only dismisses.
 */
package com.garratro.billet.commonlib;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatDialogFragment;

import com.garratro.billet.commonlib.control.CommonButtonLight;
import com.garratro.billet.commonlib.control.CommonButtonLightAccent;
import com.garratro.billet.commonlib.control.CommonText;
import com.garratro.billet.commonlib.control.MessageBar;

public class ZoomDashDialog extends AppCompatDialogFragment {

    public interface DecimalInputListener {
        void onAmountConfirmed(int id, double amount);
        void onSkipped(int id);
        /**
         * Returns an error message to display, or null or empty text when the amount is
         * acceptable.
         */
        String validateAmount(int id, double amount);
    }

    private static final String ARG_CODE = "argCode";
    private static final String ARG_TITLE = "argTitle";
    private static final String ARG_MESSAGE = "argMessage";
    private static final String ARG_LABEL = "argLabel";
    private static final String ARG_DEF = "argDefault";
    private static final String ARG_MANDATORY = "argMandatory";
    private int code;
    private String title;
    private String message;
    private String label;
    private double defaultValue;
    private boolean mandatory;
    private MessageBar messageBar;
    private CommonText input;
    private DecimalInputListener listener;

    public static ZoomDashDialog newInstance(int code, String title,
                                             String message, String label, double defaultValue, boolean mandatory) {
        Bundle args = new Bundle();
        args.putInt(ARG_CODE, code);
        args.putString(ARG_TITLE, title);
        args.putString(ARG_MESSAGE, message);
        args.putString(ARG_LABEL, label);
        args.putDouble(ARG_DEF, defaultValue);
        args.putBoolean(ARG_MANDATORY, mandatory);
        ZoomDashDialog fragment = new ZoomDashDialog();
        fragment.setArguments(args);
        return fragment;
    }

    public ZoomDashDialog() {
    }

    /**
     * The null guard is needed because messageBar is only set once onCreateView has run.
     */
    private void showError(String message) {
        if (messageBar != null) {
            messageBar.setText(message);
        }
    }

    private void onConfirmClicked(View view) {
        // A click does nothing when there is no listener, such as after onDetach cleared it, or
        // when the input view does not exist yet.
        if (listener != null && input != null) {
            if (!mandatory || !TextUtils.isEmpty(input.getText())) {
                double value;
                try {
                    // Double.parseDouble takes a dot as the decimal separator: "12.5" gives 12.5,
                    // but "12,5", letters or empty text throw. Empty non-mandatory input therefore
                    // shows the invalidNumber message.
                    value = Double.parseDouble(input.getText());
                } catch (NumberFormatException e) {
                    input.clearFocus();
                    input.applyErrorColors();
                    showError(getString(StringIds.invalidNumber));
                    return;
                }
                String error = listener.validateAmount(code, value);
                if (TextUtils.isEmpty(error)) {
                    // Dismissal happens before onAmountConfirmed is called, the same order as in
                    // skip.
                    dismiss();
                    listener.onAmountConfirmed(code, value);
                } else {
                    input.clearFocus();
                    input.applyErrorColors();
                    showError(error);
                }
            } else {
                // Mandatory and empty: only the error colors are applied, with no message and no
                // listener call.
                input.clearFocus();
                input.applyErrorColors();
            }
        }
    }

    private void onSkipClicked(View view) {

        dismiss();
        listener.onSkipped(code);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host context wins over the parent fragment as the listener; if neither implements
        // it, attaching throws.
        if (context instanceof DecimalInputListener) {
            listener = (DecimalInputListener) context;
        } else if (getParentFragment() instanceof DecimalInputListener) {
            listener = (DecimalInputListener) getParentFragment();
        } else {
            throw new RuntimeException(getClass().getSimpleName() + " can be attached only to "
                    + DecimalInputListener.class.getSimpleName() + " implementation.");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(AppCompatDialogFragment.STYLE_NO_TITLE, StyleIds.secondStyleId);
        if (getArguments() != null) {
            code = getArguments().getInt(ARG_CODE);
            title = getArguments().getString(ARG_TITLE);
            message = getArguments().getString(ARG_MESSAGE);
            label = getArguments().getString(ARG_LABEL);
            // getDouble gives 0.0 when the key is absent, which onCreateView treats as no default.
            defaultValue = getArguments().getDouble(ARG_DEF);
            mandatory = getArguments().getBoolean(ARG_MANDATORY);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(LayoutIds.decimalInputDialog, null);
        TextView tvTitle = view.findViewById(ResourceIds.decimalDialogTitle);
        tvTitle.setText(title);
        messageBar = view.findViewById(ResourceIds.messageBar);
        TextView tvMessage = view.findViewById(ResourceIds.decimalDialogMessage);
        tvMessage.setText(message);
        input = view.findViewById(ResourceIds.decimalDialogInput);
        input.setLabel(label);
        // A default of exactly 0.0 leaves the field empty, so zero is never pre-filled.
        if (defaultValue != 0.0d) {
            // whole numbers are shown without a fractional part
            if (Math.abs(defaultValue - (double) Math.round(defaultValue)) < 0.0001d) {
                input.setText("" + Math.round(defaultValue));
            } else {
                input.setText("" + defaultValue);
            }
        }
        CommonButtonLight btnConfirm = view.findViewById(ResourceIds.decimalDialogConfirm);
        btnConfirm.setOnClickListener(this::onConfirmClicked);
        CommonButtonLightAccent btnSkip = view.findViewById(ResourceIds.decimalDialogSkip);
        // Mandatory input offers no skip: the button is hidden and gets no listener.
        if (mandatory) {
            btnSkip.setVisibility(View.GONE);
        } else {
            btnSkip.setOnClickListener(this::onSkipClicked);
        }
        CommonButtonLightAccent btnCancel = view.findViewById(ResourceIds.decimalDialogCancel);
        // Cancel closes the dialog without any listener callback.
        btnCancel.setOnClickListener((v) -> {
            dismiss();
        });

        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // With the listener cleared, later confirm clicks do nothing because of the guard in
        // onConfirmClicked.
        listener = null;
    }

    @NonNull
    @Override
    public String toString() {
        return getClass().getSimpleName();
    }
}
