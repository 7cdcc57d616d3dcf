/*
 * Shows a block of HTML in a WebView inside a dialog with a title line and a close button.
 * newInstance stores the HTML and an empty title in the arguments, and onCreate reads both back
 * and applies the wide dialog style. onCreateView strips anchor elements from the HTML,
 * Base64-encodes it and loads it as data. Any navigation the page still attempts is handed to
 * another app through an ACTION_VIEW intent instead of loading in the dialog.
 */
package app.ui;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDialogFragment;

import com.garratro.billet.commonlib.control.CommonButtonLightAccent;

import enr.transit.maf.R;

import java.util.regex.Pattern;

public class HtmlDialog extends AppCompatDialogFragment {

    private String html;
    private String title;

    private void onCloseClicked(View view) {
        dismiss();
    }

    private static final String ARG_HTML = "argHtml";
    private static final String ARG_TITLE = "argTitle";

    public static HtmlDialog newInstance(String html) {

        Bundle args = new Bundle();

        args.putString(ARG_HTML, html);
        // Dialogs built here always get an empty title, so the title view shows no text.
        args.putString(ARG_TITLE, "");

        HtmlDialog fragment = new HtmlDialog();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            this.html = getArguments().getString(ARG_HTML);
            this.title = getArguments().getString(ARG_TITLE);
        }

        // Runs in onCreate, before the dialog is created, so the style applies to it.
        setStyle(STYLE_NO_TITLE, R.style.MainDialogWide);

    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_show_html, null);

        TextView textTitle = view.findViewById(R.id.d_show_html_title);
        textTitle.setText(title);

        WebView html = view.findViewById(R.id.d_show_html_webview);
        html.getSettings().setJavaScriptEnabled(true);
        // Matches lazily from "<a href" to the nearest "/a>" within one line, since the dot does
        // not cross line breaks. For example, "x<a href='u'>Go</a>y" becomes "xy", while an anchor
        // split over several lines is left in place.
        Pattern p = Pattern.compile("<a href.+?/a>");
        String s = p.pattern();
        // Overwrites the html field itself, so from here on the stored text is the stripped
        // version.
        this.html = this.html.replaceAll(s, "");
        byte[] raw = this.html.getBytes();
        // getBytes uses the platform default charset, which is UTF-8 on Android and matches the
        // charset declared to loadData.
        String encoded = Base64.encodeToString(raw, Base64.NO_PADDING);
        html.loadData(encoded, "text/html; charset=utf-8", "base64");

        html.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                Intent intent = new Intent(Intent.ACTION_VIEW, request.getUrl());
                try {
                    view.getContext().startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    // No installed app handles this link, so nothing is opened.
                }
                return true;
            }
        });


        CommonButtonLightAccent closeButton = view.findViewById(R.id.d_show_html_btn_close);
        // Closing only dismisses; no result is reported to anyone.
        closeButton.setOnClickListener((clickView) -> onCloseClicked(clickView));

        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();

    }

    @Override
    public void onResume() {
        super.onResume();
    }

}
