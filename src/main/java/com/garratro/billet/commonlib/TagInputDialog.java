/*
 * Asks the user for one line of input tied to an NFC tag and reports the outcome to a
 * TagInputListener. newInstance puts the dialog id, tag, texts, input type and mandatory flag into
 * the arguments bundle. onCreate copies them into fields, and onCreateView applies them to the
 * inflated layout. On confirm, mandatory input is first checked for emptiness and the text then
 * goes to the listener's validateInput; only an empty error result dismisses the dialog and calls
 * onConfirmed. Skip reports onSkipped and is hidden for mandatory input, while Cancel only
 * dismisses.
 */
package com.garratro.billet.commonlib;

import android.content.Context;
import android.os.Bundle;
import android.text.InputType;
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
import com.garratro.billet.commonlib.data.dto.NfcTag;

public class TagInputDialog extends AppCompatDialogFragment {

    /**
     * validateInput returns an error message for the user, or null or empty text when the value is
     * accepted.
     */
    public interface TagInputListener {
        void onConfirmed(int id, NfcTag tag, String result);
        void onSkipped(int id, NfcTag tag);
        String validateInput(int id, String value);
    }

    private static final String ARG_ID = "argId";
    private static final String ARG_TAG = "argTag";
    private static final String ARG_TITLE = "argTitle";
    private static final String ARG_MESSAGE = "argMessage";
    private static final String ARG_LABEL = "argLabel";
    private static final String ARG_DEF = "argDefault";
    private static final String ARG_TYPE = "argInputType";
    private static final String ARG_MANDATORY = "argMandatory";
    private int code;
    private NfcTag tag;
    private String title;
    private String message;
    private String label;
    private String defaultValue;
    private int inputType;
    private boolean mandatory;
    private MessageBar messageBar;
    private CommonText input;
    private TagInputListener listener;

    public static TagInputDialog newInstance(int dialogId, NfcTag tag, String title, String message,
                                             String label, String defaultValue, int inputType, boolean mandatory) {

        Bundle args = new Bundle();
        args.putInt(ARG_ID, dialogId);
        args.putParcelable(ARG_TAG, tag);
        args.putString(ARG_TITLE, title);
        args.putString(ARG_MESSAGE, message);
        args.putString(ARG_LABEL, label);
        args.putString(ARG_DEF, defaultValue);
        args.putInt(ARG_TYPE, inputType);
        args.putBoolean(ARG_MANDATORY, mandatory);
        TagInputDialog fragment = new TagInputDialog();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Shortcut that fixes the input type to plain text.
     */
    public static TagInputDialog newTextInstance(int dialogId, NfcTag tag, String title, String message,
                                                 String label, String defaultValue, boolean mandatory) {

        return newInstance(dialogId, tag, title, message, label, defaultValue, InputType.TYPE_CLASS_TEXT, mandatory);
    }

    public TagInputDialog() {
    }

    private void onConfirmClicked(View view) {
        // Empty mandatory input is marked as an error without calling the listener or showing a
        // message; empty non-mandatory text still goes to validateInput.
        if (mandatory && TextUtils.isEmpty(input.getText())) {
            input.clearFocus();
            input.applyErrorColors();
        } else {
            String result = listener.validateInput(code, input.getText());
            // TextUtils.isEmpty treats null and "" alike, so either return from validateInput
            // counts as valid.
            if (TextUtils.isEmpty(result)) {
                // The dialog is dismissed before onConfirmed runs; skipping keeps the same order.
                dismiss();
                listener.onConfirmed(code, tag, input.getText());
            } else {
                input.clearFocus();
                input.applyErrorColors();
                // The listener's error text appears in the message bar, and the dialog stays open
                // for another try.
                messageBar.setText(result);
            }
        }
    }

    private void onSkipClicked(View view) {
        dismiss();
        listener.onSkipped(code, tag);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host context is preferred over the parent fragment as the listener; if neither
        // implements it, attaching throws.
        if (context instanceof TagInputListener) {
            listener = (TagInputListener) context;
        } else if (getParentFragment() instanceof TagInputListener) {
            listener = (TagInputListener) getParentFragment();
        } else {
            throw new RuntimeException(getClass().getSimpleName() + " can be attached only to "
                    + TagInputListener.class.getSimpleName() + " implementation.");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            code = getArguments().getInt(ARG_ID);
            tag = getArguments().getParcelable(ARG_TAG);
            title = getArguments().getString(ARG_TITLE);
            message = getArguments().getString(ARG_MESSAGE);
            label = getArguments().getString(ARG_LABEL);
            defaultValue = getArguments().getString(ARG_DEF);
            // A missing input type falls back to plain text, while other missing keys give 0,
            // false or null.
            inputType = getArguments().getInt(ARG_TYPE, InputType.TYPE_CLASS_TEXT);
            mandatory = getArguments().getBoolean(ARG_MANDATORY);
        }

        setStyle(AppCompatDialogFragment.STYLE_NO_TITLE, StyleIds.secondStyleId);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(LayoutIds.textInputDialog, null);

        messageBar = view.findViewById(ResourceIds.messageBar);

        TextView tvTitle = view.findViewById(ResourceIds.textDialogTitle);
        tvTitle.setText(title);
        TextView tvMessage = view.findViewById(ResourceIds.textDialogMessage);
        tvMessage.setText(message);
        input = view.findViewById(ResourceIds.textDialogInput);
        input.setLabel(label);
        input.setText(defaultValue);
        input.setInputType(inputType);

        CommonButtonLight btnConfirm = view.findViewById(ResourceIds.textDialogConfirm);
        btnConfirm.setOnClickListener(this::onConfirmClicked);
        CommonButtonLightAccent btnSkip = view.findViewById(ResourceIds.textDialogSkip);
        // Mandatory input has no skip path: the button is removed from the layout and gets no
        // listener.
        if (mandatory) {
            btnSkip.setVisibility(View.GONE);
        } else {
            btnSkip.setOnClickListener(this::onSkipClicked);
        }

        CommonButtonLightAccent btnCancel = view.findViewById(ResourceIds.textDialogCancel);
        // Cancel closes the dialog without telling the listener, unlike skip.
        btnCancel.setOnClickListener((v) -> {
            dismiss();
        });

        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // The listener is released here and set again by the next onAttach.
        listener = null;
    }

    @NonNull
    @Override
    public String toString() {
        return getClass().getSimpleName();
    }
}
