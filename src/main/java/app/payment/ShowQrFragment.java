/*
 * Shows a scannable payment QR code for one of the user's transit cards, along with the total
 * account balance, or an explanatory message when no card can be used. Control runs from
 * onViewStateRestored to loadAccounts, whose callback stores the accounts, refreshes the balance
 * and calls loadTags. loadTags chooses between a blocked-cards message, a no-cards message, a
 * top-up prompt and a card list. For the card list it calls loadQr, and the asynchronous result
 * comes back in onQrLoaded. Top-up dialogs report through the listener interfaces, and a
 * successful top-up reloads the accounts, which runs the whole chain again.
 */
package app.payment;

import app.ui.binding.FragmentShowQrBinding;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.google.zxing.WriterException;

import app.util.AppUtils;
import app.util.LocaleFormats;

import com.garratro.billet.clientv2.ActivitySplash;
import com.garratro.billet.clientv2.control.SpinnerNfcTag;
import com.garratro.billet.clientv2.control.navigation.ItemType;
import com.garratro.billet.commonlib.App;
import com.garratro.billet.commonlib.control.CommonButtonRightIcon;
import com.garratro.billet.commonlib.control.NavigationHeader;
import com.garratro.billet.commonlib.data.common.QrResponse;
import com.garratro.billet.commonlib.data.dto.Account;
import com.garratro.billet.commonlib.data.dto.AuditEvent;
import com.garratro.billet.commonlib.data.dto.NfcTag;
import com.garratro.billet.commonlib.model.settings.AppSettings;
import com.garratro.billet.commonlib.ZoomDashDialog;
import com.garratro.billet.commonlib.transport.retrofit.RequestException;
import com.garratro.billet.commonlib.transport.retrofit.TransportApiClient;

import app.query.NfcTagQueries;
import app.query.AccountQueries;

import enr.transit.maf.R;

import java.util.List;
import java.util.stream.Collectors;

import tags.TagsFragment;

import app.topup.dialog.SumInputDialog;

import app.topup.TopUpHelper;

import app.accounts.AccountStore;
import app.moja.TopupMojaDialog;
import app.ui.Confirm3DsDialog;
import app.ui.TopUpCardDialog;

import app.transit.ui.MainView;

import app.core.CurrencyUnit;
import app.core.SecurePrefs;

public class ShowQrFragment extends Fragment implements ZoomDashDialog.DecimalInputListener, SumInputDialog.Listener,
        TopUpCardDialog.Listener, Confirm3DsDialog.Listener, TopupMojaDialog.AccountSelectListener {
    /**
     * QR scale factor, read from settings in onCreateView. It is applied in full to the QR image
     * and the bar overlay, and halfway to the logo.
     */
    private float scale;
    /**
     * Host screen, resolved in onAttach and set to null in onDetach, so delayed callbacks must
     * check it before use.
     */
    private MainView listener;
    private FrameLayout qrContainer;
    private ImageView logoView;
    private ProgressBar progressBar;
    private SpinnerNfcTag cardSpinner;
    private CommonButtonRightIcon actionButton;
    private TextView messageText;
    /**
     * Card whose QR was last shown successfully; showTags presets it to the first usable card.
     * onQrLoaded rolls the spinner back to it after a failed request.
     */
    private NfcTag selectedTag;
    private TextView balanceText;
    private TextView summaryText;
    private SeekBar scaleSeekBar;
    private View spinnerView;

    private final View.OnClickListener toggleListener = v -> toggleRotation(v);

    /**
     * The view's tag records whether the bars are stopped, and null counts as running. The first
     * call therefore stops and hides the bars, turns the button red and clears loading. The next
     * call turns the button gray, sets loading and restarts the rotation.
     */
    private void toggleRotation(View v) {
        boolean tagState = v.getTag() == null || !(Boolean)v.getTag();
        if (tagState) {
            ((ImageButton) v).setColorFilter(Color.RED);
            if (spinnerView != null) {
                if (spinnerView.getAnimation() != null)
                    spinnerView.getAnimation().cancel();
                spinnerView.setVisibility(View.INVISIBLE);
            }
            listener.setLoading(false);
        } else {
            ((ImageButton) v).setColorFilter(Color.DKGRAY);
            listener.setLoading(true);
            if (spinnerView != null) {
                spinnerView.setVisibility(View.VISIBLE);

                Animation animation;
                // Same rotation as startSpinnerAnimation: one full turn about the view's centre
                // every 600 ms, linear and repeating forever.
                animation = new RotateAnimation(0.0f, 360.0f, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
                animation.setDuration(600);
                animation.setRepeatMode(Animation.RESTART);
                animation.setRepeatCount(Animation.INFINITE);
                animation.setInterpolator(new LinearInterpolator());
                spinnerView.startAnimation(animation);
            }
        }
        v.setTag(tagState);
    }

    /**
     * Counts long presses in the view's tag, starting from 0 when it is null. The seek bar appears
     * on the third press and again on every later one. Returning true marks the long press as
     * consumed.
     */
    private boolean onLongPressCount(View v) {
        int tagState = v.getTag() == null ? 0 : (int) v.getTag();
        tagState++;
        v.setTag(tagState);
        if (tagState >= 3) {
            AppUtils.animateVisibility(scaleSeekBar, View.VISIBLE);
        }
        return true;
    }

    /**
     * A null list or a detached fragment ends the chain here. Otherwise the accounts are stored
     * before the balance and card state are rebuilt.
     */
    private void onAccountsLoaded(List<Account> accounts) {
        if (accounts == null || getContext() == null) {
            return;
        }
        App.getBoxStore().boxFor(Account.class).put((accounts));
        updateBalance();
        loadTags();
    }


    /**
     * The tag is captured by loadQr's callback, so it names the card that was requested even if
     * the selection changed. The spinner and progress bar are restored first because loadQr
     * disabled and showed them.
     */
    private void onQrLoaded(NfcTag tag, QrResponse response, RequestException exception) {
        if (getContext() == null || getView() == null) {
            return;
        }
        boolean isError = false;
        cardSpinner.setEnabled(true);
        AppUtils.animateVisibility(progressBar, View.INVISIBLE);

        if (exception != null) {
            isError = true;
            listener.showError(exception.getUserMessage(getContext()));
        } else if (response == null || response.qr == null || "".equals(response.qr)) {
            listener.showPage(R.string.err_server_neutral);
            isError = true;
        } else {
            AppUtils.animateVisibility(qrContainer, View.VISIBLE);
            try {
                // The payload is rendered into a 600-pixel bitmap, and the scale is applied
                // through view scaling rather than bitmap size.
                Bitmap bitmap = AppUtils.createQrBitmap(response.qr, 600);
                ImageView qrImage = getView().findViewById(R.id.c_qr_image);
                qrImage.setImageBitmap(bitmap);
                qrImage.setScaleX(scale);
                qrImage.setScaleY(scale);
                spinnerView.setScaleX(scale);
                spinnerView.setScaleY(scale);
                // The logo shrinks half as much as the QR. For example, scale 0.8 gives 1 − 0.2/2
                // = 0.9.
                logoView.setScaleX(1.0f - (1.0f - scale) / 2.0f);
                logoView.setScaleY(1.0f - (1.0f - scale) / 2.0f);
            } catch (WriterException e) {
                isError = true;
                AuditEvent.logException(e);
                listener.showError("Error: " + e.getMessage());
            }
        }

        // The select listener is removed before the spinner is reset to the previous card, so this
        // programmatic selection does not start another loadQr. If no card was ever shown, the
        // spinner keeps the failed choice.
        if (isError) {
            cardSpinner.setOnSelectListener(null);
            if (selectedTag != null) {
                cardSpinner.selectItem(selectedTag);
            }
            cardSpinner.setOnSelectListener(tag2 -> loadQr(tag2));
        } else {
            // Only a rendered QR moves selectedTag forward.
            selectedTag = tag;
        }
    }

    private void openCardsList(View view) {
        listener.onItemSelected(ItemType.CARDS_LIST, false);
    }

    private void showBlockedHint() {
        if (getContext() == null || listener == null) {
            return;
        }
        listener.selectTab(R.string.f_show_qr_txt_cards_blocked);
    }

    private void topUp(NfcTag tag, View v) {
        TopUpHelper.showTopUpForTag(this, listener, tag);
    }

    private void showNoBalanceHint() {
        if (getContext() == null || listener == null) {
            return;
        }
        listener.openScreen(getString(R.string.f_show_qr_txt_no_balance, getString(R.string.btn_topup)));
    }

    private void openAddCard(View view) {
        listener.onItemSelected(ItemType.CARDS_LIST, false);
    }

    private void showMessage(String text) {
        if (getContext() == null || listener == null) {
            return;
        }
        listener.openScreen(text);
    }

    /**
     * A card counts as usable when the tags screen reports no payment warning for its id.
     */
    private boolean isTagUsable(NfcTag t) {
        return TagsFragment.getNfcPayWarning(requireContext(), t.getId()) == null;
    }

    /**
     * Arguments are an empty bundle; the fragment reads no arguments.
     */
    public static ShowQrFragment newInstance(){
        ShowQrFragment fragment = new ShowQrFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    private void loadAccounts() {
        // The fetch result is delivered to onAccountsLoaded, which continues to loadTags.
        listener.fetchAccounts(null, false, null, this::onAccountsLoaded);
    }

    /**
     * A null tag is ignored, for example when the spinner has no item.
     */
    private void loadQr(NfcTag tag) {
        if (tag == null) {
            return;
        }
        TransportApiClient.ResultCallback<QrResponse> callback = (data, exception) -> onQrLoaded(tag, data, exception);
        AppUtils.animateVisibility(progressBar, View.VISIBLE);
        AppUtils.animateVisibility(qrContainer, View.INVISIBLE);
        // Disabled until onQrLoaded, so a second card cannot be picked while a request is pending.
        cardSpinner.setEnabled(false);
        TransportApiClient.getInstance().requestQrCode(tag, callback);
    }

    private void startSpinnerAnimation() {
        Animation animation;
        animation = new RotateAnimation(0.0f, 360.0f, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        animation.setDuration(600);
        animation.setRepeatMode(Animation.RESTART);
        animation.setRepeatCount(Animation.INFINITE);
        animation.setInterpolator(new LinearInterpolator());
        spinnerView.startAnimation(animation);
    }

    private void updateBalance() {
        // The currency symbol and the total balance are shown separately. The total is formatted
        // with the currency's fraction digits, for example two decimals for a two-digit currency.
        CurrencyUnit currencyUnit = CurrencyUnit.of(AppSettings.getInstance().getCurrencyCode());
        summaryText.setText(currencyUnit.getSymbol());
        balanceText.setText(LocaleFormats.formatDecimal(AccountQueries.getTotalBalance(), currencyUnit.getFractionDigits()));
    }

    /**
     * The message and a button to the cards list appear at once. About 300 ms later the host gets
     * a hint, and showBlockedHint skips it if the fragment has detached meanwhile.
     */
    private void showBlockedCards() {
        messageText.setText(getString(R.string.f_show_qr_txt_cards_blocked));
        messageText.setVisibility(View.VISIBLE);
        actionButton.setText(R.string.btn_show_cards_case);
        actionButton.setOnClickListener(v -> openCardsList(v));
        actionButton.setVisibility(View.VISIBLE);
        AppUtils.animateVisibility(progressBar, View.INVISIBLE);
        AppUtils.postToMainDelayed(() -> showBlockedHint(), 300);
    }

    /**
     * The button tops up the given card, which loadTags passes as the first transit card. The host
     * message follows after the same 300 ms delay.
     */
    private void showTopUpPrompt(NfcTag topupTag) {
        messageText.setText(getString(R.string.f_show_qr_txt_no_balance, getString(R.string.btn_topup)));
        messageText.setVisibility(View.VISIBLE);
        actionButton.setOnClickListener(v->topUp(topupTag, v));
        actionButton.setText(R.string.btn_topup);
        actionButton.setVisibility(View.VISIBLE);
        AppUtils.animateVisibility(progressBar, View.INVISIBLE);
        AppUtils.postToMainDelayed(() -> showNoBalanceHint(), 300);
    }

    /**
     * The wording depends on two settings. Both allowed gives the generic text, virtual only gives
     * the virtual-card text, and every other case, including neither allowed, gives the
     * transport-card text. The button keeps its layout label here.
     */
    private void showNoCards() {
        String text;
        if (AppSettings.getInstance().isQrPayTransportAllowed() && AppSettings.getInstance().isQrPayVirtualAllowed()) {
            text = getString(R.string.f_show_qr_txt_no_cards, getString(R.string.btn_add_card_case));
        } else if (AppSettings.getInstance().isQrPayVirtualAllowed()) {
            text = getString(R.string.f_show_qr_txt_no_virtual_cards, getString(R.string.btn_add_card_case));
        } else {
            text = getString(R.string.f_show_qr_txt_no_transport_cards, getString(R.string.btn_add_card_case));
        }
        messageText.setText(text);
        messageText.setVisibility(View.VISIBLE);
        actionButton.setOnClickListener(v -> openAddCard(v));
        actionButton.setVisibility(View.VISIBLE);
        AppUtils.animateVisibility(progressBar, View.INVISIBLE);

        AppUtils.postToMainDelayed(() -> showMessage(text), 300);
    }

    /**
     * The list must be non-empty because get(0) would throw otherwise, and loadTags guarantees
     * this. The spinner is shown, with a listener that loads QRs, only when there is more than one
     * card.
     */
    private void showTags(List<NfcTag> availableTags) {
        cardSpinner.setItems(availableTags);
        selectedTag = availableTags.get(0);
        if (availableTags.size() > 1) {
            cardSpinner.setVisibility(View.VISIBLE);
            cardSpinner.setOnSelectListener(((tag) -> loadQr(tag)));
        } else {
            cardSpinner.setVisibility(View.GONE);
        }
        actionButton.setVisibility(View.GONE);
        messageText.setVisibility(View.GONE);

    }

    /**
     * If the query with false returns nothing, a non-empty result for true leads to the
     * blocked-cards message, and an empty one to the no-cards message. When cards exist but none
     * is usable, the first card is offered for top-up. Otherwise a QR is requested for the
     * spinner's current item.
     */
    private void loadTags() {
        List<NfcTag> tags = NfcTagQueries.getTransitTags(false);
        if (tags == null || tags.size() == 0) {
            List<NfcTag> blockedTags = NfcTagQueries.getTransitTags(true);
            if (blockedTags != null && blockedTags.size() > 0) {
                showBlockedCards();
            } else {
                showNoCards();
            }
            return;
        }
        List<NfcTag> availableTags = tags.stream().filter(t -> isTagUsable(t)
        ).collect(Collectors.toList());

        if (availableTags.size() == 0) {
            showTopUpPrompt(tags.get(0));
            return;
        }
        showTags(availableTags);
        loadQr(cardSpinner.getItem());
    }

    @Override
    public void onAmountConfirmed(int cases, double amount) {
        // Dispatches on the case code to the matching top-up helper, and unknown codes are
        // ignored. Code 7 rounds the amount to an int, so 12.5 becomes 13, and passes a stored
        // long preference. It casts the activity, which throws if the host is not ActivitySplash.
        if (cases == 5) {
            TopUpHelper.topUpVictoria(this, listener, amount);
        } else if (cases == 8) {
            TopUpHelper.topUpAccount(this, listener, amount);
        } else if (cases == 6) {
            TopUpHelper.topUpByCard(this, listener, amount);
        } else if (cases == 7) {
            TopUpHelper.topUp(((ActivitySplash) getActivity()), null, (int) Math.round(amount), SecurePrefs.getLongPref("s1"), listener);
        }
    }

    @Override
    public void onDismissed() {
    }

    @Override
    public void onSkipped(int cases) {

    }

    /**
     * Reloading the accounts refreshes the balance and re-evaluates the cards.
     */
    public void onTopUpSuccess() {
        listener.setTitleRes(R.string.msg_stt_topup_success);
        loadAccounts();
    }

    /** The top-up prompt's dialogs (modes 0, 1 and 2) end here, as over the cards screens. */
    @Override
    public void onConfirm3dsResult(String error) {
        // TextUtils.isEmpty treats both null and "" as success.
        if (!TextUtils.isEmpty(error)) {
            listener.showError(error);
        } else {
            onTopUpSuccess();
        }
    }

    @Override
    public void onAccountSelected(Account account) {
        loadAccounts();
    }

    @Override
    public void onDialogDismissed() {
    }

    @Override
    public AccountStore getSession() {
        return listener.getSession();
    }

    @Override
    public void onSumConfirmed(int amountInt, String phone, long sum) {
        listener.showNotice(getString(R.string.d_webview_khales_banner));
        listener.goBack();
        TopUpHelper.topUp(((ActivitySplash) getActivity()), phone, amountInt, sum, listener);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof MainView) {
            listener = (MainView) context;
        } else if (getParentFragment() instanceof  MainView) {
            listener = (MainView) getParentFragment();
        } else {
            throw new RuntimeException(getClass().getSimpleName() + " can be attached only to " + MainView.class.getSimpleName() + " implementation.");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Every view field is bound here, and the scale is read here, so a changed scale setting
        // takes effect when the view is recreated.
        FragmentShowQrBinding binding = FragmentShowQrBinding.inflate(inflater);

        new NavigationHeader(binding.getRoot().findViewById(R.id.header_inner), getString(R.string.drawer_show_qr), () -> {
            listener.onMenuClicked();
        });

        scale = AppSettings.getInstance().getScaleQrPay();

        spinnerView = binding.cQrBars;
        qrContainer = binding.cContainer;
        logoView = binding.frame;
        progressBar = binding.fShowQrProgress;
        cardSpinner = binding.fShowQrTag;
        messageText = binding.fShowQrNoTagAlert;
        actionButton = binding.fShowQrBtnAddCard;
        summaryText = binding.fWalletBalanceCurrency;

        scaleSeekBar = binding.cQrBtnBatScale;
        scaleSeekBar.setProgress(0x10);
        scaleSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Seek bar progress is used as the bar overlay's width in dp. For example, the
                // initial progress of 16 gives a width of 16 dp converted to pixels.
                spinnerView.getLayoutParams().width = AppUtils.dpToPx(spinnerView.getContext(), progress);
                spinnerView.requestLayout();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // The rotation is cancelled while dragging, and onStopTrackingTouch restarts it.
                if (spinnerView.getAnimation() != null)
                    spinnerView.getAnimation().cancel();
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                startSpinnerAnimation();
                Toast.makeText(seekBar.getContext(), "SCALE: " + seekBar.getProgress(), Toast.LENGTH_SHORT).show();
            }
        });
        balanceText = binding.fWalletBalanceValue;
        // Three long presses on the balance reveal the hidden scale seek bar
        balanceText.setOnLongClickListener(v -> onLongPressCount(v));

        // The bars start rotating as soon as the view is created.
        startSpinnerAnimation();
        binding.cQrBtnLock.setVisibility(View.GONE);

        return binding.getRoot();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Loading is set on start and cleared on stop, so the pair stays balanced across
        // visibility changes.
        listener.setLoading(true);
    }

    @Override
    public void onStop() {
        super.onStop();
        listener.setLoading(false);
    }

    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        // Each view-state restore starts the accounts, card and QR chain.
        loadAccounts();
    }

    @Override
    public String toString() {
        return getClass().getSimpleName();
    }

    @Nullable
    @Override
    public String validateAmount(int cases, double amount) {
        // Returns null when the amount is valid. Zero or negative amounts fail, as does anything
        // above the configured maximum, whose error shows the limit formatted with the currency's
        // digits and symbol.
        if (amount <= 0) {
            return getString(R.string.ac_addcard_err_sum);
        }
        if (amount > AppSettings.getInstance().getMaxTopupAmount()) {
            CurrencyUnit currencyUnit = CurrencyUnit.of(AppSettings.getInstance().getCurrencyCode());
            return getString(R.string.err_topup_amount_over_limit, LocaleFormats.formatDecimalWithUnit(AppSettings.getInstance().getMaxTopupAmount(), currencyUnit.getFractionDigits(), currencyUnit.getSymbol()));
        }
        return null;
    }
}
