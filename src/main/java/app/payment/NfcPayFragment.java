/*
 * Runs the payment screen: it loads the user's accounts and payment tags, fetches a code for the
 * selected tag from the server and starts the scanner session with a token made from that code.
 * The view lifecycle drives the flow. onViewStateRestored fetches accounts, and their result
 * stores them and refreshes the balance. The usable tags are then shown and requestToken asks the
 * server for a code. A non-empty reply creates the token, starts scanning and schedules a refresh
 * through timeoutHandler every 30 seconds. When no tag exists, or none is usable, a hint and a
 * button lead to adding a card or topping up instead. The dialog callbacks run top-ups and reload
 * accounts when they succeed.
 */
package app.payment;

import app.ui.binding.FragmentShowNfcBinding;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.VibrationEffect;
import android.text.TextUtils;
import android.os.Vibrator;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import app.accounts.AccountStore;
import app.moja.TopupMojaDialog;
import app.query.AccountQueries;
import app.query.NfcTagQueries;
import app.core.CurrencyUnit;
import app.core.SecurePrefs;
import app.qr.QrCrypto;
import app.qr.QrSession;
import app.topup.TopUpHelper;
import app.topup.dialog.SumInputDialog;
import app.transit.ui.MainView;
import app.transit.ui.ProgressListener;
import app.util.AppUtils;
import app.ui.Confirm3DsDialog;
import app.ui.TopUpCardDialog;
import app.util.LocaleFormats;
import tags.TagsFragment;

import com.garratro.billet.clientv2.ActivitySplash;
import com.garratro.billet.clientv2.control.NfcController;
import com.garratro.billet.clientv2.control.SpinnerNfcTag;
import com.garratro.billet.clientv2.control.navigation.ItemType;
import com.garratro.billet.commonlib.App;
import com.garratro.billet.commonlib.control.CommonButtonRightIcon;
import com.garratro.billet.commonlib.control.NavigationHeader;
import com.garratro.billet.commonlib.data.common.QrResponse;
import com.garratro.billet.commonlib.data.dto.Account;
import com.garratro.billet.commonlib.data.dto.NfcTag;
import com.garratro.billet.commonlib.model.settings.AppSettings;
import com.garratro.billet.commonlib.ZoomDashDialog;
import com.garratro.billet.commonlib.transport.retrofit.RequestException;
import com.garratro.billet.commonlib.transport.retrofit.TransportApiClient;

import enr.transit.maf.R;

import java.util.List;
import java.util.stream.Collectors;

/**
 * Must be hosted by a MainView, either the activity or a parent fragment. The listener field holds
 * that host from onAttach until onDetach, so callbacks that can arrive later check getContext or
 * listener before using it.
 */
public class NfcPayFragment extends Fragment implements
        ProgressListener,
        ZoomDashDialog.DecimalInputListener,
        SumInputDialog.Listener,
        TopUpCardDialog.Listener,
        Confirm3DsDialog.Listener,
        TopupMojaDialog.AccountSelectListener {

    private MainView listener;

    private ImageView imageQr;
    private ImageView imageFail;
    private ImageView imageDone;
    private TextView messageView;
    private ProgressBar progressBar;
    private SpinnerNfcTag tagSpinner;
    private CommonButtonRightIcon topupButton;
    private TextView currencyText;
    private TextView amountText;
    private TextView hintText;

    /**
     * Created lazily by setScanning, so onStop can stop it even when no code was ever shown.
     */
    private QrSession scanner;

    /**
     * Tag of the last code that arrived, and the item the spinner returns to when a later request
     * fails. showTags first sets it to the first usable tag.
     */
    private NfcTag selectedTag;
    /**
     * Made from the last received code in showQrCode and released in onStop.
     */
    private String token;

    /**
     * Non-null once a code has been shown and a refresh is scheduled. onStop removes its callbacks
     * but keeps the field, which tells onStart to request a new token on return; onDestroyView
     * clears it.
     */
    private Handler timeoutHandler = null;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // The activity is checked first, then the parent fragment. Any other host fails at once
        // with a RuntimeException, so listener is never null while the fragment is attached.
        if (context instanceof MainView) {
            this.listener = (MainView) context;
        } else if (getParentFragment() instanceof MainView) {
            this.listener = (MainView) getParentFragment();
        } else {
            throw new RuntimeException(getClass().getSimpleName() + " can be attached only to " + MainView.class.getSimpleName() + " implementation.");
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        FragmentShowNfcBinding binding = FragmentShowNfcBinding.inflate(inflater);

        new NavigationHeader((ViewGroup) binding.getRoot().findViewById(R.id.header_inner),
                getString(R.string.f_tickets_title),
                () -> listener.onMenuClicked());

        imageQr = binding.cNfcLogo;
        imageFail = binding.cNfcLogoRed;
        imageDone = binding.cNfcLogoGreen;
        messageView = binding.cNfcError;
        progressBar = binding.fShowQrProgress;
        tagSpinner = binding.fShowQrTag;
        hintText = binding.fShowQrNoTagAlert;
        topupButton = binding.fShowQrBtnAddCard;
        currencyText = binding.fWalletBalanceCurrency;
        amountText = binding.fWalletBalanceValue;
        return binding.getRoot();
    }

    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        // This callback runs after every onCreateView, even with a null bundle, so each new view
        // starts the accounts, tags and token chain.
        loadAccounts();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    @Override
    public void onStop() {
        super.onStop();
        // Releases the token and stops scanning while the screen is hidden. The pending 30-second
        // refresh is cancelled, but timeoutHandler stays set so that onStart can refresh.
        QrCrypto.releaseToken(token);
        setScanning(false);
        if (timeoutHandler != null) {
            timeoutHandler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // A refresh that was pending when the screen was left is requested again on return.
        if (timeoutHandler != null) {
            timeoutHandler = null;
            requestToken(tagSpinner.getItem());
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // A new view loads its tags and requests a token itself, so onStart need not.
        timeoutHandler = null;
    }

    @Override
    public void onAmountConfirmed(int topupType, double amount) {
        // Dispatches on the top-up type from the amount dialog. Types 5, 6, 7 and 8 each call
        // their own helper, and any other type does nothing.
        if (topupType == 5) {
            TopUpHelper.topUpVictoria(this, this.listener, amount);
        } else if (topupType == 8) {
            TopUpHelper.topUpAccount(this, this.listener, amount);
        } else if (topupType == 6) {
            TopUpHelper.topUpByCard(this, this.listener, amount);
        } else if (topupType == 7) {
            // The amount is rounded to an int here, e.g. 12.5 becomes 13 and 12.4 becomes 12. It
            // is passed together with the long preference stored under "s1".
            TopUpHelper.topUp((ActivitySplash) getActivity(), null, (int) Math.round(amount),
                    SecurePrefs.getLongPref("s1"), this.listener);
        }
    }

    @Override
    public String validateAmount(int topupType, double amount) {
        // Returns null when the amount is accepted, otherwise an error text. Zero and negative
        // amounts fail. The limit is inclusive: with a maximum of 500, an amount of 500 passes and
        // 500.01 fails with the maximum formatted using the currency's fraction digits and symbol.
        if (amount <= 0) {
            return getString(R.string.ac_addcard_err_sum);
        }
        double max = AppSettings.getInstance().getMaxTopupAmount();
        if (amount > max) {
            CurrencyUnit unit = CurrencyUnit.of(AppSettings.getInstance().getCurrencyCode());
            return getString(
                    R.string.err_topup_amount_over_limit,
                    LocaleFormats.formatDecimalWithUnit(max, unit.getFractionDigits(), unit.getSymbol()));
        }
        return null;
    }

    @Override
    public void onSkipped(int message) {
    }

    @Override
    public void onSumConfirmed(int type, String itemName, long id) {
        // Sets the search query and leaves the current screen before starting the top-up for the
        // chosen item.
        listener.setSearchQuery(getString(R.string.d_webview_khales_banner));
        listener.goBack();
        TopUpHelper.topUp((ActivitySplash) this.getActivity(), itemName, type, id, listener);
    }

    @Override
    public void onDismissed() {
    }

    /**
     * Shared end of the successful top-up paths. It shows the success title and reloads accounts,
     * which refreshes the balance and the tags and requests a new token.
     */
    public void onTopupSuccess() {
        listener.setTitleRes(R.string.msg_stt_topup_success);
        loadAccounts();
    }

    /** The top-up prompt's dialogs (modes 0, 1 and 2) end here, as over the cards screens. */
    @Override
    public void onTopUpSuccess() {
        onTopupSuccess();
    }

    @Override
    public void onConfirm3dsResult(String error) {
        // A null or empty error means the 3-D Secure confirmation passed.
        if (!TextUtils.isEmpty(error)) {
            listener.showError(error);
        } else {
            onTopupSuccess();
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

    /**
     * The arguments bundle is empty; nothing in this class reads arguments.
     */
    public static NfcPayFragment newInstance() {
        NfcPayFragment fragment = new NfcPayFragment();
        fragment.setArguments(new Bundle());
        return fragment;
    }

    private void loadAccounts() {
        // The accounts are fetched through the host, and the list is handed to onAccountsLoaded.
        listener.fetchAccounts(null, false, null, this::onAccountsLoaded);
    }

    private void onAccountsLoaded(List<Account> accounts) {
        // The fetch may finish after the fragment has lost its context. A null list changes
        // nothing on screen.
        if (getContext() == null || accounts == null) {
            return;
        }
        // The fetched accounts are put into the box store before the balance and the tags are
        // read.
        App.getBoxStore().boxFor(Account.class).put(accounts);
        updateBalance();
        loadTags();
    }

    private void loadTags() {
        // With no tags at all, the add-card state is shown. If tags exist but every one has a pay
        // warning, the top-up state is shown. Otherwise the usable tags are shown and a token is
        // requested for the spinner's current item.
        List<NfcTag> tags = NfcTagQueries.getPaymentTags(false);
        if (tags == null || tags.size() == 0) {
            showNoCardsState();
            return;
        }
        List<NfcTag> filtered = tags.stream()
                .filter(this::isTagUsable)
                .collect(Collectors.toList());
        if (filtered.size() == 0) {
            // The first tag of the unfiltered list, not a usable one, is handed to the top-up
            // button.
            showNoBalanceState(tags.get(0));
        } else {
            showTags(filtered);
            requestToken(tagSpinner.getItem());
        }
    }

    private void showTags(List<NfcTag> tags) {
        tagSpinner.setItems(tags);
        // The first usable tag becomes selectedTag before any code arrives, so a failed first
        // request still has a tag to restore.
        selectedTag = tags.get(0);
        // With one tag, the spinner is hidden and gets no select listener. With two or more,
        // picking one requests a token for it.
        if (tags.size() > 1) {
            tagSpinner.setVisibility(View.VISIBLE);
            tagSpinner.setOnSelectListener(this::requestToken);
        } else {
            tagSpinner.setVisibility(View.GONE);
        }
        topupButton.setVisibility(View.GONE);
        hintText.setVisibility(View.GONE);
    }

    private void updateBalance() {
        CurrencyUnit unit = CurrencyUnit.of(AppSettings.getInstance().getCurrencyCode());
        currencyText.setText(unit.getSymbol());
        // Shows the stored total with the currency's fraction digits; with 2 digits, a total of
        // 15.5 is shown with two decimals.
        amountText.setText(LocaleFormats.formatDecimal(AccountQueries.getTotalBalance(), unit.getFractionDigits()));
    }

    private void showNoCardsState() {
        hintText.setText(getString(R.string.f_show_nfc_txt_no_cards, getString(R.string.btn_add_card_case)));
        hintText.setVisibility(View.VISIBLE);
        topupButton.setOnClickListener(this::onAddCardClicked);
        topupButton.setVisibility(View.VISIBLE);
        // Hides the progress bar, then opens the same hint text as a screen 300 ms later.
        AppUtils.animateVisibility(progressBar, View.INVISIBLE);
        AppUtils.postToMainDelayed(this::showNoCardsHint, 300);
    }

    private void showNoCardsHint() {
        // The fragment may have detached during the 300 ms delay, so the screen is not opened
        // then.
        if (getContext() == null || listener == null) {
            return;
        }
        String text = getString(R.string.f_show_nfc_txt_no_cards, getString(R.string.btn_add_card_case));
        listener.openScreen(text);
    }

    private void onAddCardClicked(View view) {
        listener.onItemSelected(ItemType.CARDS_LIST, false);
    }

    private void showNoBalanceState(NfcTag tag) {
        hintText.setText(getString(R.string.f_show_qr_txt_no_balance, getString(R.string.btn_topup)));
        hintText.setVisibility(View.VISIBLE);
        // The lambda keeps the tag it was given, so the top-up is offered for that tag.
        topupButton.setOnClickListener(view -> onTopupClicked(tag, view));
        topupButton.setText(R.string.btn_topup);
        topupButton.setVisibility(View.VISIBLE);
        AppUtils.animateVisibility(progressBar, View.INVISIBLE);
        AppUtils.postToMainDelayed(this::showNoBalanceHint, 300);
    }

    private void showNoBalanceHint() {
        // Same detach guard as showNoCardsHint, for the same 300 ms delay.
        if (getContext() == null || listener == null) {
            return;
        }
        String text = getString(R.string.f_show_qr_txt_no_balance, getString(R.string.btn_topup));
        listener.openScreen(text);
    }

    private void onTopupClicked(NfcTag tag, View view) {
        TopUpHelper.showTopUpForTag(this, listener, tag);
    }

    private void requestToken(NfcTag tag) {
        // A null item, for example from an empty spinner, sends no request.
        if (tag == null) {
            return;
        }
        TransportApiClient.ResultCallback<QrResponse> callback = (response, ex) -> {
            onTokenResponse(tag, response, ex);
        };
        // Shows progress, hides all three icons and shows the loading text with a timeout of 0, so
        // it stays until another message replaces it.
        AppUtils.animateVisibility(progressBar, View.VISIBLE);
        AppUtils.animateVisibility(imageQr, View.INVISIBLE);
        AppUtils.animateVisibility(imageFail, View.INVISIBLE);
        AppUtils.animateVisibility(imageDone, View.INVISIBLE);
        showMessage(R.string.a_pay_nfc_banner_load_token, 0);
        // The spinner stays disabled until onTokenResponse runs, so no other tag can be picked
        // while a request is in flight.
        tagSpinner.setEnabled(false);
        TransportApiClient.getInstance().requestQrCode(tag, callback);
    }

    private void onTokenResponse(NfcTag tag, QrResponse response, RequestException ex) {
        // A reply that arrives after the view is gone is dropped.
        if (getContext() == null || getView() == null) {
            return;
        }
        // retry stays true on any failure. An exception shows its user message, and a missing or
        // empty code opens a neutral error page.
        boolean retry = true;
        tagSpinner.setEnabled(true);
        AppUtils.animateVisibility(progressBar, View.INVISIBLE);
        if (ex != null) {
            listener.showError(ex.getUserMessage(getContext()));
        } else if (response != null) {
            if (response.qr != null && !"".equals(response.qr)) {
                AppUtils.runOnMainThread(() -> showQrResponse(response));
                retry = false;
            } else {
                listener.showPage(R.string.err_server_neutral);
            }
        } else {
            listener.showPage(R.string.err_server_neutral);
        }
        if (retry) {
            // Restore the previously selected tag without triggering a new request
            tagSpinner.setOnSelectListener(null);
            if (selectedTag != null) {
                tagSpinner.selectItem(selectedTag);
            }
            tagSpinner.setOnSelectListener(this::requestToken);
        } else {
            // Only a tag whose code actually arrived becomes selectedTag.
            selectedTag = tag;
        }
    }

    private void showQrResponse(QrResponse response) {
        showQrCode(response.qr);
    }

    private void showQrCode(String qr) {
        AppUtils.animateVisibility(imageQr, View.VISIBLE);
        AppUtils.animateVisibility(imageFail, View.INVISIBLE);
        AppUtils.animateVisibility(imageDone, View.INVISIBLE);
        // Each shown code starts a new 30-second refresh and the scanner session. The hint message
        // hides after 2 seconds.
        startTimeout();
        setScanning(true);
        token = QrCrypto.createToken(qr);
        showMessage(R.string.nfc_msg_apply_phone, 2000);
    }

    private boolean isTagUsable(NfcTag tag) {
        // A tag is usable when no pay warning exists for its id. requireContext throws without a
        // context, a case onAccountsLoaded rules out before loadTags runs.
        return TagsFragment.getNfcPayWarning(requireContext(), tag.getId()) == null;
    }

    private void setScanning(boolean isTrue) {
        if (scanner == null) {
            scanner = new QrSession();
        }
        if (isTrue) {
            scanner.start(this);
        } else {
            scanner.stop();
        }
    }

    private void showMessage(int resLabel, int timeout) {
        // messageView is null until onCreateView binds it.
        if (messageView == null) {
            return;
        }
        messageView.setText(resLabel);
        AppUtils.animateVisibility(messageView, View.VISIBLE);
        // A timeout of 0 leaves the message shown; a positive timeout hides it after that many
        // milliseconds.
        if (timeout > 0) {
            messageView.postDelayed(this::hideMessage, timeout);
        }
    }

    private void hideMessage() {
        AppUtils.animateVisibility(messageView, View.INVISIBLE);
    }

    @Override
    public void onProgress(int message) {
        // Swaps the code icon for the done icon, shows the message for 3 seconds and plays the
        // success vibration.
        AppUtils.animateVisibilityWithCallback(imageQr, View.INVISIBLE, null);
        AppUtils.animateVisibility(imageDone, View.VISIBLE);
        showMessage(message, 3000);
        vibrateFor(NfcController.VibrationPattern.SUCCESS);
    }

    @Override
    public void onResult(boolean success, int message) {
        NfcController.VibrationPattern pattern = null;
        if (success) {
            AppUtils.animateVisibilityWithCallback(imageQr, View.INVISIBLE, null);
            AppUtils.animateVisibility(imageFail, View.VISIBLE);
            pattern = NfcController.VibrationPattern.FAIL_HARD;
        } else {
            pattern = NfcController.VibrationPattern.FAIL_SOFT;
        }
        vibrateFor(pattern);
        showMessage(message, 3000);
    }

    @Override
    public String toString() {
        return getClass().getSimpleName();
    }

    // Requests a fresh token for the selected tag after 30 seconds
    private void startTimeout() {
        // Any earlier handler is cancelled first, so only one refresh is ever pending. For
        // example, a code shown at 0 s and a new one at 10 s lead to a single refresh at 40 s,
        // with none at 30 s.
        if (timeoutHandler != null) {
            timeoutHandler.removeCallbacksAndMessages(null);
            timeoutHandler = null;
        }
        timeoutHandler = new Handler(Looper.getMainLooper());
        timeoutHandler.postDelayed(this::onTimeout, 30000);
    }

    private void onTimeout() {
        // The refresh is skipped without a context. A successful refresh calls startTimeout again,
        // so codes renew about every 30 seconds plus the request time.
        if (getContext() != null) {
            requestToken(tagSpinner.getItem());
        }
    }

    private void vibrateFor(NfcController.VibrationPattern pattern) {
        if (getContext() == null) {
            return;
        }
        // Does nothing on a device without a vibrator. The waveform repeat index of -1 plays the
        // pattern once.
        Vibrator vibrator = (Vibrator) getContext().getSystemService(Context.VIBRATOR_SERVICE);
        if (vibrator != null && vibrator.hasVibrator()) {
            VibrationEffect effect = VibrationEffect.createWaveform(pattern.getPattern(), -1);
            vibrator.vibrate(effect);
        }
    }
}
