/*
 * Runs a background sync for a signed-in account. It makes sure preferences and settings are
 * ready, gets an access token by password login when none is cached, and then starts three
 * independent downloads: tags, accounts and tickets. Each download's callback stores the fetched
 * data in the object box store and then raises local notifications for newly blocked tags, account
 * balances that dropped below a configured limit, and subscription tickets with little left.
 * Notification state lives in secure preferences (a JSON list of notified tag ids and one
 * notification id counter) and in flags on stored limits and menu tiles, so a condition is not
 * reported again on every sync.
 */
package app.sync;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.AbstractThreadedSyncAdapter;
import android.content.ContentProviderClient;
import android.content.Context;
import android.content.SyncResult;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;

import app.accounts.AccountStore;
import app.core.CurrencyUnit;
import app.core.SecurePrefs;
import app.query.NfcTagQueries;
import app.util.AppUtils;
import app.util.Credentials;
import app.util.LocaleFormats;

import com.garratro.billet.commonlib.App;
import com.garratro.billet.commonlib.ResourceIds;
import com.garratro.billet.commonlib.StringIds;
import com.garratro.billet.commonlib.data.common.AccountRaw;
import com.garratro.billet.commonlib.data.common.TagRaw;
import com.garratro.billet.commonlib.data.common.TicketRaw;
import com.garratro.billet.commonlib.data.dto.Account;
import com.garratro.billet.commonlib.data.dto.AccountLimit;
import com.garratro.billet.commonlib.data.dto.AuditEvent;
import com.garratro.billet.commonlib.data.dto.MenuTile;
import com.garratro.billet.commonlib.data.dto.NfcTag;
import com.garratro.billet.commonlib.data.dto.SubscriptionStub;
import com.garratro.billet.commonlib.model.settings.AppSettings;
import com.garratro.billet.commonlib.transport.retrofit.AuthApi;
import com.garratro.billet.commonlib.transport.retrofit.RequestException;
import com.garratro.billet.commonlib.transport.retrofit.TransportApiClient;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class AccountSyncAdapter extends AbstractThreadedSyncAdapter {

    /**
     * Supplies the login and password bytes for the platform account passed to onPerformSync; it
     * is built once from the adapter's context.
     */
    private final AccountStore session;

    public AccountSyncAdapter(Context context, boolean autoInit) {
        super(context, autoInit);
        session = new AccountStore(getContext());
    }

    /**
     * Callback given to the password login. It routes the result into onTokenReceived, which
     * continues the sync, so data loading after a login depends on this field.
     */
    private final AuthApi.AuthCallback tokenCallback = r -> onTokenReceived(r);

    /**
     * Всё что связано с загрузкой данных
     */

    public static void loadTickets(final Context context) {
        // Static so it can be called outside a sync. Without a notification manager it returns
        // before any request is made, so the ticket tiles are not refreshed either.
        final NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (mNotificationManager == null) {
            AuditEvent.log("log", "background load: NM unavailable, exiting");
            return;
        }
        // Runs when the ticket request finishes. A null list with no error also counts as a
        // failure, but only a real error is logged as an exception.
        TransportApiClient.ResultCallback<List<TicketRaw>> callback = (subscriptionRaws, error) -> {
            if (error != null || subscriptionRaws == null) {
                if (error != null) {
                    AuditEvent.logException(error);
                    AppUtils.logError(error);
                }
                AuditEvent.log("log", "background load: tickets error");
                return;
            }

            // All tiles are loaded once and matched against every stub. A tile is updated only if
            // it is a subscription monitor whose id3 equals the stub's ticket id.
            List<MenuTile> menuTiles = App.getBoxStore().boxFor(MenuTile.class).getAll();

            for (SubscriptionStub stub : SubscriptionStub.filterStubs(subscriptionRaws, null)) {
                for (MenuTile tile : menuTiles) {
                    if (tile.getActionType() == MenuTile.ActionType.SUBSCRIPTION_MONITOR &&
                            tile.id3 == stub.ticketId) {
                        // The percent text and tinted bitmap are refreshed and saved before the
                        // notification checks, so tiles update even when no alert is due.
                        tile.percentDisplay = stub.percentDisplay;
                        tile.setBitmap(MenuTile.createTintedBitmap(context, stub.percentValue));

                        //обновляем плитку
                        App.getBoxStore().boxFor(MenuTile.class).put(tile);

                        //Флаг 2 в id4: оповещение включено
                        if ((tile.id4 & 2L) == 0L)
                            continue;
                        //Оповещаем при остатке не больше 15% и если флаг 4 (оповещение уже было) не выставлен
                        if (stub.percentValue != null && stub.percentValue > 15 || (tile.id4 & 4L) > 0L)
                            continue;
                        // Reached only when flag 2 is set, flag 4 is clear, and percentValue is
                        // null or at most 15. Because && binds tighter than ||, a stub at 10
                        // percent with id4 = 2 gets here, while 20 percent or id4 = 6 skips. A
                        // null percentValue does not cause a skip.
                        String message = context.getString(StringIds.ticketExpiryMessage, stub.name, stub.expiryDate);
                        NotificationCompat.Builder builder;
                        String channelId;
                        // The same channel id is given to the builder and used below to look up or
                        // create the channel, so the two must match.
                        channelId = context.getString(StringIds.ticketChannelId);
                        builder = new NotificationCompat.Builder(context, channelId);
                        builder.setSmallIcon(ResourceIds.notificationIcon);
                        builder.setAutoCancel(true);
                        builder.setContentTitle(context.getString(StringIds.ticketNotificationTitle));
                        // Sound
                        Uri alarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                        builder.setSound(alarmSound);
                        builder.setContentIntent(null);
                        NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle().bigText(message);
                        builder.setStyle(bigTextStyle);
                        builder.setContentText(message);
                        int currentApiVersion = Build.VERSION.SDK_INT;
                        // Channels exist only from Android O on. An existing channel is reused as
                        // it is, so changing the name, description or importance here has no
                        // effect where the channel was already created.
                        if (currentApiVersion >= Build.VERSION_CODES.O) {
                            NotificationChannel notificationChannel = mNotificationManager.getNotificationChannel(channelId);
                            if (notificationChannel == null) {
                                String CHANNEL_NAME = context.getString(StringIds.ticketChannelName);
                                int importance = NotificationManager.IMPORTANCE_HIGH;
                                notificationChannel = new NotificationChannel(channelId, CHANNEL_NAME, importance);
                                notificationChannel.setDescription(context.getString(StringIds.ticketChannelDescription));
                                // Bubbles are allowed only from Android Q, where that setter
                                // exists.
                                if (currentApiVersion >= Build.VERSION_CODES.Q)
                                    notificationChannel.setAllowBubbles(true);
                                mNotificationManager.createNotificationChannel(notificationChannel);
                            }
                        }
                        builder.setChannelId(channelId);
                        // Ids come from one counter in secure preferences that the account limit
                        // and tag block notifications also use, so each post gets a new id instead
                        // of replacing an earlier one. Example: a stored 41 gives id 42, and 42 is
                        // written back.
                        int newId = SecurePrefs.getIntPref("accLimitNotifyLastId");
                        mNotificationManager.notify(++newId, builder.build());
                        SecurePrefs.putIntPref("accLimitNotifyLastId", newId);

                        // Flag 4 marks the alert as sent, so the check above skips this tile on
                        // later syncs. The tile is saved a second time to persist the flag.
                        tile.id4 |= 4L;
                        App.getBoxStore().boxFor(MenuTile.class).put(tile);
                    }
                }
            }

            AuditEvent.log("log", "background load: tickets processed");
        };
        TransportApiClient.getInstance().getTickets(callback);
    }

    /**
     * Starts the tag request without waiting; onTagsLoaded handles the result on the callback.
     */
    private void loadTags(Context context) {
        TransportApiClient.ResultCallback<List<TagRaw>> callback = (tagRaws, error) -> onTagsLoaded(context, tagRaws, error);
        TransportApiClient.getInstance().getTags(callback);
    }

    /**
     * Starts the account request without waiting; onAccountsLoaded handles the result and then
     * checks limits.
     */
    private void loadAccounts(final Context context) {
        TransportApiClient.ResultCallback<List<AccountRaw>> callback = (accountRaws, error) -> onAccountsLoaded(context, accountRaws, error);
        TransportApiClient.getInstance().getAccounts(callback);
    }

    /**
     * Matches each stored account to a limit by accountId and uses limit.notified so an alert is
     * sent once per drop below the limit. Nothing happens if either box is empty.
     */
    private void checkAccountLimits(Context context) {
        List<Account> accounts = App.getBoxStore().boxFor(Account.class).getAll();
        List<AccountLimit> limits = App.getBoxStore().boxFor(AccountLimit.class).getAll();
        if (accounts.size() == 0 || limits.size() == 0)
            return;

        for (Account account : accounts) {
            for (AccountLimit limit : limits) {
                if (account.getId() == limit.accountId) {
                    // Recovery case: the balance is back at or above the limit while notified, so
                    // the flag is reset and saved, and a later drop can alert again. Example:
                    // limit 100, balance 150, notified true becomes false.
                    if ((account.getBalance() >= limit.limit) && limit.notified) {
                        limit.notified = false;
                    } else {
                        // Leaves without saving when nothing changes: balance at or above the
                        // limit and not notified, or below it and already notified. The remaining
                        // case is below and not yet notified, e.g. limit 100, balance 80, notified
                        // false, which shows the alert and sets the flag.
                        if (!(account.getBalance() < limit.limit) || limit.notified)
                            break;
                        showAccountLimitNotification(context, account, limit);
                        limit.notified = true;
                    }
                    //Обновляем лимит
                    App.getBoxStore().boxFor(AccountLimit.class).put(limit);
                    // Only the first limit that matches the account is handled. This break also
                    // ends the inner loop after a save.
                    break;
                }
            }
        }
    }

    /**
     * Starts the three requests one after another without waiting. Their callbacks run
     * independently, so no order between tag, account and ticket processing can be assumed.
     */
    private void loadAllData() {
        AppUtils.logDebug("----- PERFORM loading data");
        loadTags(getContext());
        loadAccounts(getContext());
        loadTickets(getContext());
    }

    /**
     * Continues the password login. An error or an empty access or refresh token ends this sync
     * without loading data. Otherwise the refresh token goes to secure preferences, the access
     * token is cached in App, and loading starts.
     */
    private void onTokenReceived(AuthApi.AuthResult authResult) {
        if (authResult.error != null) {
            AppUtils.logDebug("----- ERROR getting token");
            AppUtils.logError(authResult.error);
            return;
        }
        if (TextUtils.isEmpty(authResult.accessToken) || TextUtils.isEmpty(authResult.refreshToken)) {
            AppUtils.logDebug("----- EMPTY tokens received");
            AppUtils.logError(authResult.error);
            return;
        }
        AppUtils.logDebug("----- TOKEN received");
        SecurePrefs.putStringPref("s26", authResult.refreshToken);
        App.setAccessToken(authResult.accessToken);
        loadAllData();
    }

    private void onTagsLoaded(Context context, List<TagRaw> rawData, RequestException error) {

        // A null list with no error also counts as a failure; nothing is saved and no tag
        // notifications are checked.
        if (error != null || rawData == null) {
            if (error != null) {
                AuditEvent.logException(error);
                AppUtils.logError(error);
            }
            AuditEvent.log("log", "background load: tags error");
            return;
        }

        // Raw tags that NfcTag.fromTagRaw turns into null are dropped. The rest are sorted by
        // their natural order before saving.
        List<NfcTag> tagList = new ArrayList<>();
        for (TagRaw raw : rawData) {
            NfcTag tag = NfcTag.fromTagRaw(raw);
            if (tag != null)
                tagList.add(tag);
        }

        Collections.sort(tagList);
        NfcTagQueries.saveTags(tagList);
        // Runs after saveTags so the blocked-tag check reads the tags that were just saved.
        notifyBlockedTags(context);
        AuditEvent.log("log", "background load: tag processed");
    }

    private void onAccountsLoaded(Context context, List<AccountRaw> rawData, RequestException error) {

        if (error != null || rawData == null) {
            if (error != null) {
                AuditEvent.logException(error);
                AppUtils.logError(error);
            }
            AuditEvent.log("log", "background load: accounts error");
            return;
        }

        // Accounts are converted, sorted and written to the box before the limit check, because
        // checkAccountLimits reads balances back from the box.
        List<Account> accounts = Account.fromRawList(rawData);
        Collections.sort(accounts);
        App.getBoxStore().boxFor(Account.class).put(accounts);
        //Проверяем лимиты счетов на достижение и отправку уведомления по событию
        checkAccountLimits(context);
        AuditEvent.log("log", "background load: accounts processed");
    }


    @Override
    public void onPerformSync(android.accounts.Account account, Bundle extras, String authority, ContentProviderClient provider, SyncResult syncResult) {
        AppUtils.logDebug("----- SYNC start");
        // Preferences and settings are initialised only if not done yet, since every later step
        // reads them. An existing initialisation is kept.
        if (SecurePrefs.isUninitialized()) {
            SecurePrefs.init(getContext());
        }
        if (!AppSettings.isInitialized()) {
            AppSettings.init(getContext(), false);
        }
        // A fresh AccountStore reloads the stored login. Without one, the sync ends with nothing
        // fetched.
        Credentials token = new AccountStore(getContext()).reloadLogin();
        if (token == null) {
            AppUtils.logDebug("----- NOT LOGGED IN, EXITING");
            return;
        }
        // With no cached access token, the password login runs asynchronously and loadAllData is
        // reached only through tokenCallback. With a cached token, loading starts right away.
        if (TextUtils.isEmpty(App.getAccessToken())) {
            AppUtils.logDebug("----- TOKEN not found, getting");
            AuthApi authApi = new AuthApi(AppSettings.getInstance().getHostUrl());
            authApi.loginWithPassword(session.getLogin(account), session.getPasswordBytes(account), tokenCallback);
            //дальше управление передается в обработчик полученного токена
        } else loadAllData();
    }


    /**
     * Notifies each tag that has become system blocked, once, using a JSON list of already
     * notified tag ids kept in secure preferences. With no stored tags it returns and leaves that
     * list unchanged.
     */
    private void notifyBlockedTags(Context context) {
        List<NfcTag> allTags = NfcTagQueries.getAllTags();
        if (allTags.size() == 0)
            return;

        List<String> notifyTagsList = new ArrayList<>();
        try {
            String tagIdsJson = SecurePrefs.getStringPref("tagBlockNotifyIds");
            // An empty preference is read as an empty array. Malformed JSON is logged and ends the
            // method before any notification or write.
            JSONArray tagIdsJsonArr = new JSONArray(TextUtils.isEmpty(tagIdsJson) ? "[]" : tagIdsJson);
            for (int i = 0; i < tagIdsJsonArr.length(); i++)
                notifyTagsList.add(tagIdsJsonArr.getString(i));
        } catch (JSONException e) {
            AuditEvent.logException(e);
            AppUtils.logError(e);
            return;
        }

        // Ids are compared as strings. A blocked tag not yet listed is notified and added, and an
        // unblocked tag is removed so a later block alerts again. Example: stored ["7"], tags 7
        // and 9 blocked, 12 unblocked: one notification for 9, and ["7","9"] is stored.
        for (NfcTag tag : allTags) {
            if (tag.isSystemBlocked()) {
                if (notifyTagsList.contains("" + tag.getId()))
                    continue;
                notifyTagsList.add("" + tag.getId());
                showTagBlockNotification(context, tag);
            } else {
                notifyTagsList.remove("" + tag.getId());
            }
        }

        JSONArray updTagIdsJsonArr = new JSONArray();
        for (String tagId : notifyTagsList) {
            updTagIdsJsonArr.put(tagId);
        }
        // Ids of tags missing from the current list stay stored, since only tags seen in the loop
        // are added or removed.
        SecurePrefs.putStringPref("tagBlockNotifyIds", updTagIdsJsonArr.toString());
    }

    /**
     * Public and static, so it can be used outside the sync. The text pattern from secure
     * preferences receives, in order, the account name, the formatted balance and the formatted
     * limit, both using the currency's fraction digits and symbol. The builder is prepared before
     * the manager check, so a missing manager means nothing is posted.
     */
    public static void showAccountLimitNotification(Context context, Account account, AccountLimit limit) {
        NotificationCompat.Builder builder;
        String channelId = context.getString(StringIds.accLimitChannelId);
        CurrencyUnit currUnit = CurrencyUnit.of(account.getCurrency());
        builder = new NotificationCompat.Builder(context, channelId);
        builder.setSmallIcon(ResourceIds.notificationIcon);
        builder.setAutoCancel(true);
        builder.setContentTitle(context.getString(StringIds.accLimitNotificationTitle));
        // Sound
        Uri alarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        builder.setSound(alarmSound);
        builder.setContentIntent(null);
        String notifyMessage = String.format(SecurePrefs.getStringPref("accLimitNotifyText"), account.getName(),
                LocaleFormats.formatDecimalWithUnit(account.getBalance(), currUnit.getFractionDigits(), currUnit.getSymbol()),
                LocaleFormats.formatDecimalWithUnit(limit.limit, currUnit.getFractionDigits(), currUnit.getSymbol()));
        NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle().bigText(notifyMessage);
        builder.setStyle(bigTextStyle);
        builder.setContentText(notifyMessage);
        NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (mNotificationManager == null)
            return;
        int currentApiVersion = Build.VERSION.SDK_INT;
        if (currentApiVersion >= Build.VERSION_CODES.O) {
            NotificationChannel notificationChannel = mNotificationManager.getNotificationChannel(channelId);
            if (notificationChannel == null) {
                String CHANNEL_NAME = context.getString(StringIds.accLimitChannelName);
                int importance = NotificationManager.IMPORTANCE_HIGH;
                notificationChannel = new NotificationChannel(channelId, CHANNEL_NAME, importance);
                notificationChannel.setDescription(context.getString(StringIds.accLimitChannelDescription));
                if (currentApiVersion >= Build.VERSION_CODES.Q)
                    notificationChannel.setAllowBubbles(true);
                mNotificationManager.createNotificationChannel(notificationChannel);
            }
        }
        builder.setChannelId(channelId);
        // Draws from the same id counter as the ticket and tag notifications.
        int newId = SecurePrefs.getIntPref("accLimitNotifyLastId");
        mNotificationManager.notify(++newId, builder.build());
        SecurePrefs.putIntPref("accLimitNotifyLastId", newId);
    }

    /**
     * Channel and id handling match the account limit notification, with a channel of its own. The
     * preference pattern here receives only the tag name.
     */
    private void showTagBlockNotification(Context context, NfcTag tag) {
        NotificationCompat.Builder builder;
        String channelId = context.getString(StringIds.tagBlockChannelId);
        builder = new NotificationCompat.Builder(context, channelId);
        builder.setSmallIcon(ResourceIds.notificationIcon);
        builder.setAutoCancel(true);
        builder.setContentTitle(context.getString(StringIds.tagBlockNotificationTitle));
        // Sound
        Uri alarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        builder.setSound(alarmSound);
        builder.setContentIntent(null);
        String notifyMessage = String.format(SecurePrefs.getStringPref("tagBlockNotifyText"), tag.getName());
        NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle().bigText(notifyMessage);
        builder.setStyle(bigTextStyle);
        builder.setContentText(notifyMessage);
        NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (mNotificationManager == null)
            return;
        int currentApiVersion = Build.VERSION.SDK_INT;
        if (currentApiVersion >= Build.VERSION_CODES.O) {
            NotificationChannel notificationChannel = mNotificationManager.getNotificationChannel(channelId);
            if (notificationChannel == null) {
                String CHANNEL_NAME = context.getString(StringIds.tagBlockChannelName);
                int importance = NotificationManager.IMPORTANCE_HIGH;
                notificationChannel = new NotificationChannel(channelId, CHANNEL_NAME, importance);
                notificationChannel.setDescription(context.getString(StringIds.tagBlockChannelDescription));
                if (currentApiVersion >= Build.VERSION_CODES.Q)
                    notificationChannel.setAllowBubbles(true);
                mNotificationManager.createNotificationChannel(notificationChannel);
            }
        }
        builder.setChannelId(channelId);
        // Uses the account limit counter key, so tag, account and ticket notifications all draw
        // ids from one sequence.
        int newId = SecurePrefs.getIntPref("accLimitNotifyLastId");
        mNotificationManager.notify(++newId, builder.build());
        SecurePrefs.putIntPref("accLimitNotifyLastId", newId);
    }

}
