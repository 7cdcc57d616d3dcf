/*
 * Collects a bank card's number, expiry and name in three chained input fields, checks them and
 * turns them into an NfcTag. Focus moves from number to expiry to name as each field is completed,
 * through the keyboard's next action or the fields' text-entered listeners. A host, found in
 * onAttach, is told when the view state is restored. The rest of the screen drives the fragment
 * through CardNewView: it shows the NFC scan animation, fills fields from a scanned tag,
 * validates, then builds the tag. The view fields are set in onCreateView, so calls that read them
 * need the view to exist.
 */
package app.card.entry;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import app.query.NfcTagQueries;
import app.util.AppUtils;

import com.garratro.billet.commonlib.control.CommonMaskedNumber;
import com.garratro.billet.commonlib.control.CommonText;
import com.garratro.billet.commonlib.data.dto.NfcTag;
import com.garratro.billet.commonlib.model.settings.AppSettings;

import enr.transit.maf.R;

import java.util.List;
import java.util.stream.Collectors;

public class CardNewFragment extends Fragment implements CardNewView {

    private CommonMaskedNumber panInput;
    private CommonMaskedNumber expiryInput;
    private CommonText nameInput;
    private ImageView nfcLogo;

    /**
     * Set in onAttach to the context or the parent fragment, whichever implements CardNewHost, and
     * cleared in onDetach, so it is null while detached.
     */
    private CardNewHost host = null;

    /**
     * Read from the arguments in onCreate; cardName prefills the name field, and contentHint, when
     * non-empty, is shown above the form.
     */
    private String cardName;
    private String contentHint;

    private boolean enabled = true;

    /**
     * Called by the PAN field's text-entered listener; it hands focus on to the expiry field.
     */
    private void onPanEntered(String pan) {
        panInput.clearFocus();
        expiryInput.focusEditText();
    }

    /**
     * Does the same hand-off for the expiry field, moving focus on to the name field.
     */
    private void onExpiryEntered(String pan) {
        expiryInput.clearFocus();
        nameInput.focusEditText();
    }

    /**
     * Runs on the name field's done action: an empty name is marked in error colours and the
     * keyboard stays up, while any text hides the keyboard.
     */
    private void onNameEntered() {
        if (TextUtils.isEmpty(nameInput.getText())) {
            nameInput.applyErrorColors();
        } else {
            nameInput.setKeyboardVisible(false);
        }
    }

    /**
     * Compares the typed name with a saved tag's name, ignoring case, so "Work" and "WORK" count
     * as the same; a null tag name never matches.
     */
    private boolean nameMatches(NfcTag t) {
        return nameInput.getText().equalsIgnoreCase(t.getName());
    }

    /**
     * Packs the arguments under string keys that onCreate reads back, so the keys here and there
     * must stay in step.
     */
    public static CardNewFragment newInstance(String cardName, boolean hideCancel, String contentHint) {
        CardNewFragment f = new CardNewFragment();
        Bundle b = new Bundle();
        b.putString("argName", cardName);
        b.putBoolean("argHideCancel", hideCancel);
        b.putString("argContentHint", contentHint);
        f.setArguments(b);
        return f;
    }

    @Override
    public void setScanning(boolean isScanning) {
        // Returns early for calls that arrive before onCreateView has found the logo view.
        if (nfcLogo == null) {
            return;
        }

        if (isScanning) {
            try {
                // Cancelling any running animation first keeps repeated setScanning(true) calls
                // from stacking pulses; the pulse animation is then reloaded and started fresh.
                if (nfcLogo.getAnimation() != null) {
                    nfcLogo.getAnimation().cancel();
                }
                nfcLogo.setVisibility(View.VISIBLE);
                Animation a = AnimationUtils.loadAnimation(getContext(), R.anim.icon_nfc_pulse);
                nfcLogo.startAnimation(a);
            } catch (Exception e) {
            }
        } else {
            if (nfcLogo.getAnimation() != null) {
                nfcLogo.getAnimation().cancel();
            }
            // Stopping also drops any listener left on the view's property animator and removes
            // the logo from the layout with GONE.
            nfcLogo.animate().setListener(null);
            nfcLogo.setVisibility(View.GONE);
        }
    }

    @Override
    public void fillFromTag(NfcTag tag) {
        // Only bank-card tags fill the form; a null tag or any other tag type leaves the fields as
        // they are.
        if (tag == null || !tag.isBankCard()) {
            return;
        }

        // Fill the PAN field
        if (panInput != null) {
            // The number field is filled from the tag's alias, passed through the field's mask.
            String cardNumber = tag.getAlias();
            panInput.setMaskedText(cardNumber);
        }

        // Fill the expiration date
        if (expiryInput != null) {
            // Reverses buildTag's code layout: for code "202705", substring(4) gives "05" and
            // substring(2, 4) gives "27", so the field gets "0527", month first. The code needs at
            // least four characters.
            String expiryDate = tag.getCode().substring(4) + tag.getCode().substring(2, 4);
            expiryInput.setMaskedText(expiryDate);
        }

        // Fill the name input field if the card holder name is available
        if (nameInput != null && !TextUtils.isEmpty(tag.cardHolder)) {
            nameInput.setText(tag.cardHolder);
        }
    }

    @Override
    public void setInputEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    @Override
    public NfcTag buildTag() {
        NfcTag tag = new NfcTag();
        // Builds a new bank-card tag from the current field text. It assumes at least four expiry
        // characters, so it is meant to follow a null result from validate.
        tag.setType("bank_card");
        tag.setName(nameInput.getText());
        tag.setUid(panInput.getText());
        String expiryYYMM = expiryInput.getText();
        // The expiry text is month then year, so "0527" becomes "20" + "27" + "05" = "202705", the
        // layout that fillFromTag reads back.
        tag.setCode("20" + expiryYYMM.substring(2) + expiryYYMM.substring(0, 2));
        return tag;
    }

    @Override
    public String validate() {
        // Validate input
        String error = null;
        // Checks run in a fixed order and stop at the first failure, which gets focus, error
        // colours and the matching message; a null return means every check passed.
        if (panInput.getText().length() < 4) {
            panInput.focusEditText();
            panInput.applyErrorColors();
            error = getString(R.string.err_saving_card_invalid_pan);
        } else if (!AppUtils.isValidCardNumber(panInput.getText())) {
            panInput.focusEditText();
            panInput.applyErrorColors();
            error = getString(R.string.err_saving_card_invalid_pan);
        } else if (expiryInput.getText().length() < 4) {
            expiryInput.focusEditText();
            expiryInput.applyErrorColors();
            error = getString(R.string.err_saving_card_invalid_expiry);
        } else {
            // The month is the first two digits and the year is the rest plus 2000, so "0527" is
            // May 2027. A month outside 1 to 12 fails without calling isCardExpired.
            int mm = Integer.parseInt(expiryInput.getText().substring(0, 2));
            int yyyy = Integer.parseInt(expiryInput.getText().substring(2)) + 2000;
            if (mm < 1 || mm > 12 || AppUtils.isCardExpired(yyyy, mm)) {
                expiryInput.focusEditText();
                expiryInput.applyErrorColors();
                error = getString(R.string.err_saving_card_invalid_expiry);
            } else if (TextUtils.isEmpty(nameInput.getText())) {
                nameInput.focusEditText();
                nameInput.applyErrorColors();
                error = getString(R.string.err_empty_card_name);
            } else {
                // Scans every saved card tag for a name that matches when case is ignored. Any
                // match rejects the name, so two cards cannot have names that differ only in case.
                List<NfcTag> namesake = NfcTagQueries.getCardTags().stream().filter(t -> nameMatches(t)).collect(Collectors.toList());
                if (namesake.size() > 0) {
                    nameInput.focusEditText();
                    nameInput.applyErrorColors();
                    error = getString(R.string.err_saving_card_duplicate_name);
                }
            }
        }
        return error;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // The hosting context is tried first and the parent fragment second. If neither implements
        // CardNewHost, attaching fails with a RuntimeException, so the fragment cannot run without
        // a host.
        Object target = context;
        if (!(target instanceof CardNewHost)) {
            if (getParentFragment() instanceof CardNewHost) {
                target = getParentFragment();
            } else {
                throw new RuntimeException(
                        this.getClass().getSimpleName() +
                                " can be attached only to " + CardNewHost.class.getSimpleName() + " implementation.");
            }
        }
        this.host = (CardNewHost) target;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments both values stay null, and no hint is shown.
        if (getArguments() != null) {
            cardName = getArguments().getString("argName");
            contentHint = getArguments().getString("argContentHint");
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.content_card_new, container, false);

        // The hint is shown only for non-empty text and may wrap to ten lines.
        if (!TextUtils.isEmpty(contentHint)) {
            TextView hint = v.findViewById(R.id.c_card_new_hint);
            hint.setVisibility(View.VISIBLE);
            hint.setText(contentHint);
            hint.setMaxLines(10);
        }

        nfcLogo = v.findViewById(R.id.c_card_new_logo_nfc);

        panInput = v.findViewById(R.id.c_card_new_pan);
        panInput.setLabel(R.string.d_addcard_pan);
        // The card mask comes from app settings, and the slot character is the first character of
        // the configured placeholder string, so that string must not be empty.
        panInput.setMask(AppSettings.getInstance().getCardNumberPlaceholder(), AppSettings.getInstance().getPlaceholderChar().charAt(0));
        // The keyboard's next action will not leave a number shorter than four characters and
        // colours it as an error instead; validate uses the same minimum.
        panInput.setEditorAction(EditorInfo.IME_ACTION_NEXT, () -> {
            if (panInput.getText().length() < 4) {
                panInput.applyErrorColors();
            } else {
                panInput.clearFocus();
                expiryInput.focusEditText();
            }
        });
        panInput.setTextEnteredListener(text -> onPanEntered(text));

        expiryInput = v.findViewById(R.id.c_addcard_expiry);
        expiryInput.setLabel(R.string.d_addcard_expiry);
        // Four '#' digit slots, two for the month then two for the year, match how validate and
        // buildTag split the text.
        expiryInput.setMask("## / ##", '#');
        expiryInput.setEditorAction(EditorInfo.IME_ACTION_NEXT, () -> {
            if (expiryInput.getText().length() < 4) {
                expiryInput.applyErrorColors();
            } else {
                expiryInput.clearFocus();
                nameInput.focusEditText();
            }
        });
        expiryInput.setTextEnteredListener(text -> onExpiryEntered(text));

        nameInput = v.findViewById(R.id.c_addcard_name);
        // Prefilled with the name passed to newInstance.
        nameInput.setText(cardName);
        // Done on the name field runs onNameEntered; it does not save anything.
        nameInput.setEditorAction(EditorInfo.IME_ACTION_DONE, () -> onNameEntered());

        return v;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Dropping the host keeps a detached fragment from calling back into it.
        this.host = null;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);

        // Each restore puts focus back on the number field and then tells the host, which receives
        // this fragment as its CardNewView; nothing is sent while detached.
        panInput.focusEditText();

        if (this.host != null) {
            this.host.onCardFragmentRestored(CardNewFragment.this);
        }
    }

    @Override
    public String toString() {
        return getClass().getSimpleName();
    }
}
