/*
 * Gives typed access to the compact settings screen built from fragment_settings_short. It reuses
 * several f_settings ids that FragmentSettingsBinding also binds and adds user-profile,
 * student-status and marketing sections. The two inflate overloads inflate the layout without
 * attaching it and pass its root to bind. bind looks up twenty-four children by id, wraps the
 * included header in its own binding, and only then builds the holder. A missing id at any step
 * stops the remaining lookups and becomes a NullPointerException naming that id. The finished
 * holder never changes, since every field is final.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.ui.binding2.ImageButtonDetailBinding;
import androidx.viewbinding.ViewBindings;

import com.garratro.billet.clientv2.control.SpinnerNfcTag;
import com.garratro.billet.commonlib.control.CustomFragmentContainerRelative;
import com.garratro.billet.commonlib.control.ImageButtonAccent;
import com.garratro.billet.commonlib.control.SpinnerString;
import com.garratro.billet.commonlib.control.SwitchAccent;
import com.garratro.billet.commonlib.control.TextViewAccent;
import com.garratro.billet.commonlib.control.TextViewPrimaryDark;

import enr.transit.maf.R;

public final class FragmentSettingsShortBinding {
    /**
     * bind casts whatever view it receives to this custom relative container, so the root element
     * of fragment_settings_short must be of this type or binding fails with a ClassCastException.
     */
    private final CustomFragmentContainerRelative rootView;

    public final ImageButtonAccent userProfileButton;

    public final LinearLayout marketingContainer;

    public final LinearLayout studentContainer;

    public final RelativeLayout userProfileContainer;

    public final SwitchAccent bioSwitch;

    public final LinearLayout nfcContainer;

    public final SpinnerString language;

    public final TextView nfcHint;

    public final SwitchAccent nfcSwitch;

    public final SpinnerNfcTag nfcTag;

    public final TextViewAccent sendFeedback;

    public final SpinnerString darkSpinner;

    public final SwitchAccent hintSwitch;

    public final TextViewAccent removeAccountText;

    /**
     * Holds the binding of the included header, not a view. It is created only after every lookup
     * before header_inner in bind has succeeded.
     */
    public final ImageButtonDetailBinding headerInner;

    public final TextViewPrimaryDark marketingHeader;

    public final TextViewAccent marketingInfoLink;

    /**
     * marketingSwitch1, marketingSwitch2 and marketingSwitch3 share one type and differ only by
     * the ids switch_marketing1, switch_marketing2 and switch_marketing3 they were bound from.
     * Code that handles them by position must keep that mapping.
     */
    public final SwitchAccent marketingSwitch1;

    public final SwitchAccent marketingSwitch2;

    public final SwitchAccent marketingSwitch3;

    public final TextView policyText;

    public final TextView studentStatus;

    /**
     * Bound from text_student_status_fail, an id separate from text_student_status, so both views
     * must exist in the layout for bind to succeed.
     */
    public final TextView studentStatusFail;

    public final TextView userProfileText;

    /**
     * Private, so every instance comes from bind with all twenty-five arguments non-null. Many
     * parameters share a type (six SwitchAccent, five TextView, three LinearLayout, three
     * TextViewAccent), so a reordered argument in bind would still compile and would put a view
     * into the wrong field.
     */
    private FragmentSettingsShortBinding(CustomFragmentContainerRelative rootView,
            ImageButtonAccent userProfileButton, LinearLayout marketingContainer,
            LinearLayout studentContainer, RelativeLayout userProfileContainer,
            SwitchAccent bioSwitch, LinearLayout nfcContainer, SpinnerString language,
            TextView nfcHint, SwitchAccent nfcSwitch, SpinnerNfcTag nfcTag,
            TextViewAccent sendFeedback, SpinnerString darkSpinner, SwitchAccent hintSwitch,
            TextViewAccent removeAccountText, ImageButtonDetailBinding headerInner,
            TextViewPrimaryDark marketingHeader, TextViewAccent marketingInfoLink,
            SwitchAccent marketingSwitch1, SwitchAccent marketingSwitch2,
            SwitchAccent marketingSwitch3, TextView policyText, TextView studentStatus,
            TextView studentStatusFail, TextView userProfileText) {
        this.rootView = rootView;
        this.userProfileButton = userProfileButton;
        this.marketingContainer = marketingContainer;
        this.studentContainer = studentContainer;
        this.userProfileContainer = userProfileContainer;
        this.bioSwitch = bioSwitch;
        this.nfcContainer = nfcContainer;
        this.language = language;
        this.nfcHint = nfcHint;
        this.nfcSwitch = nfcSwitch;
        this.nfcTag = nfcTag;
        this.sendFeedback = sendFeedback;
        this.darkSpinner = darkSpinner;
        this.hintSwitch = hintSwitch;
        this.removeAccountText = removeAccountText;
        this.headerInner = headerInner;
        this.marketingHeader = marketingHeader;
        this.marketingInfoLink = marketingInfoLink;
        this.marketingSwitch1 = marketingSwitch1;
        this.marketingSwitch2 = marketingSwitch2;
        this.marketingSwitch3 = marketingSwitch3;
        this.policyText = policyText;
        this.studentStatus = studentStatus;
        this.studentStatusFail = studentStatusFail;
        this.userProfileText = userProfileText;
    }

    public CustomFragmentContainerRelative getRoot() {
        return rootView;
    }

    public static FragmentSettingsShortBinding inflate(LayoutInflater inflater) {
        // With a null parent the root stays detached and gets no layout parameters from a
        // container. The caller must add getRoot to a view hierarchy itself.
        return inflate(inflater, null, false);
    }

    public static FragmentSettingsShortBinding inflate(LayoutInflater inflater, ViewGroup parent,
            boolean attachToParent) {
        // attachToRoot is always false here so that LayoutInflater returns the layout's own root,
        // which bind needs. Attaching happens separately below, and only when requested.
        View root = inflater.inflate(R.layout.fragment_settings_short, parent, false);
        if (attachToParent) {
            // A true flag together with a null parent throws a NullPointerException at this call.
            parent.addView(root);
        }
        return bind(root);
    }

    public static FragmentSettingsShortBinding bind(View rootView) {
        // Each lookup records its id first so a missing view can be named in the exception.
        int id;
        // Any break skips the constructor call and falls to the error path after the block,
        // carrying the id of the lookup that failed.
        missingId: {
            id = R.id.btn_user_profile;
            // Lookups run alphabetically by id name, from btn_user_profile to txt_user_profile.
            // When several views are missing, only the first in that order is reported.
            ImageButtonAccent userProfileButton = (ImageButtonAccent) ViewBindings.findChildViewById(rootView, R.id.btn_user_profile);
            if (userProfileButton == null) {
                break missingId;
            }

            id = R.id.container_marketing_dsk;
            // Bound from container_marketing_dsk, so that is the id to look for in the layout, not
            // a name matching the field.
            LinearLayout marketingContainer = (LinearLayout) ViewBindings.findChildViewById(rootView, R.id.container_marketing_dsk);
            if (marketingContainer == null) {
                break missingId;
            }

            id = R.id.container_student;
            LinearLayout studentContainer = (LinearLayout) ViewBindings.findChildViewById(rootView, R.id.container_student);
            if (studentContainer == null) {
                break missingId;
            }

            id = R.id.container_user_profile;
            RelativeLayout userProfileContainer = (RelativeLayout) ViewBindings.findChildViewById(rootView, R.id.container_user_profile);
            if (userProfileContainer == null) {
                break missingId;
            }

            id = R.id.f_settings_bio_switch;
            SwitchAccent bioSwitch = (SwitchAccent) ViewBindings.findChildViewById(rootView, R.id.f_settings_bio_switch);
            if (bioSwitch == null) {
                break missingId;
            }

            id = R.id.f_settings_container_nfc;
            LinearLayout nfcContainer = (LinearLayout) ViewBindings.findChildViewById(rootView, R.id.f_settings_container_nfc);
            if (nfcContainer == null) {
                break missingId;
            }

            id = R.id.f_settings_language;
            SpinnerString language = (SpinnerString) ViewBindings.findChildViewById(rootView, R.id.f_settings_language);
            if (language == null) {
                break missingId;
            }

            id = R.id.f_settings_nfc_hint;
            TextView nfcHint = (TextView) ViewBindings.findChildViewById(rootView, R.id.f_settings_nfc_hint);
            if (nfcHint == null) {
                break missingId;
            }

            id = R.id.f_settings_nfc_switch;
            SwitchAccent nfcSwitch = (SwitchAccent) ViewBindings.findChildViewById(rootView, R.id.f_settings_nfc_switch);
            if (nfcSwitch == null) {
                break missingId;
            }

            id = R.id.f_settings_nfc_tag;
            SpinnerNfcTag nfcTag = (SpinnerNfcTag) ViewBindings.findChildViewById(rootView, R.id.f_settings_nfc_tag);
            if (nfcTag == null) {
                break missingId;
            }

            id = R.id.f_settings_send_feedback;
            TextViewAccent sendFeedback = (TextViewAccent) ViewBindings.findChildViewById(rootView, R.id.f_settings_send_feedback);
            if (sendFeedback == null) {
                break missingId;
            }

            id = R.id.f_settings_spinner_dark;
            SpinnerString darkSpinner = (SpinnerString) ViewBindings.findChildViewById(rootView, R.id.f_settings_spinner_dark);
            if (darkSpinner == null) {
                break missingId;
            }

            id = R.id.f_settings_switch_hint;
            SwitchAccent hintSwitch = (SwitchAccent) ViewBindings.findChildViewById(rootView, R.id.f_settings_switch_hint);
            if (hintSwitch == null) {
                break missingId;
            }

            id = R.id.f_settings_txt_remove_account;
            TextViewAccent removeAccountText = (TextViewAccent) ViewBindings.findChildViewById(rootView, R.id.f_settings_txt_remove_account);
            if (removeAccountText == null) {
                break missingId;
            }

            id = R.id.header_inner;
            // Fetched as a plain View because it is handed to ImageButtonDetailBinding.bind. This
            // lookup sits between the account-removal text and the marketing header, so the header
            // binding is built before any marketing view has been checked.
            View headerInner = ViewBindings.findChildViewById(rootView, R.id.header_inner);
            if (headerInner == null) {
                break missingId;
            }
            // Nothing here catches what ImageButtonDetailBinding.bind throws. A fault inside the
            // header therefore surfaces with that class's error, and the marketing and profile
            // lookups after it never run.
            ImageButtonDetailBinding binding_headerInner = ImageButtonDetailBinding.bind(headerInner);

            id = R.id.header_marketing;
            TextViewPrimaryDark marketingHeader = (TextViewPrimaryDark) ViewBindings.findChildViewById(rootView, R.id.header_marketing);
            if (marketingHeader == null) {
                break missingId;
            }

            id = R.id.link_marketing_info;
            TextViewAccent marketingInfoLink = (TextViewAccent) ViewBindings.findChildViewById(rootView, R.id.link_marketing_info);
            if (marketingInfoLink == null) {
                break missingId;
            }

            id = R.id.switch_marketing1;
            SwitchAccent marketingSwitch1 = (SwitchAccent) ViewBindings.findChildViewById(rootView, R.id.switch_marketing1);
            if (marketingSwitch1 == null) {
                break missingId;
            }

            id = R.id.switch_marketing2;
            SwitchAccent marketingSwitch2 = (SwitchAccent) ViewBindings.findChildViewById(rootView, R.id.switch_marketing2);
            if (marketingSwitch2 == null) {
                break missingId;
            }

            id = R.id.switch_marketing3;
            SwitchAccent marketingSwitch3 = (SwitchAccent) ViewBindings.findChildViewById(rootView, R.id.switch_marketing3);
            if (marketingSwitch3 == null) {
                break missingId;
            }

            id = R.id.text_policy;
            TextView policyText = (TextView) ViewBindings.findChildViewById(rootView, R.id.text_policy);
            if (policyText == null) {
                break missingId;
            }

            id = R.id.text_student_status;
            TextView studentStatus = (TextView) ViewBindings.findChildViewById(rootView, R.id.text_student_status);
            if (studentStatus == null) {
                break missingId;
            }

            id = R.id.text_student_status_fail;
            TextView studentStatusFail = (TextView) ViewBindings.findChildViewById(rootView, R.id.text_student_status_fail);
            if (studentStatusFail == null) {
                break missingId;
            }

            id = R.id.txt_user_profile;
            // Last lookup. Control reaches the constructor call below only after it succeeds.
            TextView userProfileText = (TextView) ViewBindings.findChildViewById(rootView, R.id.txt_user_profile);
            if (userProfileText == null) {
                break missingId;
            }

            // The argument order must follow the constructor's parameter list exactly. Swapping
            // two of the same-typed views, for example two of the six SwitchAccent arguments,
            // would still compile.
            return new FragmentSettingsShortBinding((CustomFragmentContainerRelative) rootView,
                    userProfileButton, marketingContainer, studentContainer, userProfileContainer,
                    bioSwitch, nfcContainer, language, nfcHint, nfcSwitch, nfcTag, sendFeedback,
                    darkSpinner, hintSwitch, removeAccountText, binding_headerInner,
                    marketingHeader, marketingInfoLink, marketingSwitch1, marketingSwitch2,
                    marketingSwitch3, policyText, studentStatus, studentStatusFail,
                    userProfileText);
        }
        // For example, if everything through switch_marketing1 is found but switch_marketing2 is
        // missing, id holds R.id.switch_marketing2. switch_marketing3 and the later texts are
        // never looked up, and the message ends with the resource name of switch_marketing2.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
