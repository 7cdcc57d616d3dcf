/*
 * A bottom sheet where the user picks how to pay (a stored card, a system account or a new card
 * typed in), runs a registration step on Save and then hands the tag id back to its host. The tag
 * id and banner text travel in the argument bundle from newInstance to onCreate, and the banner
 * becomes the title. onAttach requires the hosting activity or parent fragment to implement
 * AddCardCallback. Views are cached in onCreateView and wired in onViewCreated, so the listeners
 * built in the constructor only fire once the view exists. Checking a radio button shows one of
 * three panels, and only the new-card panel has its fields validated before registration starts.
 */
package com.garratro.billet.clientv2.events;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.Lifecycle;

import app.query.NfcTagQueries;
import binding.AddCardBinding;
import app.util.AppUtils;

import com.garratro.billet.clientv2.control.SpinnerAccount;
import com.garratro.billet.clientv2.control.SpinnerNfcTag;
import com.garratro.billet.commonlib.App;
import com.garratro.billet.commonlib.control.CommonButtonLight;
import com.garratro.billet.commonlib.control.CommonMaskedNumber;
import com.garratro.billet.commonlib.control.CommonText;
import com.garratro.billet.commonlib.control.MessageBar;
import com.garratro.billet.commonlib.data.Response3DsRegister;
import com.garratro.billet.commonlib.data.dto.Account;
import com.garratro.billet.commonlib.transport.retrofit.RequestException;
import com.garratro.billet.commonlib.transport.retrofit.TransportApiClient;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import enr.transit.maf.R;

public class AddCardDialog extends BottomSheetDialogFragment {
    
    /**
     * Reported to the host with the tag id given at creation, and only once registration has
     * returned while the dialog is still started.
     */
    public interface AddCardCallback {
        void onCardAdded(double tagId);
    }
    
    /**
     * Built once in the constructor as method references, and attached to the views in
     * onViewCreated.
     */
    private final View.OnClickListener clickListener;
    private final CompoundButton.OnCheckedChangeListener checkedListener;

    private AddCardCallback listener;

    /**
     * Read from the arguments in onCreate and passed back unchanged through onCardAdded; it stays
     * 0 when no arguments were set.
     */
    private double tagId;
    private String banner;

    private MessageBar messageBar;
    private TextView titleView;
    private CommonButtonLight saveButton;
    private RadioButton storedCardRadio;
    private RadioButton newCardRadio;
    private RadioButton accountRadio;

    private SpinnerAccount accountSpinner;
    private SpinnerNfcTag storedCardSpinner;
    
    private LinearLayout newCardLayout;
    private CommonMaskedNumber panInput;
    private CommonMaskedNumber expiryInput;
    private CommonMaskedNumber cvcInput;
    private CommonText holderInput;
    
    public AddCardDialog() {
        clickListener = this::onSaveClick;
        checkedListener = this::onPaymentMethodChanged;
    }

    /**
     * Puts the save button into its loading state, then hands onRegistered to invokeRegistration
     * after a delay on the main thread.
     */
    private void startRegistration() {
        final TransportApiClient.ResultCallback<Response3DsRegister> callback = this::onRegistered;
        saveButton.showLoading();

        // The 2000 ms delay means the answer can arrive after the user has closed the dialog,
        // which is why onRegistered checks the lifecycle first.
        AppUtils.postToMainDelayed(() -> invokeRegistration(callback), 2000);
    }
    // Registration is simulated: the callback is answered with no result
    private static void invokeRegistration(TransportApiClient.ResultCallback callback) {
        callback.onResult(null, null);
    }
    /**
     * Ignores both the response and the exception. It acts only while the fragment is at least
     * STARTED and still attached (getContext non-null), because the delayed call may land after
     * dismissal. It dismisses before notifying the listener, so the host sees the dialog already
     * closing.
     */
    private void onRegistered(Response3DsRegister response, RequestException ex) {
        final boolean appearValid = getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.STARTED);
        if(appearValid && getContext() != null) {
            saveButton.setEnabled(true);
            dismiss();
            listener.onCardAdded(tagId);
        }
    }

    /**
     * The stored-card and account choices go straight to registration. For a new card the fields
     * are checked in order (PAN, expiry, CVC, holder), and the first failure shows its message,
     * focuses and tints that field, and returns without registering.
     */
    private void onSaveClick(View v) {
        if(newCardRadio.isChecked()) {
            
            // Rejects a PAN shorter than 16 characters or one that AppUtils.isValidCardNumber
            // refuses.
            if(panInput.getText().length() < 16 || !AppUtils.isValidCardNumber(panInput.getText())) {
                showError(R.string.ac_addcard_err_pan);
                panInput.focusEditText();
                panInput.applyErrorColors();
                return;
            }
            if(!AppUtils.isValidCardNumber(panInput.getText())) {
                showError(R.string.err_saving_card_invalid_pan);
                panInput.focusEditText();
                panInput.applyErrorColors();
                return;
            }
            // Expiry is read as MMYY: month 01-12, not before the current month. For example,
            // "1321" fails on the month.
            if(expiryInput.getText().length() < 4) {
                showError(R.string.err_saving_card_invalid_expiry);
                expiryInput.focusEditText();
                expiryInput.applyErrorColors();
                return;
            } else {
                try {
                    // The first two characters are the month and the next two the year. For
                    // example "0727" gives month 7 and year 27, which is checked as
                    // isCardExpired(2027, 7). Non-digits make parseInt throw into the same catch.
                    final String monthStr = expiryInput.getText().substring(0, 2);
                    final int month = Integer.parseInt(monthStr);
                    if(month < 1 || month > 12) {
                        // A month out of range is thrown as NumberFormatException, so every expiry
                        // failure goes through the one catch block below.
                        throw new NumberFormatException();
                    }
                    final String yearStr = expiryInput.getText().substring(2, 4);
                    final int year = Integer.parseInt(yearStr);
                    if(AppUtils.isCardExpired(2000 + year, month)) {
                        throw new NumberFormatException();
                    }
                } catch (NumberFormatException ex) {
                    showError(R.string.err_saving_card_invalid_expiry);
                    expiryInput.focusEditText();
                    expiryInput.applyErrorColors();
                    return;
                }
            }
            // The CVC needs at least 3 characters, and the holder name at least 4.
            if(cvcInput.getText().length() < 3) {
                showError(R.string.ac_addcard_err_cvc);
                cvcInput.focusEditText();
                cvcInput.applyErrorColors();
                return;
            }
            if(holderInput.getText().length() < 4) {
                showError(R.string.ac_addcard_err_holder);
                holderInput.focusEditText();
                holderInput.applyErrorColors();
                return;
            }
        }
        startRegistration();
    }

    /**
     * Ignores the unchecked event and reacts only to the button that became checked. It shows one
     * panel and sets the other two to INVISIBLE, so they keep their space in the layout and the
     * sheet does not change height.
     */
    private void onPaymentMethodChanged(CompoundButton btn, boolean isChecked) {
        if (!isChecked) return;
        if (btn.getId() == storedCardRadio.getId()) {
            AppUtils.animateVisibility(accountSpinner, View.INVISIBLE);
            AppUtils.animateVisibility(newCardLayout, View.INVISIBLE);
            AppUtils.animateVisibility(storedCardSpinner, View.VISIBLE);
        } else if (btn.getId() == newCardRadio.getId()) {
            AppUtils.animateVisibility(accountSpinner, View.INVISIBLE);
            AppUtils.animateVisibility(newCardLayout, View.VISIBLE);
            AppUtils.animateVisibility(storedCardSpinner, View.INVISIBLE);
        } else if (btn.getId() == accountRadio.getId()) {
            AppUtils.animateVisibility(accountSpinner, View.VISIBLE);
            AppUtils.animateVisibility(newCardLayout, View.INVISIBLE);
            AppUtils.animateVisibility(storedCardSpinner, View.INVISIBLE);
        }
    }

    /**
     * IME "next" handler for the PAN. A valid number moves focus to expiry. An invalid one only
     * tints the field, so focus stays put.
     */
    private void validatePan() {
        if(panInput.getText().length() < 16 || !AppUtils.isValidCardNumber(panInput.getText())) {
            panInput.applyErrorColors();
            return;
        }
        panInput.clearFocus();
        expiryInput.focusEditText();
    }
    /**
     * Fired when the field reports its text entered. It moves on to expiry with no validity check.
     */
    private void onPanEntered(String text) {
        panInput.clearFocus();
        expiryInput.focusEditText();
    }
    /**
     * IME "next" handler for expiry. It checks only the length (4), not the month or year rules
     * applied on Save.
     */
    private void validateExpiry() {
        if(expiryInput.getText().length() < 4) {
            expiryInput.applyErrorColors();
            return;
        }
        expiryInput.clearFocus();
        cvcInput.focusEditText();
    }
    private void onExpiryEntered(String text) {
        expiryInput.clearFocus();
        cvcInput.focusEditText();
    }
    /**
     * IME "next" handler for the CVC: with at least 3 characters it moves focus to the holder
     * field, otherwise it tints the CVC.
     */
    private void validateCvc() {
        if(cvcInput.getText().length() < 3) {
            cvcInput.applyErrorColors();
            return;
        }
        cvcInput.clearFocus();
        holderInput.focusEditText();
    }
    private void onCvcEntered(String text) {
        cvcInput.clearFocus();
        holderInput.focusEditText();
    }
    /**
     * Last step of the focus chain: a valid holder name clears focus and hides the keyboard
     * instead of moving on.
     */
    private void validateHolder() {
        if(holderInput.getText().length() < 4) {
            holderInput.applyErrorColors();
            return;
        }
        holderInput.clearFocus();
        AppUtils.hideKeyboard(holderInput);
    }
    
    /**
     * The keys "argTagId" and "argBanner" must match the ones read in onCreate. Because the values
     * sit in the arguments bundle, they survive the fragment being recreated.
     */
    public static AddCardDialog newInstance(double tagId, String banner) {
        Bundle args = new Bundle();
        args.putDouble("argTagId", tagId);
        args.putString("argBanner", banner);
        AddCardDialog fragment = new AddCardDialog();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Does nothing before onCreateView has set messageBar.
     */
    private void showError(int messageId) {
        if(messageBar != null) {
            messageBar.setText(messageId);
        }
    }

    /**
     * Looks for the callback on the context first, then on the parent fragment. If neither
     * implements it, attaching throws, so the dialog cannot run without a host that receives the
     * result.
     */
    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);

        if(context instanceof AddCardCallback) {
            this.listener = (AddCardCallback) context;
        } else if(getParentFragment() instanceof AddCardCallback) {
            this.listener = (AddCardCallback) getParentFragment();
        } else {
            throw new RuntimeException(this.getClass().getSimpleName() + " can be attached only to "
                    + AddCardCallback.class.getSimpleName() + " implementation.");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(BottomSheetDialogFragment.STYLE_NO_TITLE, R.style.DialogStyleBpcBottom);
        if (getArguments() != null) {
            tagId = getArguments().getDouble("argTagId");
            banner = getArguments().getString("argBanner");
        }
    }
    
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Caches every view from the binding. Save, the listeners and the validators all use these
        // fields, so they must not run before this.
        final AddCardBinding binding = AddCardBinding.inflate(inflater);
        messageBar = binding.messageBar;
        titleView = binding.titleView;
        saveButton = binding.saveButton;
        storedCardRadio = binding.storedCardRadio;
        newCardRadio = binding.newCardRadio;
        accountRadio = binding.accountRadio;
        accountSpinner = binding.accountSpinner;
        storedCardSpinner = binding.storedCardSpinner;
        newCardLayout = binding.newCardLayout;
        panInput = binding.panInput;
        expiryInput = binding.expiryInput;
        cvcInput = binding.cvcInput;
        holderInput = binding.holderInput;
        return binding.getRoot();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Drops the reference to the host once detached.
        listener = null;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        titleView.setText(banner);
        saveButton.setOnClickListener(clickListener);

        storedCardRadio.setOnCheckedChangeListener(checkedListener);
        newCardRadio.setOnCheckedChangeListener(checkedListener);
        accountRadio.setOnCheckedChangeListener(checkedListener);

        // The account spinner lists every stored Account entity, and the stored-card spinner lists
        // the tags NfcTagQueries returns as enabled.
        accountSpinner.setItems(App.getBoxStore().boxFor(Account.class).getAll());
        accountSpinner.setLabel("Choose system account to pay from");

        storedCardSpinner.setItems(NfcTagQueries.getEnabledTags());
        storedCardSpinner.setLabel("Choose stored card to pay");

        //--- Composite fields
        panInput.setMask("#### #### #### ####", '#');
        // '#' marks a digit slot: 16 PAN digits in groups of four, expiry as "## / ##", and a
        // 3-digit CVC. Each field gets an IME "next" handler that validates before moving on, and
        // a text-entered listener that moves on without checking.
        panInput.setEditorAction(EditorInfo.IME_ACTION_NEXT, this::validatePan);
        panInput.setTextEnteredListener(this::onPanEntered);
        expiryInput.setMask("## / ##", '#');
        expiryInput.setEditorAction(EditorInfo.IME_ACTION_NEXT, this::validateExpiry);
        expiryInput.setTextEnteredListener(this::onExpiryEntered);
        cvcInput.setMask("###", '#');
        cvcInput.setEditorAction(EditorInfo.IME_ACTION_NEXT, this::validateCvc);
        cvcInput.setTextEnteredListener(this::onCvcEntered);
        holderInput.setEditorAction(EditorInfo.IME_ACTION_NEXT, this::validateHolder);
    }

    @NonNull
    @Override
    public String toString() {
        // Returns only the simple class name, "AddCardDialog".
        return this.getClass().getSimpleName();
    }

}
