/*
 * Listens for SMS Retriever broadcasts and passes the text of a successfully retrieved message to
 * a single handler. register() stores the handler and registers a fresh receiver kept in a static
 * field. unregister() detaches that receiver and drops the handler, so it must be given the same
 * context that registered it.
 */
package app.sync;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BaseBundle;

import androidx.core.util.Consumer;

import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;

public class SmsReceiver extends BroadcastReceiver {

    private static Consumer<String> callback;
    private static SmsReceiver instance;

    private SmsReceiver() {

    }

    public static void register(Context context, Consumer<String> handler) {
        callback = handler;

        IntentFilter smsFilter = new IntentFilter();
        smsFilter.addAction(SmsRetriever.SMS_RETRIEVED_ACTION);
        // Requiring SmsRetriever.SEND_PERMISSION limits senders to apps that hold that permission.
        context.registerReceiver(instance = new SmsReceiver(), smsFilter, SmsRetriever.SEND_PERMISSION, null);
    }

    public static void unregister(Context context) {
        if (instance != null) {
            context.unregisterReceiver(instance);
            instance = null;
        }
        callback = null;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (SmsRetriever.SMS_RETRIEVED_ACTION.equals(intent.getAction())) {
            BaseBundle extras = intent.getExtras();
            Status status = (Status) extras.get(SmsRetriever.EXTRA_STATUS);
            // Statuses other than success, such as a timeout, are ignored, and the handler is not
            // called.
            if (status.getStatusCode() == CommonStatusCodes.SUCCESS) {
                if (callback != null) {
                    String message = (String) extras.get(SmsRetriever.EXTRA_SMS_MESSAGE);
                    callback.accept(message);
                }
            }
        }
    }
}
