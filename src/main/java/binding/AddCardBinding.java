/*
 * Turns the demo_dialog_add_card layout into one object that holds its thirteen child views as
 * typed fields, so callers look each one up only once. inflate() builds the view tree with no
 * parent and passes it to bind(). bind() searches for the ids one by one in a fixed order and
 * stops at the first one it cannot find. Each call to bind() returns a new instance over the root
 * it was given, and no state is shared between instances.
 */
package binding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.viewbinding.ViewBindings;

import com.garratro.billet.clientv2.control.SpinnerAccount;
import com.garratro.billet.clientv2.control.SpinnerNfcTag;
import com.garratro.billet.commonlib.control.CommonButtonLight;
import com.garratro.billet.commonlib.control.CommonMaskedNumber;
import com.garratro.billet.commonlib.control.CommonText;
import com.garratro.billet.commonlib.control.MessageBar;

import enr.transit.maf.R;

/**
 * Typed views of the card payment sheet (demo_dialog_add_card) of the event shop's AddCardDialog,
 * in the form of the app's other bindings: bind() throws when a view is missing.
 */
public final class AddCardBinding {
    /**
     * The root passed to bind() is not looked up by id, so unlike the child views it is never
     * checked for presence, only cast.
     */
    private final LinearLayout rootView;

    public final TextView titleView;

    /**
     * The bar is found under the shared common_msg_error id rather than one of the d_add_card ids,
     * so the layout must contain a view with exactly that id.
     */
    public final MessageBar messageBar;

    public final RadioButton storedCardRadio;

    public final RadioButton newCardRadio;

    public final RadioButton accountRadio;

    public final SpinnerNfcTag storedCardSpinner;

    public final SpinnerAccount accountSpinner;

    /**
     * The pan, expiry, cvc and holder inputs are searched from the root, not from this layout, so
     * they are bound whichever container holds them.
     */
    public final LinearLayout newCardLayout;

    public final CommonMaskedNumber panInput;

    public final CommonMaskedNumber expiryInput;

    public final CommonMaskedNumber cvcInput;

    public final CommonText holderInput;

    public final CommonButtonLight saveButton;

    /**
     * Only bind() calls this, and only after every lookup has returned non-null, so none of the
     * public fields is ever null.
     */
    private AddCardBinding(LinearLayout rootView, TextView titleView, MessageBar messageBar,
            RadioButton storedCardRadio, RadioButton newCardRadio, RadioButton accountRadio,
            SpinnerNfcTag storedCardSpinner, SpinnerAccount accountSpinner,
            LinearLayout newCardLayout, CommonMaskedNumber panInput,
            CommonMaskedNumber expiryInput, CommonMaskedNumber cvcInput, CommonText holderInput,
            CommonButtonLight saveButton) {
        this.rootView = rootView;
        this.titleView = titleView;
        this.messageBar = messageBar;
        this.storedCardRadio = storedCardRadio;
        this.newCardRadio = newCardRadio;
        this.accountRadio = accountRadio;
        this.storedCardSpinner = storedCardSpinner;
        this.accountSpinner = accountSpinner;
        this.newCardLayout = newCardLayout;
        this.panInput = panInput;
        this.expiryInput = expiryInput;
        this.cvcInput = cvcInput;
        this.holderInput = holderInput;
        this.saveButton = saveButton;
    }

    /**
     * Returns the same LinearLayout that was handed to bind(), not a copy.
     */
    public LinearLayout getRoot() {
        return rootView;
    }

    public static AddCardBinding inflate(LayoutInflater inflater) {
        // With a null parent and attachToRoot false, the inflated root gets no layout params from
        // a parent and is not attached anywhere; the caller does that.
        return bind(inflater.inflate(R.layout.demo_dialog_add_card, null, false));
    }

    public static AddCardBinding bind(View rootView) {
        // Declared outside the labeled block so that after a break it still holds the id whose
        // lookup failed, which the error message below reads.
        int id;
        // Each null lookup breaks out of this block, and the return inside runs only when all
        // thirteen lookups succeed. For example, if d_add_card_cvc is absent, the block exits with
        // id set to R.id.d_add_card_cvc, and the holder and save button are never searched.
        missingId: {
            id = R.id.d_add_card_title;
            TextView titleView = ViewBindings.findChildViewById(rootView, id);
            if (titleView == null) {
                break missingId;
            }
            id = R.id.common_msg_error;
            MessageBar messageBar = ViewBindings.findChildViewById(rootView, id);
            if (messageBar == null) {
                break missingId;
            }
            id = R.id.d_add_card_radio_stored;
            RadioButton storedCardRadio = ViewBindings.findChildViewById(rootView, id);
            if (storedCardRadio == null) {
                break missingId;
            }
            id = R.id.d_add_card_radio_new;
            RadioButton newCardRadio = ViewBindings.findChildViewById(rootView, id);
            if (newCardRadio == null) {
                break missingId;
            }
            id = R.id.d_add_card_radio_account;
            RadioButton accountRadio = ViewBindings.findChildViewById(rootView, id);
            if (accountRadio == null) {
                break missingId;
            }
            id = R.id.d_add_card_stored;
            SpinnerNfcTag storedCardSpinner = ViewBindings.findChildViewById(rootView, id);
            if (storedCardSpinner == null) {
                break missingId;
            }
            id = R.id.d_add_card_account;
            SpinnerAccount accountSpinner = ViewBindings.findChildViewById(rootView, id);
            if (accountSpinner == null) {
                break missingId;
            }
            id = R.id.d_add_card_new;
            LinearLayout newCardLayout = ViewBindings.findChildViewById(rootView, id);
            if (newCardLayout == null) {
                break missingId;
            }
            id = R.id.d_addcard_pan;
            CommonMaskedNumber panInput = ViewBindings.findChildViewById(rootView, id);
            if (panInput == null) {
                break missingId;
            }
            id = R.id.d_addcard_expiry;
            CommonMaskedNumber expiryInput = ViewBindings.findChildViewById(rootView, id);
            if (expiryInput == null) {
                break missingId;
            }
            id = R.id.d_add_card_cvc;
            CommonMaskedNumber cvcInput = ViewBindings.findChildViewById(rootView, id);
            if (cvcInput == null) {
                break missingId;
            }
            id = R.id.d_add_card_holder;
            CommonText holderInput = ViewBindings.findChildViewById(rootView, id);
            if (holderInput == null) {
                break missingId;
            }
            id = R.id.d_add_card_btn_save;
            CommonButtonLight saveButton = ViewBindings.findChildViewById(rootView, id);
            if (saveButton == null) {
                break missingId;
            }
            // The cast expects the layout root to be a LinearLayout; any other root type fails
            // here with ClassCastException instead of the missing-view exception.
            return new AddCardBinding((LinearLayout) rootView, titleView, messageBar,
                    storedCardRadio, newCardRadio, accountRadio, storedCardSpinner,
                    accountSpinner, newCardLayout, panInput, expiryInput, cvcInput, holderInput,
                    saveButton);
        }
        // Converts the numeric id into its full resource name so the message names the view, for
        // example ending in id/d_add_card_cvc rather than showing a raw integer.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
