/*
 * Lets the user pick the app locale from a spinner and applies it when the button is tapped.
 * onCreateView fills the spinner with secondary labels from LocaleFormats and preselects the one
 * matching the stored "locale" preference. It also shows the stored "s5" text when that text is
 * non-empty, and links the privacy policy label when its URL starts with "http". On confirmation,
 * onLocaleConfirmed clears "s5" and converts the choice to its primary label. If that label equals
 * the stored locale, control goes back through ScreenView.continueAfterLocale; otherwise the label
 * is saved, "localeSwitchFlag" is set and the host activity is relaunched.
 */
package com.garratro.billet.commonlib;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import app.ui.binding2.SpinnerFormBinding;

import app.util.AppUtils;
import app.util.LocaleFormats;

import com.garratro.billet.commonlib.control.CustomFragmentContainerRelative;
import com.garratro.billet.commonlib.control.LabeledSpinner;
import com.garratro.billet.commonlib.control.SpinnerString;
import com.garratro.billet.commonlib.control.TextViewAccent;
import com.garratro.billet.commonlib.control.ToolbarButtons;

import com.garratro.billet.commonlib.model.settings.AppSettings;

import view.ScreenView;

import kotlin.collections.CollectionsKt;

import java.util.Arrays;

import kotlin.jvm.internal.DefaultConstructorMarker;

import kotlin.jvm.internal.Intrinsics;

import kotlin.text.StringsKt;

import app.core.SecurePrefs;

public final class LanguageFragment extends Fragment {

    public static final LanguageFragmentFactory factory = new LanguageFragmentFactory(null);

    private ScreenView callbacks;

    private SpinnerString localeSpinner;
    /**
     * Bound to the confirm button in onCreateView; it captures this fragment and leaves all the
     * work to onLocaleConfirmed.
     */
    private final View.OnClickListener linkListener = view -> onLocaleConfirmed(this, view);

    public static final LanguageFragment newInstance() {
        return LanguageFragment.factory.create();
    }

    private static final void onLinkClicked(LanguageFragment this$0, String link, View view) {
        Intrinsics.checkNotNullParameter(this$0, "this$0");
        this$0.openLink(link);
    }

    /**
     * Any exception from building or starting the view intent, such as no app handling the link,
     * becomes a status message instead of propagating; with no attached callbacks it is dropped
     * silently.
     */
    private final void openLink(String str) {
        try {
            Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(str));
            startActivity(intent);

        } catch (Exception e) {
            ScreenView screenView = this.callbacks;
            if (screenView != null) {
                screenView.showStatus(StringIds.linkOpenFailed);
            }
        }
    }

    private static final void onLocaleConfirmed(LanguageFragment this$0, View view) {
        Intrinsics.checkNotNullParameter(this$0, "this$0");
        // "s5" is cleared on every confirmation, before the locale comparison, so the text is gone
        // the next time the view is built.
        SecurePrefs.putStringPref("s5", "");

        LabeledSpinner labeledSpinner = this$0.localeSpinner;
        Intrinsics.checkNotNull(labeledSpinner);
        // The spinner holds secondary labels; LocaleFormats maps the selected one back to the
        // primary label that is stored under "locale".
        String primaryLabel = LocaleFormats.toPrimaryLabel((String) labeledSpinner.getItem());
        String stringPref = SecurePrefs.getStringPref("locale");

        // same locale selected: nothing to switch
        if (Intrinsics.areEqual(stringPref, primaryLabel)) {
            ScreenView callbacks = this$0.callbacks;
            if (callbacks != null) {
                Intrinsics.checkNotNull(callbacks);
                callbacks.continueAfterLocale();
                return;
            }
            return;
        }
        // Both preferences are written before relaunchOn is called; the host activity must be a
        // BaseActivity, because the cast below throws ClassCastException otherwise.
        SecurePrefs.putStringPref("locale", primaryLabel);
        SecurePrefs.putBooleanPref("localeSwitchFlag", true);
        if (this$0.getActivity() != null) {
            BaseActivity baseActivity = (BaseActivity) this$0.getActivity();
            Intrinsics.checkNotNull(baseActivity);
            baseActivity.relaunchOn(this$0.getActivity());
        }
    }

    public static final boolean hasMultipleLocales() {
        return LanguageFragment.factory.hasMultipleLocales();
    }

    public void onAttach(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        AppUtils.logDebug("ON ATTACH");
        super.onAttach(context);

        // The host context takes precedence over the parent fragment as the ScreenView; if neither
        // implements it, attaching throws.
        if (context instanceof ScreenView) {
            callbacks = (ScreenView) context;
        } else if (getParentFragment() instanceof ScreenView) {
            callbacks = (ScreenView) getParentFragment();
        } else {
            throw new RuntimeException(LanguageFragment.class.getSimpleName() + " can be attached only to " + ScreenView.class.getSimpleName() + " implementation.");
        }
    }

    public void onCreate(Bundle bundle) {
        AppUtils.logDebug("ON CREATE");
        super.onCreate(bundle);
        getArguments();
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Intrinsics.checkNotNullParameter(inflater, "inflater");
        SpinnerFormBinding inflate = SpinnerFormBinding.inflate(inflater);
        Intrinsics.checkNotNullExpressionValue(inflate, "inflate(inflater)");
        View root = inflate.getRoot();
        int i = ResourceIds.toolbar;
        new ToolbarButtons(root.findViewById(i), getString(StringIds.languageTitle));
        inflate.button.setOnClickListener(linkListener);

        localeSpinner = inflate.spinner;
        LabeledSpinner labeledSpinner = this.localeSpinner;
        Intrinsics.checkNotNull(labeledSpinner);
        String[] secondaryLabels = LocaleFormats.getSecondaryLabels();
        Intrinsics.checkNotNullExpressionValue(secondaryLabels, "getLocaleNames()");
        // The labels are copied into a list for the spinner, one item per secondary label, in the
        // order LocaleFormats returns them.
        labeledSpinner.setItems(CollectionsKt.listOf(Arrays.copyOf(secondaryLabels, secondaryLabels.length)));
        String secondaryLabel = LocaleFormats.toSecondaryLabel(SecurePrefs.getStringPref("locale"));
        // When toSecondaryLabel yields null for the stored locale, no item is preselected and the
        // spinner keeps its default selection.
        if (secondaryLabel != null) {
            LabeledSpinner labeledSpinner2 = this.localeSpinner;
            Intrinsics.checkNotNull(labeledSpinner2);
            labeledSpinner2.selectItem(secondaryLabel);
        }
        String cityLost = SecurePrefs.getStringPref("s5");
        Intrinsics.checkNotNullExpressionValue(cityLost, "gets(App.SETTING_SHOW_CITY_LOST)");
        if (!TextUtils.isEmpty(cityLost)) {
            TextViewAccent textViewAccent = inflate.accentText;
            Intrinsics.checkNotNullExpressionValue(textViewAccent, "binding.fLanguageCityLost");
            textViewAccent.setText(getString(StringIds.cityLostMessage, cityLost));
            textViewAccent.setVisibility(View.VISIBLE);
        }

        String privacyPolicyUrl = AppSettings.getInstance().getPrivacyPolicyUrl();
        // The prefix test is case-sensitive, so URLs starting with "http" or "https" pass, while
        // "HTTP" or any other scheme hides the label.
        if (privacyPolicyUrl == null || !StringsKt.startsWith(privacyPolicyUrl, "http", false)) {
            inflate.label.setVisibility(View.GONE);
        } else {
            AppUtils.underlineText(inflate.label);
            inflate.label.setOnClickListener(view -> onLinkClicked(this, privacyPolicyUrl, view));
        }

        CustomFragmentContainerRelative root2 = inflate.getRoot();
        Intrinsics.checkNotNullExpressionValue(root2, "binding.root");
        return root2;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // With callbacks cleared, openLink and onLocaleConfirmed skip their ScreenView calls after
        // detaching.
        callbacks = null;
    }

    public static final class LanguageFragmentFactory {
        private LanguageFragmentFactory() {
        }

        public /* synthetic */ LanguageFragmentFactory(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }

        public final boolean hasMultipleLocales() {
            // True only with at least two primary labels; one or zero labels gives false.
            return LocaleFormats.getPrimaryLabels().length > 1;
        }

        public final LanguageFragment create() {
            LanguageFragment languageFragment = new LanguageFragment();
            // An empty arguments bundle is attached so that getArguments returns a bundle from
            // onCreate on.
            languageFragment.setArguments(new Bundle());
            return languageFragment;
        }
    }
}
