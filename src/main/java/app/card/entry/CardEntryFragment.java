/*
 * Collects bank card details (number, expiry, CVC, holder name and an optional card name) in
 * masked inputs, moving focus from field to field as each one is completed or confirmed with the
 * keyboard action. The fragment attaches to a CardNewHost, which is either the activity or the
 * parent fragment, and tells it when the view state is restored. setInputEnabled controls whether
 * the card name field is shown, required and checked for uniqueness against stored card tags.
 * validate returns the first error message or null, and rewrites the holder field with the
 * normalized name. buildTag reads the fields as they stand, so it relies on validate having
 * checked them first.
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

import androidx.fragment.app.Fragment;

import app.util.AppUtils;

import com.garratro.billet.commonlib.control.CommonMaskedNumber;
import com.garratro.billet.commonlib.control.CommonText;
import com.garratro.billet.commonlib.data.dto.NfcTag;
import com.garratro.billet.commonlib.model.settings.AppSettings;

import app.query.NfcTagQueries;

import enr.transit.maf.R;

import java.util.List;
import java.util.stream.Collectors;

/**
 * Fragment used to accept new credit card data
 * Can be attached to different parent (activity or fragment)
 */
public class CardEntryFragment extends Fragment implements CardNewView {
    private CommonMaskedNumber  panInput;
    private CommonMaskedNumber  expiryInput;
    private CommonMaskedNumber  cvcInput;
    private CommonText holderInput;
    public CommonText cardNameInput;

    private ImageView nfcLogo;

    private CardNewHost listener = null;
    private TextView hintView;

    private String cardName;
    private String  contentHint;

    private boolean nfcEnabled;

    /**
     * Returns null for a rejected name, otherwise the upper-cased name. For example, "  john
     * o'neil " becomes "john o'neil" and then "JOHN O'NEIL". "j" is too short, "john" has only one
     * word, "-john smith" has a word that does not start with a letter, and "jöhn smith" has a
     * non-latin letter.
     */
    private String normalizeHolderName(String name) {
        //compress spaces
        name = name.trim();
        // A single replace can leave double spaces behind when three or more spaces are in a row,
        // so the replace repeats until no double space remains.
        while (name.contains("  ")) {
            name = name.replace("  ", " ");
        }

        if (name.length() < 3)
            return null;

        String allowedPunctuation = " \'-.~`";

        //accept only latin letters, spaces and allowed punctuation
        for (char c : name.toCharArray()) {
            if (allowedPunctuation.indexOf(c) == -1 && "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz".indexOf(c) == -1)
                return null;
        }

        //split to words
        String[] words = name.split(" ");
        if (words.length < 2)
            return null;

        //each word must start from latin letter
        for (String word : words) {
            if (word.length() == 0)
                return null;
            if ("ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz".indexOf(word.charAt(0)) == -1)
                return null;
        }
        return name.toUpperCase();
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // The host is looked up first on the context, then on the parent fragment. Attaching to
        // anything else throws.
        Object listener = context;

        if (!(context instanceof CardNewHost)) {
            if (getParentFragment() instanceof CardNewHost)
                listener = getParentFragment();
            else
                throw new RuntimeException(this.getClass().getSimpleName() + " can be attached only to " + CardNewHost.class.getSimpleName() + " implementation.");
        }

        this.listener = (CardNewHost) listener;

    }

    @Override
    public void onCreate( Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // These keys match the ones written by newInstance.
        if ( getArguments() != null )
        {
            cardName = getArguments().getString("argName");
            contentHint = getArguments().getString("argContentHint");
        }
    }

    @Override
    public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate( R.layout.content_card_3ds_new, container, false );

        //hint text shown above the inputs
        hintView = view.findViewById(R.id.c_card_3ds_new_hint);
        // hintView must be found before this call, because setContentHint writes to it directly.
        setContentHint(contentHint);

        nfcLogo = view.findViewById(R.id.c_card_3ds_new_logo_nfc);

        //card number input
        panInput = view.findViewById( R.id.c_card_3ds_new_pan );

        //set label of input
        panInput.setLabel(R.string.d_addcard_pan);

        //set mask and placeholder symbols for input
        panInput.setMask(AppSettings.getInstance().getCardNumberPlaceholder(), AppSettings.getInstance().getPlaceholderChar().charAt(0));

        // The expiry field is assigned further down, but the lambda only runs on a keyboard
        // action, after onCreateView has finished.
        panInput.setEditorAction(EditorInfo.IME_ACTION_NEXT, () -> {
            if (panInput.getText().length() < 4)
            {
                panInput.applyErrorColors();
            }
            else
            {
                panInput.clearFocus();
                expiryInput.focusEditText();
            }
        });

        panInput.setTextEnteredListener(this::onPanEntered);

        //input of expiry date
        expiryInput = view.findViewById(R.id.c_card_3ds_new_expiry);

        expiryInput.setLabel(R.string.d_addcard_expiry);
        expiryInput.setMask("## / ##", '#');
        expiryInput.setEditorAction(EditorInfo.IME_ACTION_NEXT, () -> {
            if (expiryInput.getText().length() < 4)
                expiryInput.applyErrorColors();
            else
            {
                expiryInput.clearFocus();
                cvcInput.focusEditText();
            }
        });

        expiryInput.setTextEnteredListener(this::onExpiryEntered);

        // cvc input
        cvcInput = view.findViewById(R.id.c_card_3ds_new_cvc);

        cvcInput.setMask("###", '#');
        cvcInput.setEditorAction(EditorInfo.IME_ACTION_NEXT, () -> validateCvcAndAdvance());
        cvcInput.setTextEnteredListener(this::onCvcEntered);

        //input fo card holder's name
        holderInput = view.findViewById(R.id.c_card_3ds_new_holder);

        //input fo tag name
        cardNameInput = view.findViewById(R.id.c_card_3ds_new_name);
        cardNameInput.setText(cardName);

        //show the card name input and set its editor actions
        setInputEnabled(true);

        return view;
    }

    @Override
    public void onViewCreated( View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // The listener is cleared on detach, so a later onViewStateRestored skips the host
        // callback.
        listener = null;
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        panInput.focusEditText();
        if (listener != null)
            listener.onCardFragmentRestored(this);
    }

    private void onPanEntered(String pan) {
        panInput.clearFocus();
        expiryInput.focusEditText();
    }

    private void onExpiryEntered(String expiryDate) {
        expiryInput.clearFocus();
        cvcInput.focusEditText();
    }

    private void validateCvcAndAdvance() {
        if (cvcInput.getText().length() < 3) {
            cvcInput.applyErrorColors();
            return;
        }
        cvcInput.clearFocus();
        holderInput.focusEditText();
    }

    private void onCvcEntered(String cvc) {
        cvcInput.clearFocus();
        holderInput.focusEditText();
    }

    /**
     * This is the holder action while the card name field is shown: a valid name moves focus to
     * the card name field.
     */
    private void onHolderDone() {
        if(normalizeHolderName(holderInput.getText()) == null) {
            holderInput.applyErrorColors();
            return;
        }
        holderInput.clearFocus();
        cardNameInput.focusEditText();
    }

    private void onCardNameDone() {
        if (TextUtils.isEmpty(cardNameInput.getText())) {
            cardNameInput.applyErrorColors();
            return;
        }
        cardNameInput.setKeyboardVisible(false);
    }

    /**
     * This is the holder action while the card name field is hidden: the holder is the last field,
     * so the keyboard is closed instead of moving focus.
     */
    private void onHolderDoneAndFinish() {
        if(normalizeHolderName(holderInput.getText()) == null) {
            holderInput.applyErrorColors();
            return;
        }
        holderInput.clearFocus();
        holderInput.setKeyboardVisible(false);
    }

    //shows or hides the card name input and switches the editor actions
    @Override
    public void setInputEnabled(boolean enabled) {
        // The same flag decides whether setFieldsReadonly touches the card name field and whether
        // validate requires a unique name.
        this.nfcEnabled = enabled;

        if (enabled) {
            cardNameInput.setVisibility(View.VISIBLE);
            holderInput.setEditorAction(EditorInfo.IME_ACTION_NEXT, this::onHolderDone);
            cardNameInput.setEditorAction(EditorInfo.IME_ACTION_DONE, this::onCardNameDone);
        } else {
            cardNameInput.setVisibility(View.GONE);
            cardNameInput.setEditorAction(EditorInfo.IME_ACTION_UNSPECIFIED, null);
            holderInput.setEditorAction(EditorInfo.IME_ACTION_NEXT, this::onHolderDoneAndFinish);
        }
    }

    @Override
    public void fillFromTag(NfcTag tag) {
        // Only bank card tags are used. The null checks below allow this call before onCreateView
        // has found the inputs.
        if (tag == null || !tag.isBankCard()) return;
        if (panInput != null) {
            String pan = tag.getAlias();
            panInput.setMaskedText(pan);
        }

        if (expiryInput != null) {
            // The stored code is year then month ("202705"), while the mask expects month then
            // year: substring(4) "05" plus substring(2,4) "27" gives "0527".
            String expiry = tag.getCode().substring(4)+tag.getCode().substring(2, 4);
            expiryInput.setMaskedText(expiry);
        }

        if (holderInput != null) {
            // A tag without a holder leaves whatever the user already typed.
            if (!TextUtils.isEmpty(tag.cardHolder))
                holderInput.setText(tag.cardHolder);
        }
    }

    public void setFieldsReadonly(boolean readonly) {
        panInput.setReadonly(readonly);
        expiryInput.setReadonly(readonly);
        cvcInput.setReadonly(readonly);
        holderInput.setReadonly(readonly);

        if (nfcEnabled)
            cardNameInput.setReadonly(readonly);
    }

    public void setContentHint(String hint) {
        contentHint = hint;
        // A null or empty hint hides the view instead of showing blank text.
        if (!TextUtils.isEmpty(contentHint)) {
            hintView.setVisibility(View.VISIBLE);
            hintView.setText(contentHint);
        } else {
            hintView.setVisibility(View.GONE);
        }
    }

    @Override
    public String validate() {

        // Checks run in field order. The first failure focuses that field, colours it as an error
        // and returns its message, so only one error is reported at a time.
        if (panInput.getText().length() < 4) {
            panInput.focusEditText();
            panInput.applyErrorColors();
            return getString(R.string.err_saving_card_invalid_pan);
        }

        if (!AppUtils.isValidCardNumber(panInput.getText())) {
            panInput.focusEditText();
            panInput.applyErrorColors();
            return getString(R.string.err_saving_card_invalid_pan);
        }

        if (expiryInput.getText().length() < 4) {
            expiryInput.focusEditText();
            expiryInput.applyErrorColors();
            return getString(R.string.err_saving_card_invalid_expiry);
        }

        // getText holds the unmasked digits "MMYY". For example, "0527" gives month 5 and year
        // 2027, and "1330" fails on month 13.
        int month = Integer.parseInt(expiryInput.getText().substring(0, 2));
        int year = Integer.parseInt(expiryInput.getText().substring(2)) + 2000;

        // Rejects an invalid month and cards that expired before the current month.
        if (month < 1 || month > 12 || AppUtils.isCardExpired(year, month)){
            expiryInput.focusEditText();
            expiryInput.applyErrorColors();
            return getString(R.string.err_saving_card_invalid_expiry);
        }

        if (cvcInput.getText().length() < 3) {
            cvcInput.focusEditText();
            cvcInput.applyErrorColors();
            return getString(R.string.err_invalid_cvc);
        }

        String holder = normalizeHolderName(holderInput.getText());

        if (holder == null) {
            holderInput.focusEditText();
            holderInput.applyErrorColors();
            return getString(R.string.err_invalid_card_holder_name);
        } else {
            // The normalized name replaces the typed one, so buildTag later stores the
            // upper-cased, space-compressed name.
            holderInput.setText(holder);
        }

        if (nfcEnabled && TextUtils.isEmpty(cardNameInput.getText())) {
            cardNameInput.focusEditText();
            cardNameInput.applyErrorColors();
            return getString(R.string.err_empty_card_name);
        }

        //проверка если имя необходимо по проверяем уникальность каждый тег должен сохраняться с уникальным именем
        List<NfcTag> nfcTagList = NfcTagQueries.getCardTags()
                .stream()
                .filter(t -> matchesCardName(t))
                .collect(Collectors.toList());

        // Stored card tags are matched by name ignoring case. The duplicate only blocks saving
        // while the card name field is enabled.
        if (nfcEnabled && (nfcTagList.size() > 0)) {
            cardNameInput.focusEditText();
            cardNameInput.applyErrorColors();
            return getString(R.string.err_saving_card_duplicate_name);
        }

        return null;

    }

    /**
     * Shows the pulsing NFC logo when {@code b} is true, hides it otherwise.
     * */
    @Override
    public void setScanning(boolean b) {

        if(nfcLogo==null){
            return;
        }
        if (b) {
            // Any exception while loading or starting the animation is ignored, and the logo stays
            // visible.
            try {
                nfcLogo.setVisibility(View.VISIBLE);
                Animation a = AnimationUtils.loadAnimation(getContext(), R.anim.icon_nfc_pulse);
                nfcLogo.startAnimation(a);// Start pulsing
            } catch (Exception e) {
            }
        } else {
            // Both the view animation and any ViewPropertyAnimator run are stopped before the logo
            // is hidden.
            nfcLogo.clearAnimation();
            nfcLogo.animate().cancel();
            nfcLogo.animate().setListener(null);
            nfcLogo.setVisibility(View.GONE);
        }

    }

    @Override
    public NfcTag buildTag() {
        NfcTag tag = new NfcTag();
        tag.setType("bank_card");
        tag.setName(cardNameInput.getText());
        tag.setUid(panInput.getText());
        String expiry = expiryInput.getText();
        // The expiry is converted back to year then month: "0527" gives "20" + "27" + "05" =
        // "202705", the order fillFromTag expects.
        tag.setCode("20"+expiry.substring(2)+expiry.substring(0,2));

        tag.cvc = cvcInput.getText();
        tag.cardHolder = holderInput.getText();

        return tag;
    }

    private boolean matchesCardName(NfcTag t) {
        return cardNameInput.getText().equalsIgnoreCase(t.getName());
    }

    /**
     * The name prefills the card name field and the hint is shown above the inputs; both travel in
     * arguments so they are kept when the fragment is recreated.
     */
    public static CardEntryFragment newInstance( String cardName, String contentHint )
    {
        CardEntryFragment fragment = new CardEntryFragment();
        Bundle args = new Bundle();
        args.putString( "argName", cardName );
        args.putString( "argContentHint", contentHint );
        fragment.setArguments( args );
        return fragment;
    }
}
