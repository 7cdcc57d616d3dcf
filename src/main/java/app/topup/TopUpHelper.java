/*
 * Routes top-up screens and payment requests by a numeric top-up mode read once from AppSettings.
 * The show methods pick a dialog for each mode. The amount dialogs first store the chosen tag id
 * under the "s1" pref, which topUpVictoria, topUpAccount and topUpByCard later read, so a dialog
 * must set it before those calls. Amounts are converted to minor units with CurrencyUnit and sent
 * through TransportApiClient. Each callback reports to MainView and does nothing once the fragment
 * has lost its context. topUp asks the server for a HyperPay checkout and then starts it from the
 * splash activity.
 */
package app.topup;

import android.app.Activity;
import android.text.TextUtils;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Lifecycle;

import app.query.AccountQueries;
import app.query.NfcTagQueries;
import app.topup.dialog.SumInputDialog;
import app.transit.ui.MainView;
import app.ui.Confirm3DsDialog;
import app.ui.TopUpCardDialog;
import app.util.AppUtils;
import app.core.CurrencyUnit;
import app.core.SecurePrefs;

import com.garratro.billet.clientv2.AccountListFragment;
import com.garratro.billet.clientv2.ActivitySplash;
import com.garratro.billet.commonlib.App;
import com.garratro.billet.commonlib.ZoomDashDialog;
import com.garratro.billet.commonlib.HtmlBottomSheet;
import com.garratro.billet.commonlib.data.Response3DsCheck;
import com.garratro.billet.commonlib.data.Response3DsHyperPayCheck;
import com.garratro.billet.commonlib.data.ResponseTopupVictoria;
import com.garratro.billet.commonlib.data.dto.Account;
import com.garratro.billet.commonlib.data.dto.NfcTag;
import com.garratro.billet.commonlib.model.settings.AppSettings;
import com.garratro.billet.commonlib.transport.retrofit.RequestException;
import com.garratro.billet.commonlib.transport.retrofit.TransportApiClient;
import com.oppwa.mobile.connect.provider.Connect;
import com.oppwa.mobile.connect.provider.OppPaymentProvider;

import enr.transit.maf.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import com.oppwa.mobile.connect.checkout.meta.CheckoutBrandDetectionType;
import com.oppwa.mobile.connect.checkout.meta.CheckoutSettings;

public class TopUpHelper {

    /**
     * Stays null until the first getTopUpMode call and is assigned only there, so a settings
     * change after that read is not seen by this class.
     */
    private static Integer topUpMode;

    /**
     * Sends the tag id stored under "s1" together with the amount in minor units, which is kept as
     * a double rather than rounded. The result goes to onVictoriaTopUpResult.
     */
    public static void topUpVictoria(Fragment fragment, MainView transactionSigner,double amount) {
        TransportApiClient.ResultCallback<ResponseTopupVictoria> restCallback = (status, error) ->
                onVictoriaTopUpResult(transactionSigner, fragment, status, error);

        CurrencyUnit unit = CurrencyUnit.of(AppSettings.getInstance().getCurrencyCode());

        double toTopUp = unit.toMinor(amount);
        TransportApiClient.getInstance().topupVictoria(SecurePrefs.getLongPref("s1"), toTopUp,restCallback);
    }


    /**
     * Stores the tag id under "s1" before the dialog opens, so the later top-up call reads the
     * right tag. Key 8 marks this dialog among the amount dialogs.
     */
    private static void showAccountTopUpDialog(Fragment fragment, NfcTag tag) {
        SecurePrefs.putLongPref("s1", tag.getId());
        int topUpAmountKey = 8;
        final ZoomDashDialog inputDialog = ZoomDashDialog.newInstance(
                topUpAmountKey, fragment.getString(R.string.top_up0_header),
                fragment.getString(R.string.top_up0_message, AppSettings.getInstance().getCurrencyCode()),
                fragment.getString(R.string.top_up0_label), 0d, true
        );

        inputDialog.show(fragment.getChildFragmentManager(), ZoomDashDialog.class.getSimpleName());
    }

    /**
     * Rounds the minor-unit amount to a whole number and requires transactionSigner to have an
     * account, whose login name is sent along with the "s1" tag id.
     */
    public static void topUpAccount(Fragment fragment, MainView transactionSigner,double amount) {

        TransportApiClient.ResultCallback<Void> restCallback = (status, error) ->
                onTopUpResult(fragment, transactionSigner, status, error);

        CurrencyUnit unit = CurrencyUnit.of(AppSettings.getInstance().getCurrencyCode());

        double toTopUp = unit.toMinor(amount);
        TransportApiClient.getInstance().topupYemenTag(Math.round(toTopUp), transactionSigner.getAccount().getLoginName(), SecurePrefs.getLongPref("s1"),restCallback);


    }




    /**
     * Modes 1, 3 and 6 always allow top-up, and modes 2 and 4 allow it only when at least one
     * virtual card is stored. Every other mode, including 0 and 5, returns false here even though
     * canTopUpTag accepts tags in those modes.
     */
    public static boolean isTopUpAvailable() {
        if (1 == getTopUpMode()) {
            return true;

        } else if (2 == getTopUpMode()
                && NfcTagQueries.countVirtualCards() > 0) {
            return true;

        } else if (3 == getTopUpMode()) {
            return true;

        } else if (4 == getTopUpMode() &&
                NfcTagQueries.countVirtualCards() > 0) {
            return true;
        } else if (6 == getTopUpMode()
        ) {
            return true;
        }
        return false;
    }

    /**
     * Per-tag rules by mode: mode 0 needs a transport or virtual card linked to an account (id >
     * 0); modes 1 and 2 need a virtual card; mode 3 accepts any tag; mode 4 needs a virtual card
     * with an account; mode 5 needs only an account. Any other mode rejects the tag.
     */
    public static boolean canTopUpTag(NfcTag tag) {
        if (getTopUpMode() == 0) {
            if ((tag.isTransportCard() || tag.isVirtualCard()) && tag.getAccountId() > 0) return true;

        } else if (1 == getTopUpMode()
                && tag.isVirtualCard()) {
            return true;

        } else if (2 == getTopUpMode()
                && tag.isVirtualCard()) {
            return true;

        } else if (3 == getTopUpMode()) {
            return true;

        } else if (4 == getTopUpMode() &&
                tag.isVirtualCard() && tag.getAccountId() > 0) {
            return true;

        } else if (5 == getTopUpMode() &&
                tag.getAccountId() > 0) {
            return true;

        }
        return false;

    }

    /**
     * The settings value is read once and cached, and unboxing here assumes the setting returns a
     * non-null code.
     */
    private static int getTopUpMode() {
        if (topUpMode == null) {
            topUpMode = AppSettings.getInstance().getTopupCode();
        }
        return topUpMode;
    }

    /**
     * LinkedHashSet keeps the insertion order VISA, MASTER, MADA.
     */
    public static Set<String> getSupportedSchemes() {
        Set<String> schemes = new LinkedHashSet<>();
        schemes.add("VISA");
        schemes.add("MASTER");
        schemes.add("MADA");
        return schemes;
    }

    private static Activity asActivity(ActivitySplash context) {
        return context;
    }


    /**
     * The request code 242 is finished only while the activity is at least CREATED. This runs from
     * a delayed post, so any exception is ignored.
     */
    private static void finishSplashIfCreated(ActivitySplash context) {
        try {
            if (context.getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.CREATED))
                context.finishActivity(242);
        } catch (Exception ignore) {
        }
    }


    /**
     * Handles the server reply for a checkout request. An error shows its details, a reply without
     * a checkout id or order number shows a network error, and otherwise the checkout sheet is
     * launched.
     */
    private static void startHyperPayPayment(MainView tx, ActivitySplash context, String scheme,
                                             Response3DsHyperPayCheck payload, RequestException error) {

        tx.setProgressMessage(null);

        if (error != null) {
            String msg = context.getString(R.string.err_topup_start_msg, error.details);
            tx.showError(msg);

        } else if (payload == null || !payload.hasCheckoutId() || TextUtils.isEmpty(payload.ordernumber)) {
            tx.showError(context.getString(R.string.err_network));

        } else {

            Set<String> schemes = new LinkedHashSet<>();
            // An empty scheme offers all three brands, while a given scheme restricts the sheet to
            // that brand alone.
            if (TextUtils.isEmpty(scheme)) {
                schemes.addAll(Arrays.asList("VISA", "MASTER", "MADA"));
            } else {
                schemes.add(scheme);
            }

            // LIVE is the default, and a non-empty "s3" pref overrides it through valueOf, which
            // throws IllegalArgumentException unless the text matches an enum constant name
            // exactly.
            Connect.ProviderMode env = Connect.ProviderMode.LIVE;
            if (!TextUtils.isEmpty(SecurePrefs.getStringPref("s3"))) {
                env = Connect.ProviderMode.valueOf(SecurePrefs.getStringPref("s3"));
            }

            OppPaymentProvider dClient = new OppPaymentProvider(context, env);
            // The 3-D Secure workflow is given the splash activity to present its screens.
            dClient.setThreeDSWorkflowListener(() -> asActivity(context));

            CheckoutSettings sheet = new CheckoutSettings(payload.getCheckoutId(), schemes, env);
            sheet.setWebViewEnabled(true);
            sheet.setTotalAmountRequired(true);
            sheet.setBrandDetectionType(CheckoutBrandDetectionType.BINLIST);
            sheet.setLocale("ar".equals(context.getString(R.string.app_lang)) ? "ar_AR" : "en_US");
            sheet.setShopperResultUrl("enr.transit.maf.hyperpay.scheme://result");
            context.startCheckout(sheet);

            // The setting is in seconds, so 30 becomes a 30000 ms delay; a null setting schedules
            // nothing.
            final Integer delay = AppSettings.getInstance().getPayment3dsSeconds();
            if (delay != null) {
                AppUtils.postToMainDelayed(() -> finishSplashIfCreated(context), delay * 1000);
            }

            // The order number is stored only after the checkout has been started, and only on
            // this success path.
            SecurePrefs.putStringPref("s0", payload.ordernumber);

        }
    }

    /**
     * A non-null response counts as success. A null response without an error shows a neutral
     * server error.
     */
    private static void handle3DsCheckResult(Fragment fragment, MainView tx, Response3DsCheck status, RequestException error) {
        if (fragment.getContext() == null) {
            return;
        }
        if (error != null) {
            tx.showError(error.getUserMessage(fragment.getContext()));

        } else if (status != null) {
            if (tx != null) tx.showMessage(R.string.msg_mpesa_payment_done);

        } else {
            tx.showError(fragment.getString(R.string.err_server_neutral));
        }
    }

    /**
     * A successful reply opens Confirm3DsDialog with the server response; any error or a null
     * response shows a network error.
     */
    private static void onVictoriaTopUpResult(MainView tx, Fragment fragment, ResponseTopupVictoria status, RequestException error) {
        if (fragment.getContext() == null) {
            return;
        }
        if (error == null && status!=null) {
            Confirm3DsDialog.newInstance(status).show(fragment.getChildFragmentManager(), Confirm3DsDialog.class.getSimpleName());
        } else {
            tx.showError(fragment.getString(R.string.err_network));

        }
    }

    /**
     * The response type is Void, so the absence of an error alone means success.
     */
    private static void onTopUpResult(Fragment fragment, MainView tx, Void status, RequestException error) {
        if (fragment.getContext() == null) {
            return;
        }
        if (error != null) {
            tx.showError(error.getUserMessage(fragment.getContext()));

        } else {
            tx.showMessage(R.string.msg_stt_topup_success);

        }
    }

    /**
     * A missing asset is shown as an empty sheet rather than failing.
     */
    private static void showTopUpText(Fragment fragment) {
        if (fragment.getContext() != null) {
            final String content = AppUtils.readAssetText(fragment.getContext(), "topup_text.html");
            HtmlBottomSheet.newInstance(fragment.getString(R.string.title_topup_6),
                            content == null ? "" : content)
                    .show(fragment.getChildFragmentManager(), HtmlBottomSheet.class.getCanonicalName());
        }
    }

    /**
     * Requires at least one transport or virtual card. Mode 3 passes tagId 0 when no specific tag
     * was chosen.
     */
    private static void showTransportTopUp(Fragment fragment, MainView tx, long tagId) {
        if (NfcTagQueries.countTransportCards() == 0 && NfcTagQueries.countVirtualCards() == 0) {
            if (tx != null) tx.showWarning(R.string.wrn_need_add_transport_virtual_before_topup);

            return;
        }

        SumInputDialog dialog = SumInputDialog.newInstance(tagId, !AppSettings.getInstance().isCustomAmountDisabled());
        dialog.show(fragment.getChildFragmentManager(), SumInputDialog.class.getSimpleName());
    }

    /**
     * Chooses the account linked to the tag when tagId is non-zero and that account exists, and
     * otherwise falls back to all accounts. Only the first account in the list supplies the
     * currency and the account id; for example, tagId 0 uses the first of all accounts.
     */
    public static void topUp(ActivitySplash context, String scheme, int amount, long tagId, MainView tx) {

        TransportApiClient.ResultCallback<Response3DsHyperPayCheck> restCallback = (payload, error) ->
                startHyperPayPayment(tx, context, scheme, payload, error);
        List<Account> accounts = new ArrayList<>();
        if (tagId != 0) {
            NfcTag tag = NfcTagQueries.findTagById(tagId);
            if (tag != null && tag.getAccountId() > 0) {
                Account account = App.getBoxStore().boxFor(Account.class).get(tag.getAccountId());
                if (account != null) accounts.add(account);
            }

            if (accounts.size() == 0) accounts.addAll(AccountQueries.getAllAccounts());

        } else {
            accounts.addAll(AccountQueries.getAllAccounts());

        }
        if (accounts.size() == 0) {
            tx.showError("No accounts in system, cannot top-up");
            return;
        }


        CurrencyUnit unit = CurrencyUnit.of(accounts.get(0).getCurrency());
        double toTopUp = unit.toMinor(amount);
        // The amount as entered, not the minor-unit value, is stored under "s2" before the request
        // is sent.
        SecurePrefs.putIntPref("s2", amount);

        // An empty scheme is sent as null, and the reply is handled by startHyperPayPayment.
        TransportApiClient.getInstance().checkHyperPayPayment(
                TextUtils.isEmpty(scheme) ? null : scheme,
                Math.round(toTopUp),
                accounts.get(0).getId(),
                tagId, restCallback
        );
    }

    /**
     * The warning branch also requires tx, so with a null tx the amount dialog is shown even when
     * no virtual cards exist.
     */
    private static void showVirtualCardTopUp(Fragment fragment, MainView tx, long tagId) {
        if (NfcTagQueries.countVirtualCards() == 0 && tx != null) {
            tx.showWarning(R.string.wrn_need_add_transport_virtual_before_topup);

        } else {
            SecurePrefs.putLongPref("s1", tagId);
            // Key 6 marks the virtual-card amount dialog, after the tag id has been stored under
            // "s1".
            int topUpAmountKey = 6;
            final ZoomDashDialog inputDialog = ZoomDashDialog.newInstance(
                    topUpAmountKey, fragment.getString(R.string.top_up0_header),
                    fragment.getString(R.string.top_up0_message, AppSettings.getInstance().getCurrencyCode()),
                    fragment.getString(R.string.top_up0_label), 0d, true
            );
            inputDialog.show(fragment.getChildFragmentManager(), ZoomDashDialog.class.getSimpleName());

        }
    }

    /**
     * Reads the tag id under "s1" and the login name from tx's account, and the result is handled
     * by handle3DsCheckResult.
     */
    public static void topUpByCard(Fragment fragment, MainView tx,double amount) {
        TransportApiClient.ResultCallback<Response3DsCheck> restCallback =
                (status, error) -> handle3DsCheckResult(fragment, tx, status, error);

        CurrencyUnit unit = CurrencyUnit.of(AppSettings.getInstance().getCurrencyCode());

            // Sent as a whole number of minor units, as the other top-ups send theirs.
            TransportApiClient.getInstance().checkMpesa3ds(Math.round(unit.toMinor(amount)), tx.getAccount().getLoginName(),SecurePrefs.getLongPref("s1"),0.0,0.0, restCallback);


    }

    /**
     * The first account's id is passed as the preselected account.
     */
    private static void showTopUpSheet(FragmentManager childFragmentManager, MainView tx) {
        List<Account> accounts = AccountQueries.getAllAccounts();
        // Needs at least one account; with none, an error is shown instead.
        if (accounts.isEmpty()) {
            if (tx != null) tx.showErrorMessage(R.string.f_tags_error_no_accounts);
            return;
        }
        long selectedId = accounts.get(0).getId();
        AccountListFragment.showLimitDialog(
                selectedId,
                childFragmentManager
        );
    }

    /**
     * Modes 0 and 5 show nothing here, since they are per-tag modes. Mode 4 requires
     * getSecondaryTags to return at least one tag, because it takes the first one.
     */
    public static void showTopUpForMode(Fragment fragment, MainView tx) {
        if (1 == getTopUpMode()) {
            showTopUpSheet(fragment.getChildFragmentManager(), tx);
        } else if (2 == getTopUpMode()) {
            showTopUpNotice(fragment.getChildFragmentManager());
        } else if (3 == getTopUpMode()) {
            showTransportTopUp(fragment, tx, 0);
        } else if (4 == getTopUpMode()) {
            showVirtualCardTopUp(fragment, tx, NfcTagQueries.getSecondaryTags().get(0).getId());
        } else if (6 == getTopUpMode()) {
            showTopUpText(fragment);
        }


    }

    /**
     * Each check is separate, but the mode is fixed, so at most one branch runs; mode 6 and
     * unknown modes show nothing for a tag.
     */
    public static void showTopUpForTag(Fragment fragment, MainView tx, NfcTag tag) {
        if (getTopUpMode() == 0) {
            showCardTopUpDialog(fragment, tag);
        }
        if (1 == getTopUpMode()) {
            showTopUpSheet(fragment.getChildFragmentManager(), tx);
        }

        if (2 == getTopUpMode()) {
            // Mode 2 shows the same notice dialog as showTopUpNotice and ignores the tag.
            TopUpCardDialog dialog = TopUpCardDialog.newInstance();
            dialog.show(fragment.getChildFragmentManager(), TopUpCardDialog.class.getSimpleName());
        }

        if (3 == getTopUpMode()) {
            showTransportTopUp(fragment, tx, tag.getId());
        }
        if (4 == getTopUpMode()) {
            showVirtualCardTopUp(fragment, tx, tag.getId());
        }
        if (5 == getTopUpMode()) {
            showAccountTopUpDialog(fragment, tag);
        }

    }

    private static void showTopUpNotice(FragmentManager childFragmentManager) {
        TopUpCardDialog dialog = TopUpCardDialog.newInstance();
        dialog.show(childFragmentManager, TopUpCardDialog.class.getSimpleName());
    }

    /**
     * Key 5 marks the mode 0 card amount dialog, and the tag id is stored under "s1" before it
     * opens.
     */
    private static void showCardTopUpDialog(Fragment fragment, NfcTag tag) {
        SecurePrefs.putLongPref("s1", tag.getId());
        int topUpAmountKey = 5;
        final ZoomDashDialog inputDialog = ZoomDashDialog.newInstance(
                topUpAmountKey, fragment.getString(R.string.top_up0_header),
                fragment.getString(R.string.top_up0_message, AppSettings.getInstance().getCurrencyCode()),
                fragment.getString(R.string.top_up0_label), 0d, true
        );

        inputDialog.show(fragment.getChildFragmentManager(), ZoomDashDialog.class.getSimpleName());
    }
}
