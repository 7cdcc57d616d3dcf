package bpc.billet.transport.bpclibrary.nfclibrary;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Fallback path of the payment events: HCEService starts this activity (extra "p.event") when the
 * settings ask for it instead of the broadcast. It hands the event on to this app as the same
 * PAYMENT_EVENT broadcast that the normal path sends, and closes.
 */
public final class ActivityPaymentNfc extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int event = getIntent().getIntExtra("p.event", -1);
        Intent intent = new Intent("bpc.billet.transport.bpclibrary.nfclibrary.action.PAYMENT_EVENT");
        intent.setPackage(getPackageName());
        intent.putExtra("PAYMENT_EVENT_DATA_KEY", event);
        sendBroadcast(intent);
        finish();
    }
}
