/*
 * Shows a title and an HTML string in a bottom-sheet dialog whose web view hands every link tap to
 * another app through a view intent. newInstance stores both strings in the arguments bundle,
 * onCreate copies them into fields, and onCreateView renders them, so the sheet has to be built
 * through newInstance or given the same argument keys. The host context or the parent fragment
 * must implement DismissListener: onAttach captures it, onDismiss calls it, and onDetach drops it.
 */
package com.garratro.billet.commonlib;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.ui.binding2.BottomSheetWebBinding;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import java.nio.charset.StandardCharsets;

public class HtmlBottomSheet extends BottomSheetDialogFragment {

    private String title;
    private String htmlText;
    private DismissListener dismissListener;

    /**
     * Both strings go into the arguments bundle rather than fields, so they are still there when
     * the system recreates the fragment through the no-argument constructor.
     */
    public static HtmlBottomSheet newInstance(String title, String htmlText) {

        HtmlBottomSheet fragment = new HtmlBottomSheet();

        Bundle args = new Bundle();
        args.putString(ARG_HTML, htmlText);
        args.putString(ARG_TITLE, title);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onAttach(@NonNull Context context) {

        super.onAttach(context);

        // The host context is checked before the parent fragment, so when both implement the
        // listener the host gets the callback; if neither does, attaching fails with a
        // RuntimeException.
        if (context instanceof HtmlBottomSheet.DismissListener) {
            dismissListener = (HtmlBottomSheet.DismissListener) context;
        } else if (getParentFragment() instanceof HtmlBottomSheet.DismissListener) {
            dismissListener = (HtmlBottomSheet.DismissListener) getParentFragment();
        } else {
            throw new RuntimeException(getClass().getSimpleName() + " can be attached only to "
                    + HtmlBottomSheet.DismissListener.class.getSimpleName() + " implementation.");
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setCancelable(true);
        setStyle(BottomSheetDialogFragment.STYLE_NO_TITLE, StyleIds.firstStyleId);

        if (getArguments() != null) {
            htmlText = getArguments().getString(ARG_HTML);
            title = getArguments().getString(ARG_TITLE);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        BottomSheetWebBinding binding = BottomSheetWebBinding.inflate(inflater);

        binding.header.setText(title);

        // The markup is UTF-8 encoded and Base64-wrapped so loadData receives it intact, non-ASCII
        // text included; htmlText must be non-null here because getBytes is called on it.
        String encodedHtml = Base64.encodeToString(htmlText.getBytes(StandardCharsets.UTF_8), Base64.NO_PADDING);
        binding.webView.loadData(encodedHtml, "text/html; charset=utf-8", "base64");
        // links open outside the sheet
        binding.webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                Intent intent = new Intent(Intent.ACTION_VIEW, request.getUrl());
                try {
                    view.getContext().startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    // No installed app handles this link; the sheet stays as it is.
                }
                // Returning true stops the WebView from loading the URL itself, whether or not an
                // app was found for the intent.
                return true;
            }
        });

        return binding.getRoot();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // With the listener dropped, onDismiss skips the callback if the dialog is dismissed after
        // detaching.
        dismissListener = null;
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
        if (dismissListener != null) {
            dismissListener.onSheetDismissed();
        }
    }

    public interface DismissListener {
        void onSheetDismissed();
    }

    /**
     * Fragments need a public no-argument constructor; all state comes from the arguments bundle.
     */
    public HtmlBottomSheet() {
    }

    private static final String ARG_HTML = "argHtmlText";
    private static final String ARG_TITLE = "argTitle";
}
