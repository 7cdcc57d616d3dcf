/*
 * Shows the wallet screen with the summed balance of the user's accounts, plus buttons that lead
 * to top-up, the cards list and the transactions. onCreateView builds the rounded balance panel
 * and calls loadBalance. loadBalance spins the reload button and asks the host to fetch accounts.
 * onAccountsLoaded stops the spin, stores the accounts and shows their total. The dialog callbacks
 * run the chosen top-up, and a successful top-up or a selected account loads the balance again.
 */
package app.payment;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import app.core.CurrencyUnit;
import app.core.SecurePrefs;
import app.moja.TopupMojaDialog;
import app.topup.TopUpHelper;
import app.topup.dialog.SumInputDialog;
import app.transit.ui.MainView;
import app.ui.TopUpCardDialog;
import app.accounts.AccountStore;
import app.util.AppUtils;
import app.util.LocaleFormats;

import com.garratro.billet.clientv2.ActivitySplash;
import com.garratro.billet.clientv2.control.navigation.ItemType;
import com.garratro.billet.commonlib.App;
import com.garratro.billet.commonlib.HtmlBottomSheet;
import com.garratro.billet.commonlib.control.ImageButtonColor;
import com.garratro.billet.commonlib.control.NavigationHeader;
import com.garratro.billet.commonlib.data.dto.Account;
import com.garratro.billet.commonlib.model.settings.AppSettings;
import com.garratro.billet.commonlib.ZoomDashDialog;

import enr.transit.maf.R;

import java.util.List;

/**
 * Needs a MainView host, either the activity or a parent fragment, held in listener from onAttach
 * until onDetach. Any other host makes onAttach throw.
 */
public class WalletFragment extends Fragment implements
        ZoomDashDialog.DecimalInputListener,
        SumInputDialog.Listener,
        TopUpCardDialog.Listener,
        TopupMojaDialog.AccountSelectListener,
        HtmlBottomSheet.DismissListener {

    private MainView listener;

    private TextView balanceText;
    /**
     * Starts loadBalance and spins while a fetch runs. It is disabled meanwhile, so a tap cannot
     * start a second fetch.
     */
    private ImageButtonColor reloadButton;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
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
        View view = inflater.inflate(R.layout.fragment_wallet, container, false);
        new NavigationHeader((ViewGroup) view.findViewById(R.id.header_inner),
                getString(R.string.drawer_wallet),
                () -> listener.onMenuClicked());


        LinearLayout balanceView = view.findViewById(R.id.f_wallet_balance);
        GradientDrawable shape = new GradientDrawable();
        shape.setShape(GradientDrawable.RECTANGLE);
        shape.setColor(AppSettings.getInstance().getPrimaryDarkColor());
        // Sets a 2 dp accent border. The radii array holds an x and a y radius for each of the
        // four corners, all 12 dp.
        shape.setStroke(AppUtils.dpToPx(balanceView.getContext(), 2), AppSettings.getInstance().getAccentColor());
        int cornerRadius = AppUtils.dpToPx(balanceView.getContext(), 12);
        shape.setCornerRadii(new float[]{cornerRadius, cornerRadius, cornerRadius, cornerRadius, cornerRadius, cornerRadius, cornerRadius, cornerRadius});
        balanceView.setBackground(shape);
        balanceText = view.findViewById(R.id.f_wallet_balance_value);

        reloadButton = view.findViewById(R.id.f_wallet_btn_balance_reload);
        reloadButton.setColor(Color.WHITE);
        reloadButton.setOnClickListener(v -> loadBalance());

        TextView currencyText = view.findViewById(R.id.f_wallet_balance_currency);
        // Shows the configured currency code as text, not a symbol.
        currencyText.setText(AppSettings.getInstance().getCurrencyCode());

        view.findViewById(R.id.f_wallet_btn_topup).setOnClickListener(this::onTopupClicked);
        view.findViewById(R.id.f_wallet_btn_add_card).setOnClickListener(this::onAddCardClicked);
        view.findViewById(R.id.f_wallet_btn_transactions).setOnClickListener(this::onTransactionsClicked);

        // The balance is fetched each time the view is created.
        loadBalance();
        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    @Override
    public void onAmountConfirmed(int topupType, double amount) {
        // Types 5, 6, 7 and 8 each call their own helper, and any other type does nothing. Type 7
        // rounds the amount to an int, e.g. 9.5 becomes 10.
        if (topupType == 5) {
            TopUpHelper.topUpVictoria(this, this.listener, amount);
        } else if (topupType == 8) {
            TopUpHelper.topUpAccount(this, this.listener, amount);
        } else if (topupType == 6) {
            TopUpHelper.topUpByCard(this, this.listener, amount);
        } else if (topupType == 7) {
            TopUpHelper.topUp((ActivitySplash) getActivity(), null, (int) Math.round(amount),
                    SecurePrefs.getLongPref("s1"), this.listener);
        }
    }

    @Override
    public String validateAmount(int topupType, double amount) {
        // Null means the amount is valid. Amounts of zero or less fail, and amounts above the
        // configured maximum fail with that maximum formatted in the currency.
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
        listener.setSearchQuery(getString(R.string.d_webview_khales_banner));
        listener.goBack();
        TopUpHelper.topUp((ActivitySplash) this.getActivity(), itemName, type, id, listener);
    }

    @Override
    public void onDismissed() {
    }

    @Override
    public void onTopUpSuccess() {
        onTopupSuccess();
    }

    @Override
    public void onDialogDismissed() {
    }

    @Override
    public AccountStore getSession() {
        return listener.getSession();
    }

    @Override
    public String toString() {
        return getClass().getSimpleName();
    }

    public static WalletFragment newInstance() {
        WalletFragment fragment = new WalletFragment();
        fragment.setArguments(new Bundle());
        return fragment;
    }

    public void loadBalance() {
        // This local variable shadows the field of the same name, which is why the fetch call
        // below uses this.listener.
        androidx.core.util.Consumer<List<Account>> listener = this::onAccountsLoaded;

        reloadButton.setEnabled(false);
        // Rotates the button around its centre from 0 to 360 degrees once per second. A repeat
        // count of -1 keeps it spinning until onAccountsLoaded cancels it.
        Animation an = new RotateAnimation(0.0f, 360.0f, Animation.RELATIVE_TO_SELF, .5f, Animation.RELATIVE_TO_SELF, .5f);
        an.setInterpolator(new AccelerateDecelerateInterpolator());
        an.setDuration(1000);
        an.setRepeatCount(-1);
        an.setFillAfter(true);
        reloadButton.startAnimation(an);

        this.listener.fetchAccounts(null, false, null, listener);
    }

    private void onAccountsLoaded(List<Account> accounts) {
        // A reply that arrives after the fragment has lost its context is ignored.
        if (getContext() == null) {
            return;
        }
        // The spin stops and the button is re-enabled before the null check, so a failed fetch
        // still allows another try.
        if (reloadButton.getAnimation() != null) {
            reloadButton.getAnimation().cancel();
        }
        reloadButton.setEnabled(true);
        if (accounts == null) {
            return;
        }
        App.getBoxStore().boxFor(Account.class).put(accounts);

        // Sums the balances of the fetched list, e.g. 10.5 and 4.25 give 14.75, shown with the
        // currency's fraction digits. An empty list shows 0.
        double amount = 0;
        for (Account acc : accounts) {
            amount += acc.getBalance();
        }

        CurrencyUnit unit = CurrencyUnit.of(AppSettings.getInstance().getCurrencyCode());
        balanceText.setText(LocaleFormats.formatDecimal(amount, unit.getFractionDigits()));
    }

    private void onTopupClicked(View view) {
        // Nothing happens when top-up is not available.
        if (TopUpHelper.isTopUpAvailable()) {
            TopUpHelper.showTopUpForMode(this, this.listener);
        }
    }

    private void onAddCardClicked(View view) {
        listener.onItemSelected(ItemType.CARDS_LIST, false);
    }

    private void onTransactionsClicked(View view) {
        listener.onItemSelected(ItemType.EVENTS, false);
    }

    /** The top-up modes 1 (Moja) and 6 (text) show their dialog over this screen too. */
    @Override
    public void onAccountSelected(Account account) {
        loadBalance();
    }

    @Override
    public void onSheetDismissed() {
    }

    /**
     * Common end of the success callbacks: it shows the success title and fetches the balance
     * again.
     */
    public void onTopupSuccess() {
        listener.setTitleRes(R.string.msg_stt_topup_success);
        loadBalance();
    }
}
