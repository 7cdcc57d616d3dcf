/*
 * Shows a titleless choice dialog with a header, a message, a switch and a row of buttons, and
 * reports the choice to a listener. newInstance stores every setting in the arguments bundle,
 * which onCreate reads back into fields, so the settings survive fragment recreation. onAttach
 * picks the listener, and onCreateView builds one button per label, tagged with its index. A
 * button press reports that index and the switch state. Any other dismissal reports
 * onDismissWithoutChoice, and the answered flag keeps the two reports apart.
 */
package com.garratro.billet.commonlib;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatDialogFragment;

import app.ui.binding2.DialogHeaderSwitchBinding;
import app.util.AppUtils;

import com.garratro.billet.commonlib.control.CommonButtonLight;
import com.garratro.billet.commonlib.control.CommonButtonLightAccent;
import com.garratro.billet.commonlib.control.SwitchAccent;

public class ChoiceDialogFragment extends AppCompatDialogFragment {

    /**
     * Set in onAttach and cleared in onDetach, so it is null outside that window.
     */
    private ChoiceDialogListener listener;

    /**
     * Passed back in every callback so one listener can tell several dialogs apart.
     */
    private int dialogId;
    private String header;
    private String message;
    private String checkBoxText;
    private boolean checked;
    private String[] buttons;
    private int defaultIndex;

    private SwitchAccent checkBox;

    /**
     * Set before dismiss() in onButtonClick, so the onDismiss that follows skips the no-choice
     * callback.
     */
    private boolean answered = false;

    private final View.OnClickListener buttonClickListener = v -> onButtonClick(v);

    /**
     * The tag is the button's index in buttons, so the listener gets the position of the pressed
     * label. With no listener, nothing happens and the dialog stays open.
     */
    private void onButtonClick(View v) {
        if (listener != null) {
            answered = true;
            Integer tag = (Integer) v.getTag();
            listener.onButtonSelected(this.dialogId, tag, checkBox.isChecked());
            dismiss();
        }
    }

    /**
     * The keys written here must match the ones onCreate reads, or the fields keep their defaults
     * (0, null, false).
     */
    public static ChoiceDialogFragment newInstance(int dialogId, String header, String message, String checkBoxText, boolean checked, String[] buttons, int defaultIndex) {
        Bundle arguments = new Bundle();
        arguments.putInt("argDialogId", dialogId);
        arguments.putString("argHeader", header);
        arguments.putString("argMessage", message);
        arguments.putString("argCheckbox", checkBoxText);
        arguments.putBoolean("argChecked", checked);
        arguments.putStringArray("argButtons", buttons);
        arguments.putInt("argDefaultIndex", defaultIndex);

        ChoiceDialogFragment fragment = new ChoiceDialogFragment();
        fragment.setArguments(arguments);

        return fragment;
    }

    /**
     * An activity that implements the listener wins over a parent fragment that does. If neither
     * implements it, attaching fails with an exception.
     */
    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        if (context instanceof ChoiceDialogListener) {
            listener = (ChoiceDialogListener) context;
        } else if (getParentFragment() instanceof ChoiceDialogListener) {
            listener = (ChoiceDialogListener) getParentFragment();
        } else {
            throw new RuntimeException(getClass().getSimpleName() + " can be attached only to " + ChoiceDialogListener.class.getSimpleName() + " implementation.");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The style is set here, before the view and dialog are created, so it applies to them.
        setStyle(STYLE_NO_TITLE, StyleIds.secondStyleId);

        if (getArguments() != null) {
            dialogId = getArguments().getInt("argDialogId");
            header = getArguments().getString("argHeader");
            message = getArguments().getString("argMessage");
            checkBoxText = getArguments().getString("argCheckbox");
            checked = getArguments().getBoolean("argChecked");
            buttons = getArguments().getStringArray("argButtons");
            defaultIndex = getArguments().getInt("argDefaultIndex");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Eight density-independent pixels converted to pixels, used as the inner gap next to each
        // button.
        final int buttonMargin = AppUtils.dpToPx(App.getContext(), 8);
        final int buttonTextSize = AppUtils.spToPx(App.getContext(), 14);

        final DialogHeaderSwitchBinding binding = DialogHeaderSwitchBinding.inflate(inflater);

        binding.header.setText(header);
        binding.message.setText(message);

        checkBox = binding.accentSwitch;
        checkBox.setText(checkBoxText);
        checkBox.setChecked(checked);

        final ViewGroup footer = binding.footer;

        // Children go into the footer as button, spacer, button, and so on. Spacers use width 0
        // and weight 1, so the free width is split evenly between them. With three labels, two
        // spacers take half the leftover width each.
        for (int i = 0; i < buttons.length; i++) {
            final LinearLayout.LayoutParams buttonLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

            // Outer edges get no margin. The first button has only a right margin, the last only a
            // left one, and middle buttons both. A single button takes the first branch.
            if (i == 0) {
                buttonLayoutParams.setMargins(0, 0, buttonMargin, 0);
            } else if (i == buttons.length -1) {
                buttonLayoutParams.setMargins(buttonMargin, 0, 0, 0);
            } else {
                buttonLayoutParams.setMargins(buttonMargin, 0, buttonMargin, 0);
            }

            FrameLayout button;
            // Only the default index gets the plain light button, and all others get the accent
            // variant. A defaultIndex outside the array gives every button the accent style.
            if (i == defaultIndex) {
                final CommonButtonLight buttonLight = new CommonButtonLight(getContext());
                buttonLight.setLayoutParams(buttonLayoutParams);
                buttonLight.setTag(i);
                buttonLight.setText(buttons[i]);
                buttonLight.setTextSize(buttonTextSize);
                buttonLight.setOnClickListener(buttonClickListener);

                button = buttonLight;
            } else {
                final CommonButtonLightAccent buttonLightAccent = new CommonButtonLightAccent(getContext());
                buttonLightAccent.setLayoutParams(buttonLayoutParams);
                buttonLightAccent.setTag(i);
                buttonLightAccent.setText(buttons[i]);
                buttonLightAccent.setTextSize(buttonTextSize);
                buttonLightAccent.setOnClickListener(buttonClickListener);

                button = buttonLightAccent;
            }

            footer.addView(button);

            // No spacer follows the last button, so spacers appear only between buttons.
            if (i < buttons.length -1) {
                final LinearLayout.LayoutParams separatorLayoutParams = new LinearLayout.LayoutParams(0, 1);
                separatorLayoutParams.weight = 1.0f;

                View separator = new View(getContext());
                separator.setLayoutParams(separatorLayoutParams);
                footer.addView(separator);
            }
        }

        return binding.getRoot();
    }

    /**
     * Dropping the reference keeps the detached fragment from holding the activity or parent
     * fragment.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
        // Reports only when no button was pressed, such as when the dialog is cancelled, and not
        // when the activity is recreated, which restores the dialog. The switch state is still
        // passed on.
        if (!answered && !requireActivity().isChangingConfigurations()) {
            listener.onDismissWithoutChoice(dialogId, checkBox.isChecked());
        }
    }

    /**
     * Implemented by the hosting activity or parent fragment. In both callbacks, checked is the
     * switch state at that moment, not the initial value.
     */
    public interface ChoiceDialogListener {
        void onButtonSelected(int dialogId, int buttonPosition, boolean checked);
        void onDismissWithoutChoice(int dialogId, boolean checked);
    }
}
