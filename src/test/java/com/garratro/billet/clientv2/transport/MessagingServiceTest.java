/*
 * Drives the messaging service directly with hand-built RemoteMessage payloads and reads the
 * results back from Robolectric's shadow notification manager. A single service instance receives
 * four messages in order: a limit message before sign-in, then a news item, an announcement and
 * the same limit message after MainScreen.open(). The order matters, because the first assertion
 * depends on nobody being signed in yet. Results are read from slot 0 and from the final count,
 * which shows that the notifications posted after sign-in end up as one.
 */
package com.garratro.billet.clientv2.transport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.view.View;
import android.widget.TextView;

import app.core.SecurePrefs;

import com.garratro.billet.clientv2.ActivitySplash;
import com.garratro.billet.clientv2.MainScreen;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

import enr.transit.maf.R;

/**
 * Push messages as Firebase hands them to the app's messaging service: each kind that the code
 * handles (news, announcement, account limit) shows its notification, and only while a user is
 * signed in.
 */
@RunWith(RobolectricTestRunner.class)
public class MessagingServiceTest {

    @After
    public void stop() {
        // Ends what MainScreen.open() started, so the next test does not begin with a user already
        // signed in.
        MainScreen.close();
    }

    @Test
    public void pushMessagesShowTheirNotificationsOnlyWhenSignedIn() throws Exception {
        // Every notification the service posts is read back through this shadow of the
        // application's NotificationManager.
        ShadowNotificationManager notifications = shadowOf(
                RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class));
        MessagingService service = Robolectric.setupService(MessagingService.class);
        // This message is built once and sent twice. Before sign-in it must post nothing; after
        // sign-in its body is built from entityType and quantity, so trips and 3 give "3 trips
        // left".
        RemoteMessage limit = new RemoteMessage.Builder("sender").addData("messageType", "limit")
                .addData("entityType", "trips").addData("quantity", "3").build();
        service.onMessageReceived(limit);
        assertEquals(0, notifications.size());

        // Signs a user in, so every message from here on is expected to reach the notification
        // manager.
        MainScreen.open();
        // The title arrives as a JSON object keyed by language, and the assertion below expects
        // only the "en" value to reach the notification title.
        service.onMessageReceived(new RemoteMessage.Builder("sender").addData("dataType", "ASSET")
                .addData("id", "801").addData("title", "{\"en\":\"New route 46\"}").addData("content", "Every 10 minutes").build());
        Notification news = notifications.getNotification(0);
        assertEquals("New route 46", String.valueOf(news.extras.getCharSequence(Notification.EXTRA_TITLE)));
        // The notification's tap intent is checked by the component it targets, which is the
        // splash activity rather than a content screen.
        assertEquals(ActivitySplash.class.getName(), shadowOf(news.contentIntent).getSavedIntent().getComponent().getClassName());
        // the main screen opens the news list first while an asset's id is kept
        assertEquals("801", SecurePrefs.getStringPref("s14"));

        // This message carries its text in content rather than in title, yet that text is still
        // expected as the notification title.
        service.onMessageReceived(new RemoteMessage.Builder("sender").addData("dataType", "ANNOUNCEMENT")
                .addData("id", "5").addData("content", "{\"en\":\"Station closed\"}").build());
        assertEquals("Station closed", String.valueOf(notifications.getNotification(0).extras.getCharSequence(Notification.EXTRA_TITLE)));

        service.onMessageReceived(limit);
        Notification shown = notifications.getNotification(0);
        // The limit notification carries a custom RemoteViews layout, so its text is read by
        // applying contentView to a real view, not from the extras.
        View body = shown.contentView.apply(RuntimeEnvironment.getApplication(), null);
        assertEquals("3 trips left", String.valueOf(((TextView) body.findViewById(R.id.notification_body)).getText()));
        // Three notifications were posted after sign-in, yet the manager holds one, so each
        // replaced the one before.
        assertEquals(1, notifications.size());
    }
}
