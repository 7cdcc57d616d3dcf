/*
 * Runs a payment page in a WebView dialog and reports its outcome through PaymentListener.
 * newInstance packs the start URL, POST body, title and a target string into the arguments.
 * onCreateView posts the body to the URL with JavaScript, DOM storage and database enabled.
 * PaymentWebViewClient checks each navigation against the target string; a match dismisses the
 * dialog as not canceled and calls onPaymentConfirmed. The close button asks for confirmation
 * through a MessageDialog, and an SSL error closes the dialog and reports an error. Each dismissal
 * reports onDismissed with the cancel flag while a listener is attached.
 */
package app.ui;

import app.ui.binding.WebViewDialogBinding;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatDialogFragment;

import app.util.AppUtils;

import com.garratro.billet.commonlib.MessageDialog;
import com.garratro.billet.commonlib.data.dto.AuditEvent;

import enr.transit.maf.R;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

public class PaymentWebDialog extends AppCompatDialogFragment
        implements MessageDialog.DialogListener {



    /**
     * posUrl is the text searched for in redirect URLs. It is compared with both the raw URL and
     * its lowercased, URL-encoded form.
     */
    private String url, postData, pageTitle, posUrl;
    /**
     * Stays true unless a redirect matches posUrl, so every other way of closing reports a
     * cancellation.
     */
    private boolean cancelOnDismiss = true;
    /**
     * Loading banner, hidden each time a page finishes loading.
     */
    private LinearLayout loadingView;
    private void onCloseClicked(View view) {
        showLeaveDialog();
    }

    private static final String ARG_URL = "argUrl";
    private static final String ARG_POST_DATA = "argPostData";
    private static final String ARG_TITLE = "argTitle";
    private static final String ARG_POS_URL = "argPosUrl";

    public static PaymentWebDialog newInstance(String url, String postData, String title, String posUrl) {

        Bundle args = new Bundle();

        args.putString(ARG_URL, url);
        args.putString(ARG_POST_DATA, postData);
        args.putString(ARG_TITLE, title);
        args.putString(ARG_POS_URL, posUrl);

        PaymentWebDialog fragment = new PaymentWebDialog();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Closing asks before leaving. The payment dialog is dismissed only when onDialogDismissed
     * later sees a manual dismissal of this prompt. Request code 0 and null extras are passed.
     */
    private void showLeaveDialog() {
        MessageDialog paymentDialog = MessageDialog.newInstance(
                0,
                getString(R.string.txt_pay_dismiss_header),
                getString(R.string.txt_pay_dismiss_text),
                getString(R.string.btn_continue),
                true, true, null);
        paymentDialog.show(getChildFragmentManager(),
                MessageDialog.class.getCanonicalName());
    }

    public class PaymentWebViewClient extends WebViewClient {

        /**
         * Example: for a URL ending in "Done?x=1", the encoded form ends in "done%3Fx%3D1", so a
         * posUrl of "done%3Fx" matches it. A posUrl of "Done?x" matches only the raw URL, because
         * the raw check is case-sensitive and the encoded one uses the lowercased URL.
         */
        private boolean matchesPosUrl(String url) {

            AppUtils.logDebug("url to check: " + url);

            String posUrlEnc;

            try {
                // UTF-8 is a charset every Java platform must support. If encoding still fails,
                // the URL counts as no match.
                posUrlEnc = URLEncoder.encode(url.toLowerCase(), StandardCharsets.UTF_8.toString());
            } catch (UnsupportedEncodingException e) {
                AuditEvent.logException(e);
                AppUtils.logError(e);
                return false;
            }

            if (posUrlEnc.contains(posUrl) || url.contains(posUrl)) {
                AppUtils.logDebug("CHECK POSITIVE: " + posUrl);
                // A match has a side effect: the dialog closes and payment is confirmed right
                // here, before the WebView gets the result.
                onRedirectMatched();
                return true;
            }
            return false;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            if (loadingView != null) {
                AppUtils.animateVisibility(loadingView, View.INVISIBLE);
            }
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            if (listener != null) {
                if (getContext() != null) {
                    // The dialog is dismissed before reporting. This happens only while attached
                    // and with a context, since getString needs one.
                    PaymentWebDialog.this.dismiss();
                    listener.onError(getString(R.string.enr_khales_ssl_error));
                }
            }
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            // Returns true for a matching URL, which also keeps the WebView from loading it; false
            // lets the page load normally.
            return matchesPosUrl(request.getUrl().toString());
        }
    }

    /**
     * cancelOnDismiss is cleared before dismiss so that the onDismissed callback from onDismiss
     * reports false. Without a listener nothing happens and the dialog stays open.
     */
    public void onRedirectMatched() {
        if (listener != null) {
            cancelOnDismiss = false;
            dismiss();
            listener.onPaymentConfirmed();
        }
    }


    @Override
    public void onDialogShown(int requestCode, MessageDialog dialogFragment) {
    }

    @Override
    public void onDialogDismissed(int requestCode, boolean positive, boolean manuallyDismissed, Bundle extras) {
        // Only a manual dismissal of the leave prompt closes the payment dialog; the positive flag
        // is not consulted.
        if (manuallyDismissed) {
            PaymentWebDialog.this.dismiss();
        }
    }


    public interface PaymentListener {
        void onPaymentConfirmed();

        void onDismissed(boolean canceled);

        void onError(String message);
    }



    /**
     * Set in onAttach from the activity, or else the parent fragment, whichever implements
     * PaymentListener, and nulled in onDetach. Every use checks it for null first.
     */
    private PaymentListener listener;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof PaymentListener) {
            this.listener = (PaymentListener) context;
        } else {
            if (getParentFragment() instanceof PaymentListener) {
                listener = ((PaymentListener) getParentFragment());
            } else {
                throw new RuntimeException(getClass().getSimpleName()
                        + " can be attached only to "
                        + PaymentListener.class.getSimpleName() + " implementation.");
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Set in onCreate, before the dialog exists, so the style takes effect.
        setStyle(AppCompatDialogFragment.STYLE_NO_TITLE, R.style.MainDialog);

        if (getArguments() != null) {
            this.url = getArguments().getString(ARG_URL);
            this.postData = getArguments().getString(ARG_POST_DATA);
            this.pageTitle = getArguments().getString(ARG_TITLE);
            this.posUrl = getArguments().getString(ARG_POS_URL);
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        WebViewDialogBinding binding =
                WebViewDialogBinding.inflate(inflater);
        binding.header.setText(pageTitle);
        this.loadingView = binding.bannerLayout;

        final WebView webView = binding.webView;
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDatabaseEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.setWebViewClient(new PaymentWebViewClient());
        // Sends postData as the body of a POST request to url, encoded with the platform default
        // charset.
        webView.postUrl(url, postData.getBytes());

        binding.negativeButton.setOnClickListener((view) -> onCloseClicked(view));

        return binding.getRoot();
    }


    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Fires on every dismissal, whether it comes from the close flow, a matched redirect or an
        // SSL error; only the matched redirect path sends false.
        if (listener != null) {
            listener.onDismissed(cancelOnDismiss);
        }
    }
}
