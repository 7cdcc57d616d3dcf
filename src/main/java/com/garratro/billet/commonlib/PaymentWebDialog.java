/*
 * Shows license pages from the app's assets in a web view, lets the user switch pages through a
 * spinner, and requires a checkbox before moving on. AppSettings supplies triplets whose first
 * value is the asset path and whose third value is the page title. The spinner lists the titles,
 * and selectListener loads the matching asset. When the box is checked, the confirm button passes
 * the code from the arguments bundle to ScreenView.showTitle; otherwise it shows the
 * acceptLicenseRequired status. The host activity or the parent fragment must implement
 * ScreenView.
 */
package com.garratro.billet.commonlib;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import app.ui.binding2.WebViewFormBinding;

import app.util.Triplet;

import com.garratro.billet.commonlib.control.LabeledSpinner;
import com.garratro.billet.commonlib.control.ToolbarButtons;
import com.garratro.billet.commonlib.model.settings.AppSettings;

import view.ScreenView;

import java.util.LinkedList;
import java.util.List;

public class PaymentWebDialog extends Fragment {

    private static final String ARG_CODE = "argCode";

    private WebView webView;
    private CheckBox checkBox;
    private List<Triplet<String, String, String>> pages;

    private String code;

    /**
     * Reads checkBox, code and callbacks through the static accessors; checkBox is set in
     * onCreateView and callbacks in onAttach, both before the button can be clicked.
     */
    private final View.OnClickListener clickListener = new View.OnClickListener() {
        public void onClick(View view) {
            if (PaymentWebDialog.getCheckBox(PaymentWebDialog.this).isChecked()) {
                PaymentWebDialog.getCallbacks(PaymentWebDialog.this).showTitle(PaymentWebDialog.getCode(PaymentWebDialog.this));
            } else {
                PaymentWebDialog.getCallbacks(PaymentWebDialog.this).showStatus(StringIds.acceptLicenseRequired);
            }
        }
    };

    private ScreenView callbacks;
    private final LabeledSpinner.OnSelectListener<String> selectListener;

    public PaymentWebDialog() {
        this.selectListener = item -> {
            this.loadPage(item);
        };
    }

    private void loadPage(String item) {
        // Linear search by title: the first triplet whose third value equals the item is loaded
        // from the assets folder, and a title with no match loads nothing and leaves the current
        // page showing.
        for (int i = 0; i < pages.size(); i++) {
            if (pages.get(i).third.equals(item)) {
                webView.loadUrl("file:///android_asset/" + pages.get(i).first);
                break;
            }
        }
    }

    public static PaymentWebDialog newInstance(String code) {
        PaymentWebDialog fragment = new PaymentWebDialog();

        Bundle args = new Bundle();
        args.putString(ARG_CODE, code);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * These static accessors let the anonymous click listener read private fields through an
     * explicit instance.
     */
    static String getCode(PaymentWebDialog $this) {
        return $this.code;
    }

    static CheckBox getCheckBox(PaymentWebDialog $this) {
        return $this.checkBox;
    }

    static ScreenView getCallbacks(PaymentWebDialog $this) {
        return $this.callbacks;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof ScreenView) {
            callbacks = (ScreenView) context;
        } else if (getParentFragment() instanceof ScreenView) {
            this.callbacks = (ScreenView) getParentFragment();
        } else {
            throw new RuntimeException(getClass().getSimpleName() + " can be attached only to "
                    + ScreenView.class.getSimpleName() + " implementation.");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            code = getArguments().getString(ARG_CODE);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        WebViewFormBinding binding = WebViewFormBinding.inflate(inflater);

        // INVISIBLE hides the toolbar button but keeps its space in the layout.
        new ToolbarButtons(binding.getRoot().findViewById(ResourceIds.toolbar), getString(StringIds.licenseTitle)).getButton().setVisibility(View.INVISIBLE);

        webView = binding.webView;

        // webView and pages must both be set before selectListener first fires, because loadPage
        // reads both.
        pages = AppSettings.getInstance().getLicenseAssets();
        LabeledSpinner<String> spinner = binding.spinner;
        spinner.setLabel("");

        List<String> titles = new LinkedList<>();
        for (int i = 0; i < pages.size(); i++) {
            titles.add(pages.get(i).third);
        }
        spinner.setItems(titles);
        spinner.setOnSelectListener(selectListener);
        // Shows the first page right away; the asset list needs at least one entry, since get(0)
        // on an empty list throws IndexOutOfBoundsException.
        selectListener.onItemChosen(titles.get(0));

        checkBox = binding.checkBox;
        binding.button.setOnClickListener(clickListener);

        return binding.getRoot();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @NonNull
    @Override
    public String toString() {
        return getClass().getSimpleName();
    }
}
