/*
 * Sends the HCE service's debug messages and payment events to the rest of the app. Debug messages
 * are wrapped in JSON and broadcast. Payment events are either broadcast or, when fallback is
 * enabled in settings, shown by starting ActivityPaymentNfc and posting the needDebited flag on
 * the default EventBus. Broadcasts are addressed by setTargetComponent.
 */
package bpc.billet.transport.bpclibrary.nfclibrary;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import java.util.Date;

import org.json.JSONObject;

final class PaymentEventBroadcaster {

    /**
     * Any failure while building or sending is swallowed, so debug output cannot throw into the
     * APDU exchange.
     */
    static void sendDebugBroadcast(Context context, String debug, String method) {
        try {
            JSONObject eventData = new JSONObject();
            eventData.put("description", "hce_service_debug");
            eventData.put("text", debug);
            eventData.put("date", "" + new Date().getTime());
            // The "pid" field carries the current thread id, not a process id.
            eventData.put("pid", "" + Thread.currentThread().getId());
            eventData.put("source", method);
            Intent intent = new Intent("bpc.billet.transport.bpclibrary.nfclibrary.action.DEBUG");
            // FLAG_INCLUDE_STOPPED_PACKAGES lets receivers in stopped apps get the broadcast.
            intent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
            intent.putExtra("PAYMENT_EVENT_DEBUG", eventData.toString());
            setTargetComponent(context, intent);
            context.sendBroadcast(intent);
        } catch (Exception ignored) {
        }
    }

    /**
     * Nothing is sent unless the service is both enabled and allowed to work.
     */
    static void sendPaymentEvent(Context context, int paymentEvent, Boolean needDebited, NfcSettings settings) {
        if (!settings.isServiceEnabled() || !settings.isAllowWork()) {
            return;
        }

        // Fallback mode starts the activity from a service context, which needs
        // FLAG_ACTIVITY_NEW_TASK. The event goes in the extra "p.event".
        if (settings.isFallbackEnabled()) {
            Intent activityIntent = new Intent(context, ActivityPaymentNfc.class);
            activityIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            activityIntent.putExtra("p.event", paymentEvent);
            context.startActivity(activityIntent);
            org.greenrobot.eventbus.EventBus.getDefault().post(new OptionalBoolean(needDebited));
        } else {
            Intent intent = new Intent("bpc.billet.transport.bpclibrary.nfclibrary.action.PAYMENT_EVENT");
            intent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
            intent.putExtra("PAYMENT_EVENT_DATA_KEY", paymentEvent);
            setTargetComponent(context, intent);
            context.sendBroadcast(intent);
        }
    }

    /**
     * Uses the values from getAccessToken and getRefreshToken as the package and class name. If
     * either is empty, the intent is limited to this app's own package.
     */
    private static void setTargetComponent(Context context, Intent intent) {
        String packageName = NfcSettingsFactory.getInstance(context).getAccessToken();
        String className = NfcSettingsFactory.getInstance(context).getRefreshToken();

        if (!TextUtils.isEmpty(packageName) && !TextUtils.isEmpty(className)) {
            intent.setComponent(new ComponentName(packageName, className));
        } else {
            intent.setPackage(context.getPackageName());
        }
    }
}
