/*
 * Shows a bottom sheet that hands a token to a QrSession and reflects that session's
 * ProgressListener callbacks through logos, messages and vibration. The token comes straight from
 * the arguments or, when that is empty, from a server QR request for the stored tag with the given
 * id. Either way, showQr wraps it with QrCrypto and starts the session. One Handler holds the
 * pending auto-dismiss, which showQr arms for 30 s and result messages may cut to 3 s.
 */
package com.garratro.billet.clientv2.tiles;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import app.query.NfcTagQueries;
import app.transit.ui.ProgressListener;
import app.util.AppUtils;

import com.garratro.billet.commonlib.control.MessageBar;
import com.garratro.billet.commonlib.data.common.QrResponse;
import com.garratro.billet.commonlib.data.dto.NfcTag;
import com.garratro.billet.commonlib.transport.retrofit.RequestException;
import com.garratro.billet.commonlib.transport.retrofit.TransportApiClient;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import enr.transit.maf.R;

import app.qr.QrCrypto;
import app.qr.QrSession;

public class NfcPaymentDialog extends BottomSheetDialogFragment implements ProgressListener {
    /**
     * Token passed directly by the caller; when it is empty, the tagId path is used instead.
     */
    private String token;
    private long tagId;
    private NfcDialogListener listener;
    private QrSession nfcPoller;
    private MessageBar messageBar;
    private ImageView nfcLogo;
    private ImageView nfcLogoRed;
    private ImageView nfcLogoGreen;
    private TextView errorView;
    /**
     * Created in showQr and released in onDismiss.
     */
    private String qrToken = null;
    /**
     * Holds the single pending auto-dismiss; it is changed only through scheduleDismiss.
     */
    private Handler handler = null;


    public static NfcPaymentDialog newInstance(long tagId, String token) {
        NfcPaymentDialog instance = new NfcPaymentDialog();
        Bundle args = new Bundle();
        args.putString("argToken", token);
        args.putLong("argTagId", tagId);
        instance.setArguments(args);
        return instance;
    }

    @Override
    public void onAttach(Context context) {
        Object temp = context;
        super.onAttach(context);

        if (!(context instanceof NfcDialogListener)) {
            if (getParentFragment() instanceof NfcDialogListener)
                temp = getParentFragment();
            else {
                throw new RuntimeException(getClass().getSimpleName() + " can be attached only to "
                        + NfcDialogListener.class.getSimpleName() + " implementation.");
            }
        }
        listener = (NfcDialogListener) temp;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setCancelable(true);
        setStyle(STYLE_NO_TITLE, R.style.DialogStyleBpcBottom);

        if (getArguments() != null) {
            token = getArguments().getString("argToken");
            tagId = getArguments().getLong("argTagId");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_show_nfc, container, false);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);

        if (listener != null)
            listener.onClosed(null);

        if (nfcPoller != null)
            nfcPoller.stop();

        scheduleDismiss(false, 0L);
        if (qrToken != null)
            QrCrypto.releaseToken(qrToken);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        messageBar = view.findViewById(R.id.common_msg_error);
        nfcLogo = view.findViewById(R.id.c_nfc_logo);
        nfcLogoRed = view.findViewById(R.id.c_nfc_logo_red);
        nfcLogoGreen = view.findViewById(R.id.c_nfc_logo_green);
        errorView = view.findViewById(R.id.c_nfc_error);

        // The 300 ms delay runs this after the view is set up. Both paths check for a live view
        // before touching it.
        Runnable r;
        if (!TextUtils.isEmpty(token))
            r = this::retryWithToken;
        else
            r = this::retryWithTagId;
        AppUtils.postToMainDelayed(r, 300L);
    }

    @Override
    public String toString() {
        return getClass().getSimpleName();
    }

    /**
     * The tag is looked up locally by id before the request, and the server's answer goes to
     * showResult.
     */
    private void fetchQr(long tagId) {
        TransportApiClient.ResultCallback<QrResponse> callback = (result, error) -> NfcPaymentDialog.this.showResult(result, error);
        NfcTag tag = NfcTagQueries.findTagById(tagId);
        TransportApiClient.getInstance().requestQrCode(tag, callback);
    }

    /**
     * The response may arrive after dismissal, so it is dropped when there is no context or view.
     * A request error or an empty qr field shows a message and leaves the dialog open without
     * starting a session.
     */
    private void showResult(QrResponse result, RequestException error) {
        if (getContext() == null) return;
        if (getView() == null) return;

        if (error != null) {
            messageBar.setText(error.getUserMessage(getContext()));
            return;
        }

        if (result == null || TextUtils.isEmpty(result.qr)) {
            messageBar.setText(getString(R.string.err_server_neutral));
            return;
        }

        showQr(result.qr);
    }

    private void retryWithTagId() {
        fetchQr(tagId);
    }

    private void retryWithToken() {
        if (getContext() == null || getView() == null) return;
        showQr(token);
    }

    /**
     * Requires a live view, which both callers check. The session object is created once and
     * restarted on each call. The prompt shows for 2 s without closing the dialog, and a fresh 30
     * s auto-dismiss replaces any earlier one.
     */
    private void showQr(String token) {
        qrToken = QrCrypto.createToken(token);

        if (nfcPoller == null)
            nfcPoller = new QrSession();
        nfcPoller.start(this);

        nfcLogo.setVisibility(View.VISIBLE);
        nfcLogoRed.setVisibility(View.INVISIBLE);
        nfcLogoGreen.setVisibility(View.INVISIBLE);

        errorView.setVisibility(View.VISIBLE);
        showError(R.string.nfc_msg_apply_phone, 2000, false);

        scheduleDismiss(true, 30000L);

        View bannerView = getView().findViewById(R.id.dialog_banner);
        AppUtils.animateVisibility(bannerView, View.INVISIBLE);
    }

    private void hideError() {
        AppUtils.animateVisibility(errorView, View.INVISIBLE);
    }

    /**
     * With a positive duration and dismiss set, the text stays and the dialog closes after
     * durationMs, replacing the current timer. Without dismiss, only the text hides; with zero or
     * less, it stays. Example: a failed result with 3000 hides the text after 3 s while the 30 s
     * timer from showQr keeps running.
     */
    private void showError(int messageResId, final int durationMs, final boolean dismiss) {
        if (errorView == null)
            return;

        errorView.setText(messageResId);
        AppUtils.animateVisibility(errorView, View.VISIBLE);
        if (durationMs > 0)
            if (dismiss)
                scheduleDismiss(true, durationMs);
            else
                errorView.postDelayed(() -> NfcPaymentDialog.this.hideError(), durationMs);
    }

    /**
     * Always cancels the pending dismiss first, so at most one is ever scheduled; toggled=false
     * only cancels.
     */
    private void scheduleDismiss(boolean toggled, long delayMs) {
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }

        if (toggled) {
            handler = new Handler(Looper.getMainLooper());
            handler.postDelayed(NfcPaymentDialog.this::dismiss, delayMs);
        }
    }

    @Override
    public void onProgress(final int messageId) {
        if (getContext() == null)
            return;

        AppUtils.vibratePattern(getContext(), new long[]{0L, 1000L});

        AppUtils.animateVisibilityWithCallback(nfcLogo, View.INVISIBLE, null);
        AppUtils.animateVisibility(nfcLogoGreen, View.VISIBLE);

        showError(messageId, 3000, true);
    }

    @Override
    public void onResult(final boolean success, final int messageId) {
        if (getContext() == null)
            return;

        if (success) {
            AppUtils.animateVisibilityWithCallback(nfcLogo, View.INVISIBLE, null);
            AppUtils.animateVisibility(nfcLogoRed, View.VISIBLE);
            AppUtils.vibratePattern(getContext(), new long[]{0L, 250L, 250L, 500L});
            showError(messageId, 3000, true);
        } else {
            AppUtils.vibratePattern(getContext(), new long[]{0L, 250L});
            showError(messageId, 3000, false);
        }
    }

    /**
     * In this class it is called only from onDismiss, and the argument is always null.
     */
    public interface NfcDialogListener {
        void onClosed(Boolean ok);
    }
}
