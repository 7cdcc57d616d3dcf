package app.transit.ui;

import androidx.annotation.Nullable;
import androidx.core.util.Consumer;
import androidx.core.util.Predicate;

import app.accounts.AccountStore;
import app.fare.Fare;
import app.tips.TipQueue;

import com.garratro.billet.clientv2.control.navigation.ItemType;
import com.garratro.billet.commonlib.data.dto.Account;
import com.garratro.billet.commonlib.data.dto.EventEntry;
import com.garratro.billet.commonlib.data.dto.NfcTag;
import com.garratro.billet.commonlib.data.dto.SubscriptionStub;
import com.garratro.billet.commonlib.transport.retrofit.Result;

import java.util.List;

/**
 * What the screens inside the main screen ask of it (implemented by MainFragment): the bars of the
 * host activity, the drawer and its items, and the shared server fetches. The default methods are
 * the other names under which the screens call the same actions.
 */
public interface MainView {
    void onMenuClicked();

    void onItemSelected(ItemType type, boolean clickOnList);

    void openDefaultItem();

    boolean isItemVisible(ItemType type);

    void setItemCount(ItemType type, int count);

    void setItemChecked(ItemType type, boolean enabled);

    void setItemBadge(ItemType type, @Nullable Integer badge);

    void setSwipeEnabled(boolean enabled);

    void setBalance(String balance);

    void refreshList();

    void goBack();

    boolean isAddCardBlocked();

    void setLoading(boolean loading);

    void setRefreshing(boolean refreshing);

    AccountStore getAccount();

    void selectAccount(Long accountId);

    long getSelectedId();

    TipQueue getRouter();

    void showError(String message);

    void showPage(int resId);

    void selectTab(int resId);

    void setTitleRes(int resId);

    void setProgress(int resId);

    void showIcon(int resId);

    void openScreen(String message);

    void openUrl(String message);

    void showDetails(String message);

    void showEvents(String message);

    void showBanner(@Nullable String message);

    void setSearchQuery(String message);

    void hideProgress();

    void setRange(int min, int max);

    void showNotice(String message, Runnable onClose);

    void askConfirm(int resId, Runnable action);

    void showConfirmation(int resId, Runnable action);

    void runWithDelay(int resId, Runnable action);

    void scheduleAction(int resId, Runnable action);

    void showProgressDelayed(int resId, Runnable action);

    void openPurchase(String title, String note, String hint, boolean icon, boolean about, boolean header, boolean note1, boolean hint1);

    void fetchAccounts(String scenario, boolean quiet, Predicate<Account> predicate, Consumer<List<Account>> callback);

    void fetchCards(String scenario, boolean quiet, Predicate<NfcTag> predicate, Consumer<List<NfcTag>> callback);

    void fetchSubscriptions(String scenario, boolean quiet, Predicate<SubscriptionStub> predicate, Consumer<List<SubscriptionStub>> callback);

    void fetchEvents(String scenario, boolean quiet, String sortField, List<String> statuses, List<Long> accounts, int offset, Predicate<EventEntry> predicate, Consumer<List<EventEntry>> callback);

    void fetchTickets(String fareId, @Nullable String code, String scenario, boolean quiet, Predicate<Fare> predicate, Consumer<Result<List<Fare>>> callback);

    default void showNotice(String message) {
        showNotice(message, null);
    }

    default void showErrorMessage(int resId) {
        showPage(resId);
    }

    default void setPosition(int resId) {
        showPage(resId);
    }

    default void showWarning(int resId) {
        selectTab(resId);
    }

    default void showMessage(int resId) {
        setTitleRes(resId);
    }

    default void showMessage(String message) {
        openScreen(message);
    }

    default void showToast(String message) {
        openScreen(message);
    }

    default void showTitle(String message) {
        openScreen(message);
    }

    default void showProgress(String message) {
        setSearchQuery(message);
    }

    default void setProgressMessage(String message) {
        setSearchQuery(message);
    }

    default void setBannerText(@Nullable String message) {
        showBanner(message);
    }

    default void hideLoading() {
        hideProgress();
    }

    default void showActionMessage(int resId, Runnable action) {
        scheduleAction(resId, action);
    }

    default void navigateTo(ItemType type, boolean clickOnList) {
        onItemSelected(type, clickOnList);
    }

    default void refreshUserProfile() {
        refreshList();
    }

    default void onProfileUpdated() {
        refreshList();
    }

    default void closeScreen() {
        goBack();
    }

    default TipQueue getTipQueue() {
        return getRouter();
    }

    default AccountStore getSession() {
        return getAccount();
    }

    default long getAmountMinor() {
        return getSelectedId();
    }

    default void openAppeal(long id) {
        selectAccount(id);
    }

    default void fetchEventPage(String scenario, boolean quiet, String sortField, List<String> statuses, List<Long> accounts, int offset, Predicate<EventEntry> predicate, Consumer<List<EventEntry>> callback) {
        fetchEvents(scenario, quiet, sortField, statuses, accounts, offset, predicate, callback);
    }
}
