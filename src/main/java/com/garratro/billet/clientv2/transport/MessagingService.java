/*
 * Turns incoming push messages into system notifications, but only while an account is logged in.
 * onMessageReceived checks the login and hands the message to handleDataMessage, which routes it
 * by its "dataType" and "messageType" data fields to the news, announcement or limit handlers.
 * News and announcement texts may be JSON objects of localized strings and are reduced to a single
 * value before being shown. Both notification builders create their channel on first use and post
 * under the same notification id, so a new notification replaces whichever one this service posted
 * before.
 */
package com.garratro.billet.clientv2.transport;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.os.Build;
import android.text.TextUtils;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import com.google.gson.reflect.TypeToken;

import app.accounts.AccountStore;
import app.core.SecurePrefs;
import app.util.AppUtils;
import app.util.LocaleFormats;

import com.garratro.billet.clientv2.ActivitySplash;
import com.garratro.billet.commonlib.data.dto.AuditEvent;
import com.garratro.billet.commonlib.model.settings.AppSettings;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import enr.transit.maf.R;

import java.lang.reflect.Type;
import java.util.Map;

import com.google.gson.Gson;

public class MessagingService extends FirebaseMessagingService {

    /**
     * Tapping opens ActivitySplash in a fresh task, because NEW_TASK together with CLEAR_TASK
     * drops any existing activity stack. The channel is created only when it does not exist yet,
     * so its title and importance are set just once.
     */
    private void showNewsNotification(String title, String text) {

        String channelId = getString(R.string.notification_news_channel_id);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, channelId)
                .setSmallIcon(R.mipmap.icon_notification_news)
                .setAutoCancel(true)
                .setChannelId(channelId)
                .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                .setContentText(text)
                .setContentTitle(title);

        Intent intent = new Intent(this, ActivitySplash.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        PendingIntent activity = PendingIntent.getActivity(this, 0, intent, AppUtils.orFlags());
        builder.setContentIntent(activity);

        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationManager == null) {
            AuditEvent.log("log", "push news: NotificationManager is null");
            return;
        }

        // Bubbles can only be allowed from API 29 on, so the call is guarded by the SDK check.
        int sdk = Build.VERSION.SDK_INT;
        NotificationChannel channel = notificationManager.getNotificationChannel(channelId);
        if (channel == null) {
            channel = new NotificationChannel(channelId, getString(R.string.notification_news_channel_title), NotificationManager.IMPORTANCE_HIGH);
            channel.setDescription(getString(R.string.notification_news_channel_title));
            if (sdk >= 29) {
                channel.setAllowBubbles(true);
            }
            notificationManager.createNotificationChannel(channel);
        }

        // The fixed id 0 is also used by showLimitNotification, so a news notification replaces a
        // limit notification and the other way round.
        notificationManager.notify(0, builder.build());
    }

    /**
     * The message is dropped when it has no id, or when both title and content are empty. If only
     * one of them is present, it is copied into the other, so the notification always has both.
     */
    private void handleAnnouncement(RemoteMessage message) {

        String id = message.getData().get("id");
        if (TextUtils.isEmpty(id)) {
            AuditEvent.log("log", "push announcement: no announcement id");
            return;
        }

        String title = message.getData().get("title");
        String content = message.getData().get("content");
        AppUtils.logDebug("id: " + id + ", title=" + title + ", content=" + content);

        if (TextUtils.isEmpty(title) && TextUtils.isEmpty(content)) {
            AuditEvent.log("log", "push announcement: empty content and title");
            return;
        }

        if (TextUtils.isEmpty(title)) {
            title = content;
        } else if (TextUtils.isEmpty(content)) {
            content = title;
        }

        Gson parser = new Gson();
        Type type = new TypeToken<Map<String, String>>() {
        }.getType();

        Map<String, String> map1 = null;
        Map<String, String> map2 = null;

        // A title that is not a JSON object makes Gson throw, and the exception is ignored, so the
        // plain text is kept. Parsing an empty string gives null and likewise keeps the text.
        try {
            map1 = parser.fromJson(title, type);
        } catch (Exception ignore) {
        }

        try {
            map2 = parser.fromJson(content, type);
        } catch (Exception ignore) {
        }

        // The localized pick replaces the text only when it is non-empty, so a map with no usable
        // entry leaves the raw JSON as the title.
        if (map1 != null) {
            String localized = LocaleFormats.pickLocalizedValue(map1);
            if (!TextUtils.isEmpty(localized)) {
                title = localized;
            }
        }

        if (map2 != null) {
            String localized = LocaleFormats.pickLocalizedValue(map2);
            if (!TextUtils.isEmpty(localized)) {
                content = localized;
            }
        }

        AuditEvent.log("log", "push announcement: Localized title: " + title + ", localized content: " + content);

        showNewsNotification(title, content);
    }

    /**
     * Reads "entityType" case-insensitively and formats "quantity" into one of three string
     * resources. Unknown or empty types are only logged and show nothing.
     */
    private void handleLimitMessage(RemoteMessage message) {
        String code = message.getData().get("entityType");
        String messageText;

        if (!TextUtils.isEmpty(code)) {
            // limit found
            String amount = message.getData().get("quantity");
            AppUtils.logDebug("code: " + code);
            AppUtils.logDebug("amount: " + amount);

            switch (code.toLowerCase()) {
                case "money": {
                    // For money the currency code is appended after a space. For example, quantity
                    // "50" becomes "50 " followed by the configured code. The variable code is
                    // reused to hold the formatted text.
                    code = getString(R.string.notification_limit_money, amount + " " + AppSettings.getInstance().getCurrencyCode());
                    showLimitNotification(code);
                    return;
                }
                case "trips": {
                    code = getString(R.string.notification_limit_trips, amount);
                    showLimitNotification(code);
                    return;
                }
                case "days": {
                    code = getString(R.string.notification_limit_days, amount);
                    showLimitNotification(code);
                    return;
                }
                default:
                    messageText = "Unknown code: " + code;
                    break;
            }
        } else {
            messageText = "Code is empty, exiting";
        }

        AppUtils.logDebug(messageText);

    }

    /**
     * Works the same way as handleAnnouncement. Before showing the notification, it also stores
     * the asset id in secure preferences under "s14".
     */
    private void handleAssetNews(RemoteMessage message) {

        String id = message.getData().get("id");
        if (TextUtils.isEmpty(id)) {
            AuditEvent.log("log", "push news: no assets id");
            return;
        }

        AuditEvent.log("log", "push: news, asset id " + id);

        String title = message.getData().get("title");
        String content = message.getData().get("content");
        String logText = "id: " + id + ", title=" + title + ", content=" + content;

        AppUtils.logDebug(logText);

        if (TextUtils.isEmpty(title) && TextUtils.isEmpty(content)) {
            AuditEvent.log("log", "push news: empty content and title");
            return;
        }

        if (TextUtils.isEmpty(title)) {
            title = content;
        } else if (TextUtils.isEmpty(content)) {
            content = title;
        }

        Gson parser = new Gson();
        Type type = new TypeToken<Map<String, String>>() {
        }.getType();

        Map<String, String> map1 = null;
        Map<String, String> map2 = null;

        try {
            map1 = parser.fromJson(title, type);
        } catch (Exception ignore) {
        }

        try {
            map2 = parser.fromJson(content, type);
        } catch (Exception ignore) {
        }

        if (map1 != null) {
            String localized = LocaleFormats.pickLocalizedValue(map1);
            if (!TextUtils.isEmpty(localized)) {
                title = localized;
            }
        }

        if (map2 != null) {
            String localized = LocaleFormats.pickLocalizedValue(map2);
            if (!TextUtils.isEmpty(localized)) {
                content = localized;
            }
        }

        AuditEvent.log("log", "push news: Localized title: " + title + ", localized content: " + content);

        SecurePrefs.putStringPref("s14", id);

        showNewsNotification(title, content);
    }

    /**
     * ASSET and ANNOUNCEMENT are checked first and return early. Only after that is "messageType"
     * checked for "limit". Any other message that has a non-empty "content" field is shown as a
     * limit notification with the raw text.
     */
    private void handleDataMessage(RemoteMessage message) {

        String dataType = message.getData().get("dataType");
        if ("ASSET".equalsIgnoreCase(dataType)) {
            AuditEvent.log("log", "new push: message news");
            handleAssetNews(message);
            return;
        }

        if ("ANNOUNCEMENT".equalsIgnoreCase(dataType)) {
            AuditEvent.log("log", "new push: message announcement");
            handleAnnouncement(message);
            return;
        }

        String messageType = message.getData().get("messageType");

        if (messageType != null && messageType.equalsIgnoreCase("limit")) {
            handleLimitMessage(message);
        } else {
            String content = message.getData().get("content");
            if (!TextUtils.isEmpty(content)) {
                showLimitNotification(content);
            } else {
                AppUtils.logDebug("No message type field and no content, possible server error. Exiting");
            }
        }

    }

    /**
     * Uses a custom RemoteViews layout whose body shows the message. No content intent is set, so
     * tapping the notification does not open an activity.
     */
    private void showLimitNotification(String message) {
        String channelId = getString(R.string.notification_limit_channel_id);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, channelId);
        builder.setSmallIcon(R.drawable.icon_bpcbillet);
        builder.setAutoCancel(true);
        builder.setChannelId(channelId);
        builder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
        builder.setContentIntent(null);

        RemoteViews collapsedView = new RemoteViews(getBaseContext().getPackageName(),
                R.layout.notification_limit);

        collapsedView.setTextViewText(R.id.notification_body, message);

        int sdk = Build.VERSION.SDK_INT;

        builder.setContent(collapsedView);

        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        if (notificationManager == null) {
            AppUtils.logDebug("NotificationManager is null, cannot show notification");
            return;
        }

        // The channel gets a separate description string from the news channel. Like the news
        // channel, it is created only once.
        NotificationChannel channel = notificationManager.getNotificationChannel(channelId);
        if (channel == null) {
            channel = new NotificationChannel(channelId, getString(R.string.notification_limit_channel_title), NotificationManager.IMPORTANCE_HIGH);
            channel.setDescription(getString(R.string.notification_limit_channel_description));
            if (sdk >= 29) {
                channel.setAllowBubbles(true);
            }
            notificationManager.createNotificationChannel(channel);
        }

        notificationManager.notify(0, builder.build());
    }

    @Override
    public void onMessageReceived(RemoteMessage message) {
        AppUtils.logDebug("PUSH from: " + message.getFrom());

        // A null result from reloadLogin means no one is logged in, and the message is discarded
        // before any parsing.
        AccountStore accountStore = new AccountStore(getBaseContext());
        if (accountStore.reloadLogin() == null) {
            //discard message
            AuditEvent.log("log", "Remote message " + message.getMessageId() + " skipped, not logged in");
            return;
        }

        handleDataMessage(message);
    }

    @Override
    public void onNewToken(String s) {
        // Only calls the parent and logs the event. The new token is not stored or sent anywhere
        // here.
        super.onNewToken(s);
        AppUtils.logDebug("----- NEW FCM TOKEN received");
    }
}
