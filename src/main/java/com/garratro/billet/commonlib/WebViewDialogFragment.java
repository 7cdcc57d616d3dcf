/*
 * Shows a page in a dialog and reports to the hosting DialogResultListener whether navigation
 * reached a positive or a negative URL. newInstance packs the dialog id, url, optional POST body,
 * title, tag bundle and two marker strings into the arguments. onCreate unpacks them and
 * onCreateView uses them to load the page. UrlCheckClient inspects navigations, and a match calls
 * notifyResult, which dismisses the dialog and sends onDialogResult. The callbackEnabled flag,
 * shared by notifyResult and onDismiss, ensures that a close caused by a result does not also
 * produce a dismissal notice.
 */
package com.garratro.billet.commonlib;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.net.http.SslError;
import android.os.Bundle;
import android.util.Base64;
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

import androidx.appcompat.app.AppCompatDialogFragment;

import app.util.AppUtils;

import com.garratro.billet.commonlib.control.CommonButtonLightAccent;
import com.garratro.billet.commonlib.data.dto.AuditEvent;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

public class WebViewDialogFragment extends AppCompatDialogFragment {

    public interface DialogResultListener {

        // url - адрес открытой страницы, который колбэк получил
        void onDialogResult(int dialogId, boolean result, String url, Bundle data);

        /**
         * Called when the dialog closes without a matched URL, for example through the close
         * button, with the same id and tag that were given to newInstance.
         */
        void onDialogDismissed(int dialogId, Bundle data);

    }

    /**
     * вызывает notifyResult, если удалось отловить позитивный или негативный ответ в URL
     */
    public class UrlCheckClient extends WebViewClient {

        public UrlCheckClient() {
        }

        private boolean checkUrl(String url) {
            AppUtils.logDebug("url to check: " + url);

            String tmpUrl;
            try {
                tmpUrl = URLEncoder.encode(url.toLowerCase(), StandardCharsets.UTF_8.toString());
            } catch (UnsupportedEncodingException e) {
                AuditEvent.logException(e);
                AppUtils.logError(e);
                // On an encoding failure the url counts as unmatched and the WebView loads it
                // normally.
                return false;
            }

            if (tmpUrl.contains(posUrl) || url.contains(posUrl)) {
                AppUtils.logDebug("CHECK POSITIVE: " + posUrl);
                notifyResult(true, url);
                return true;
            } else if (tmpUrl.contains(negUrl) || url.contains(negUrl)) {
                AppUtils.logDebug("CHECK NEGATIVE: " + negUrl);
                notifyResult(false, url);
                return true;
            } else {
                return false;
            }

        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request,
                                    WebResourceError error) {
            int rcode = error.getErrorCode();
            super.onReceivedError(view, request, error);
        }

        @SuppressLint("WebViewClientOnReceivedSslError")
        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // When a handler is present, the base WebViewClient handling applies, which cancels
            // the load.
            if (handler != null) {
                super.onReceivedSslError(view, handler, error);
            }
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            // Returning false lets the WebView navigate to the url; returning true means the
            // result has already been sent and the dialog is closing.
            return checkUrl(request.getUrl().toString());
        }

    }

    private WebView webView;
    private DialogResultListener listener;
    private int dialogId;
    private Bundle tag;
    private String url;
    private String postData;
    private String title;
    private String posUrl, negUrl;
    /**
     * Stays true until notifyResult runs; after that, onDismiss stays silent for this instance.
     */
    private boolean callbackEnabled = true;

    /**
     * закрывает диалог и оповещает класс, создавший диалог. url - адрес открытой страницы.
     */
    public void notifyResult(boolean result, String url) {
        if (listener != null) {
            // Cleared before dismiss so that the onDismiss it triggers does not also send
            // onDialogDismissed. With no host attached, nothing happens and the dialog stays open.
            callbackEnabled = false;
            dismiss();
            listener.onDialogResult(dialogId, result, url, tag);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        Object candidate = context;

        if (context instanceof DialogResultListener) {
            candidate = context;
        } else if (getParentFragment() instanceof DialogResultListener) {
            candidate = getParentFragment();
        } else {
            throw new RuntimeException(getClass().getSimpleName() + " can be attached only to " +
                    DialogResultListener.class.getSimpleName() + " implementation.");
        }

        listener = (DialogResultListener) candidate;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, StyleIds.thirdStyleId);

        if (getArguments() != null) {
            dialogId = getArguments().getInt(ARG_DIALOG_ID);
            tag = getArguments().getBundle(ARG_TAG);

            url = getArguments().getString(ARG_URL);
            postData = getArguments().getString(ARG_POST_DATA);
            title = getArguments().getString(ARG_TITLE);
            posUrl = getArguments().getString(ARG_POS_URL);
            negUrl = getArguments().getString(ARG_NEG_URL);
        }

    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(LayoutIds.webViewDialog, null);

        TextView textView = root.findViewById(ResourceIds.resIdT0);
        textView.setText(title);

        UrlCheckClient webViewClient = new UrlCheckClient();

        webView = root.findViewById(ResourceIds.resIdU0);
        WebChromeClient webChromeClient = new WebChromeClient();

        webView.setWebChromeClient(webChromeClient);

        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDatabaseEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.setWebViewClient(webViewClient);

        // When a POST body is given, the url is requested by POST with the body as bytes.
        // Otherwise the url string chooses the mode, and startsWith("http") also matches https
        // addresses.
        if (postData == null) {
            if (url.startsWith("http")) {
                // Deferred to the view's message queue instead of being loaded inline.
                webView.post(() -> webView.loadUrl(url));
            } else {
                // не http-адрес считается HTML-разметкой
                webView.loadData(Base64.encodeToString(url.getBytes(), Base64.NO_PADDING),
                        "text/html; charset=utf-8", "base64");
            }

        } else {
            webView.postUrl(url, postData.getBytes());
        }

        // кнопка закрытия диалога
        CommonButtonLightAccent backButton = root.findViewById(ResourceIds.resIdS0);
        // Closing here leaves callbackEnabled true, so the host receives onDialogDismissed instead
        // of a result.
        backButton.setOnClickListener(view -> dismiss());

        return root;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // With the listener cleared, a later url match or dismissal no longer reaches the host.
        listener = null;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);

        if (callbackEnabled && listener != null) {
            listener.onDialogDismissed(dialogId, tag);
        }

    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    private static final String ARG_DIALOG_ID = "argDialogId";
    private static final String ARG_URL = "argUrl";
    private static final String ARG_POST_DATA = "argPostData";
    private static final String ARG_TITLE = "argTitle";
    private static final String ARG_TAG = "argTag";
    private static final String ARG_POS_URL = "argPosUrl";
    private static final String ARG_NEG_URL = "argNegUrl";

    /**
     * Every value is stored as given, nulls included. The url must not be null when postData is
     * null, because onCreateView calls startsWith on it.
     */
    public static WebViewDialogFragment newInstance(int dialogId, String url, String postData,
                                                    Bundle tag, String title, String posURL,
                                                    String negURL) {

        Bundle args = new Bundle();
        args.putInt(ARG_DIALOG_ID, dialogId);
        args.putString(ARG_URL, url);
        args.putString(ARG_POST_DATA, postData);
        args.putString(ARG_TITLE, title);
        args.putBundle(ARG_TAG, tag);
        args.putString(ARG_POS_URL, posURL);
        args.putString(ARG_NEG_URL, negURL);

        WebViewDialogFragment fragment = new WebViewDialogFragment();
        fragment.setArguments(args);
        return fragment;

    }

}
