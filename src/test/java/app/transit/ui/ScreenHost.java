package app.transit.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.Nullable;
import androidx.core.util.Consumer;
import androidx.core.util.Predicate;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import app.accounts.AccountStore;
import app.fare.Fare;
import app.tips.TipQueue;

import com.garratro.billet.clientv2.control.navigation.ItemType;
import com.garratro.billet.commonlib.data.dto.Account;
import com.garratro.billet.commonlib.data.dto.EventEntry;
import com.garratro.billet.commonlib.data.dto.NfcTag;
import com.garratro.billet.commonlib.data.dto.SubscriptionStub;
import com.garratro.billet.commonlib.data.common.FareRaw;
import com.garratro.billet.commonlib.transport.retrofit.Result;
import com.garratro.billet.commonlib.transport.retrofit.TransportApiClient;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

/**
 * Test host for one screen: the parent fragment that the app's screens attach to (as they attach
 * to the main screen), which records what the screen tells its host.
 */
public class ScreenHost extends Fragment implements MainView {

    public final List<String> calls = new ArrayList<>();
    static ScreenHost last;
    private TipQueue tips;
    private AccountStore accounts;

    /** Starts an activity with a host and the given screen inside it. */
    public static ScreenHost show(Fragment screen) {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        activity.setTheme(enr.transit.maf.R.style.AppTheme);
        ScreenHost host = new ScreenHost();
        last = host;
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, host).commitNow();
        host.getChildFragmentManager().beginTransaction().add(1, screen).commitNow();
        ShadowLooper.idleMainLooper();
        return host;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout root = new FrameLayout(inflater.getContext());
        root.setId(1);
        tips = new TipQueue(root);
        accounts = new AccountStore(inflater.getContext());
        return root;
    }

    /** Clicks a view, or the part of a composite button that takes its clicks. */
    public static void click(View view) {
        if (view.hasOnClickListeners() || !(view instanceof ViewGroup)) {
            view.performClick();
            return;
        }
        ViewGroup group = (ViewGroup) view;
        for (int i = group.getChildCount() - 1; i >= 0; i--) {
            if (group.getChildAt(i).hasOnClickListeners()) {
                group.getChildAt(i).performClick();
                return;
            }
        }
        view.performClick();
    }

    private void record(String call) {
        calls.add(call);
    }

    public boolean called(String call) {
        return calls.contains(call);
    }

    @Override public void onMenuClicked() { record("onMenuClicked"); }
    @Override public void onItemSelected(ItemType type, boolean clickOnList) { record("onItemSelected " + type); }
    @Override public void openDefaultItem() { record("openDefaultItem"); }
    @Override public boolean isItemVisible(ItemType type) { return true; }
    @Override public void setItemCount(ItemType type, int count) { record("setItemCount " + type + " " + count); }
    @Override public void setItemChecked(ItemType type, boolean enabled) { record("setItemChecked " + type + " " + enabled); }
    @Override public void setItemBadge(ItemType type, @Nullable Integer badge) { record("setItemBadge " + type + " " + badge); }
    @Override public void setSwipeEnabled(boolean enabled) { record("setSwipeEnabled " + enabled); }
    @Override public void setBalance(String balance) { record("setBalance " + balance); }
    @Override public void refreshList() { record("refreshList"); }
    @Override public void goBack() { record("goBack"); }
    @Override public boolean isBusy() { return false; }
    @Override public void setLoading(boolean loading) { record("setLoading " + loading); }
    @Override public void setRefreshing(boolean refreshing) { record("setRefreshing " + refreshing); }
    @Override public AccountStore getAccount() { return accounts; }
    @Override public void selectAccount(Long accountId) { record("selectAccount " + accountId); }
    @Override public long getSelectedId() { return 0; }
    @Override public TipQueue getRouter() { return tips; }
    @Override public void showError(String message) { record("showError " + message); }
    @Override public void showPage(int resId) { record("showPage " + getString(resId)); }
    @Override public void selectTab(int resId) { record("selectTab " + getString(resId)); }
    @Override public void setTitleRes(int resId) { record("setTitleRes " + getString(resId)); }
    @Override public void setProgress(int resId) { record("setProgress " + resId); }
    @Override public void showIcon(int resId) { record("showIcon " + resId); }
    @Override public void openScreen(String message) { record("openScreen " + message); }
    @Override public void openUrl(String message) { record("openUrl " + message); }
    @Override public void showDetails(String message) { record("showDetails " + message); }
    @Override public void showEvents(String message) { record("showEvents " + message); }
    @Override public void showBanner(@Nullable String message) { record("showBanner " + message); }
    @Override public void setSearchQuery(String message) { record("setSearchQuery " + message); }
    @Override public void hideProgress() { record("hideProgress"); }
    @Override public void setRange(int min, int max) { record("setRange " + min + " " + max); }
    @Override public void showNotice(String message, Runnable onClose) { record("showNotice " + message); }
    @Override public void askConfirm(int resId, Runnable action) { record("askConfirm " + getString(resId)); }
    @Override public void showConfirmation(int resId, Runnable action) { record("showConfirmation " + getString(resId)); }
    @Override public void runWithDelay(int resId, Runnable action) { record("runWithDelay " + getString(resId)); }
    @Override public void scheduleAction(int resId, Runnable action) { record("scheduleAction " + getString(resId)); }
    @Override public void showProgressDelayed(int resId, Runnable action) { record("showProgressDelayed " + resId); }
    @Override public void openPurchase(String title, String note, String hint, boolean icon, boolean about, boolean header, boolean note1, boolean hint1) { record("openPurchase " + title); }
    @Override public void fetchAccounts(String scenario, boolean quiet, Predicate<Account> predicate, Consumer<List<Account>> callback) { record("fetchAccounts"); }
    @Override public void fetchCards(String scenario, boolean quiet, Predicate<NfcTag> predicate, Consumer<List<NfcTag>> callback) { record("fetchCards"); }
    @Override public void fetchSubscriptions(String scenario, boolean quiet, Predicate<SubscriptionStub> predicate, Consumer<List<SubscriptionStub>> callback) { record("fetchSubscriptions"); }
    @Override public void fetchEvents(String scenario, boolean quiet, String sortField, List<String> statuses, List<Long> accounts, int offset, Predicate<EventEntry> predicate, Consumer<List<EventEntry>> callback) { record("fetchEvents"); }
    /** The fares, as the main screen hands them on: each raw fare's kinds that pass the filter. */
    @Override public void fetchTickets(String fareId, @Nullable String code, String scenario, boolean quiet, Predicate<Fare> predicate, Consumer<Result<List<Fare>>> callback) {
        record("fetchTickets");
        TransportApiClient.getInstance().getFares(fareId, code, (raws, error) -> {
            if (error != null || raws == null) {
                callback.accept(Result.error(error, quiet));
                return;
            }
            List<Fare> fares = new ArrayList<>();
            for (FareRaw raw : raws) {
                for (Fare fare : Fare.createFares(requireContext(), raw)) {
                    if (predicate == null || predicate.test(fare)) fares.add(fare);
                }
            }
            callback.accept(Result.success(fares));
        });
    }
}
