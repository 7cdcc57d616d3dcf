/*
 * Runs a two-step card authentication flow for a topup inside a dialog-hosted WebView and reports
 * the outcome to a Listener. onCreateView posts the topup response's payment parameters to its
 * URL, and RedirectWebViewClient watches navigation for success and fail paths. The shared step
 * field decides which confirm request a success redirect triggers. A 1.0 confirm response supplies
 * a second URL and parameters, which are posted after step becomes 2. The next success redirect
 * sends the 2.0 confirm, whose result closes the dialog and reaches the Listener, null meaning
 * success.
 */
package app.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatDialogFragment;

import app.util.AppUtils;

import com.garratro.billet.commonlib.control.CommonButtonLightAccent;
import com.garratro.billet.commonlib.data.Confirm3Ds10Request;
import com.garratro.billet.commonlib.data.Confirm3Ds10Response;
import com.garratro.billet.commonlib.data.Confirm3Ds20Result;
import com.garratro.billet.commonlib.data.PaymentParams0;
import com.garratro.billet.commonlib.data.ResponseTopupVictoria;
import com.garratro.billet.commonlib.transport.retrofit.RequestException;
import com.garratro.billet.commonlib.transport.retrofit.TransportApiClient;

import enr.transit.maf.R;

public class Confirm3DsDialog extends AppCompatDialogFragment {

    /**
     * Implemented by the hosting activity or parent fragment; the argument is null on success,
     * otherwise a localized error message.
     */
    public static interface Listener {

        void onConfirm3dsResult(String msg);

    }

    private class RedirectWebViewClient extends WebViewClient {

        /**
         * step stays 1 until the first confirm response arrives, so the first success redirect
         * always goes to the 1.0 request.
         */
        private void handleRedirect(String url) {
            if (step == 1)
                confirmWith3Ds10(url);
            else
                confirmWith3Ds20(url);
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError err) {
            int c = err.getErrorCode();
            super.onReceivedError(view, request, err);
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            if (handler != null)
                super.onReceivedSslError(view, handler, error);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            // Returning true stops the WebView from loading success and fail URLs itself; any
            // other URL loads normally.
            String url = request.getUrl().toString();
            if (AppUtils.isSuccessPath(url)) {
                AppUtils.runOnMainThread(() -> handleRedirect(url));
                return true;
            }
            else if (AppUtils.isFailPath(url)) {
                // A fail redirect ends the flow at either step without any server call.
                dismiss();
                if (listener != null) {
                    listener.onConfirm3dsResult(getString(R.string.err_check_3ds));
                }
                return true;
            }
            return false;
        }
    }

    /**
     * Shared between the WebView client and the confirm callbacks; only onConfirm3Ds10Result moves
     * it to 2.
     */
    private int step = 1;
    private Listener listener;
    /**
     * Read from the arguments in onCreate; supplies the first URL, the POST body and the order
     * number used in step 1.
     */
    private ResponseTopupVictoria topupResponse;

    private WebView webView;

    private void confirmWith3Ds10(String url) {
        TransportApiClient.ResultCallback<Confirm3Ds10Response> cb = (resp, err) -> onConfirm3Ds10Result(resp, err);
        PaymentParams0 pp = PaymentParams0.fromUrl(url);
        Confirm3Ds10Request req = new Confirm3Ds10Request(topupResponse.ordernumber, pp);
        TransportApiClient.getInstance().confirm3ds10(req, cb);
    }

    private void confirmWith3Ds20(String url) {
        TransportApiClient.ResultCallback<Confirm3Ds20Result> cb = (resp, err) -> onConfirm3Ds20Result(resp, err);
        PaymentParams0 pp = PaymentParams0.fromUrl(url);
        // At step 2 the order number comes from the parameters parsed out of the redirect URL, not
        // from topupResponse, and the 1.0 request type is reused for the body.
        Confirm3Ds10Request req = new Confirm3Ds10Request(pp.ORDER, pp);
        TransportApiClient.getInstance().confirm3ds20(req, cb);
    }

    private void onConfirm3Ds10Result(Confirm3Ds10Response r, RequestException err) {
        // A null context means the fragment is detached and onDetach has cleared listener, so the
        // late result is dropped.
        if (getContext() == null)
            return;
        if (r == null || err != null) {
            dismiss();
            listener.onConfirm3dsResult(getString(R.string.err_network));
            return;
        }
        // run 2nd step
        step = 2;
        // step is already 2 here, so the next success redirect from this page triggers
        // confirmWith3Ds20.
        webView.postUrl(r.url, r.paymentParams.getParams().getBytes());
    }

    private void onConfirm3Ds20Result(Confirm3Ds20Result r, RequestException err) {
        if (getContext() == null)
            return;
        // The dialog closes before either outcome is reported.
        dismiss();
        if (r == null || err != null) {
            listener.onConfirm3dsResult(getString(R.string.err_network));
            return;
        }
        listener.onConfirm3dsResult(null);
    }

    /**
     * The topup travels as a parcelable under "argParams", which onCreate reads back, so it is
     * restored if the fragment is recreated.
     */
    public static Confirm3DsDialog newInstance(ResponseTopupVictoria topup) {
        Bundle args = new Bundle();
        args.putParcelable("argParams", topup);
        Confirm3DsDialog fragment = new Confirm3DsDialog();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        Object host = context;
        // The listener is looked up on the activity context first, then on the parent fragment; if
        // neither implements Listener, attaching fails immediately.
        if (!(context instanceof Listener)) {
            if (!(getParentFragment() instanceof Listener)) {
                throw new RuntimeException(this.getClass().getSimpleName() + " can be attached only to " +
                        Listener.class.getSimpleName() + " implementation.");
            }
            host = getParentFragment();
        }
        this.listener = (Listener) host;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        this.listener = null;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, R.style.MainDialogWide);
        if (getArguments() != null)
            topupResponse = getArguments().getParcelable("argParams");
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.dialog_webview, null);
        ((TextView) v.findViewById(R.id.d_webview_title)).setText(R.string.d_webview_vict_title);

        RedirectWebViewClient webViewClient = new RedirectWebViewClient();

        webView = v.findViewById(R.id.d_webview_webview);
        webView.setWebChromeClient(new WebChromeClient());
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDatabaseEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.setWebViewClient(webViewClient);
        // Queued on the view's message queue so the first POST starts only after the view is
        // attached; the body is the bytes of the params string.
        webView.post(() -> webView.postUrl(topupResponse.url, topupResponse.paymentParams.getParams().getBytes()));

        ((CommonButtonLightAccent) v.findViewById(R.id.d_webview_btn_negative))
                .setOnClickListener((view) -> dismiss());

        return v;
    }

}
