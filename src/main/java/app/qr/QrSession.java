package app.qr;

import bpc.billet.transport.bpclibrary.nfclibrary.NfcSettings;
import bpc.billet.transport.bpclibrary.nfclibrary.NfcSettingsFactory;

import com.garratro.billet.commonlib.App;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import app.transit.ui.ProgressListener;
import nfc.NfcResult;

/**
 * One NFC payment session: while started, HCEService is enabled and allowed to answer readers,
 * and the payment events that HceStateReceiver posts reach the listener. A passed payment goes to
 * onProgress, a failed one to onResult(true, ...), and an event still going on to
 * onResult(false, ...).
 */
public class QrSession {

    private ProgressListener listener;

    public void start(ProgressListener listener) {
        this.listener = listener;
        NfcSettings settings = NfcSettingsFactory.getInstance(App.getContext());
        settings.enableService();
        settings.setAllowWork(true);
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    public void stop() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        NfcSettingsFactory.getInstance(App.getContext()).setAllowWork(false);
        listener = null;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNfcResult(NfcResult result) {
        if (listener == null) return;
        if (Boolean.TRUE.equals(result.success)) {
            listener.onProgress(result.message);
        } else {
            listener.onResult(result.success != null, result.message);
        }
    }
}
