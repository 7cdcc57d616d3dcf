/*
 * Gives typed access to the settings screen built from fragment_settings: its switches, spinners,
 * hint and action texts, the NFC and QR containers, and a nested header binding. inflate creates
 * the view tree and hands it to bind. bind fetches the seventeen children by id in a fixed order,
 * wraps the included header in its own binding, and constructs the holder only when every lookup
 * succeeded. The first absent id stops the lookups and is reported in a NullPointerException, and
 * the resulting holder is immutable, with each reference assigned once.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;

import app.ui.binding2.ImageButtonDetailBinding;
import androidx.viewbinding.ViewBindings;

import com.garratro.billet.clientv2.control.SpinnerNfcTag;
import com.garratro.billet.commonlib.control.CustomFragmentContainerRelative;
import com.garratro.billet.commonlib.control.SpinnerString;
import com.garratro.billet.commonlib.control.SwitchAccent;
import com.garratro.billet.commonlib.control.TextViewAccent;
import com.garratro.billet.commonlib.control.TextViewPrimaryDark;

import enr.transit.maf.R;

public final class FragmentSettingsBinding {
    /**
     * The root is a custom relative container, not a plain layout. bind casts the passed view to
     * this type, so that view must be the top element of fragment_settings.
     */
    private final CustomFragmentContainerRelative rootView;

    public final AppCompatTextView bioHint;

    public final SwitchAccent bioSwitch;

    public final LinearLayout nfcContainer;

    public final LinearLayout qrContainer;

    public final SpinnerString language;

    public final TextView nfcHint;

    public final TextViewPrimaryDark nfcPower;

    public final SwitchAccent nfcSwitch;

    public final SpinnerNfcTag nfcTag;

    public final SpinnerString qrIndexSpinner;

    public final SpinnerString routeRefresh;

    public final TextViewAccent sendFeedback;

    public final SpinnerString darkSpinner;

    public final SwitchAccent hintSwitch;

    public final SwitchAccent transliterateSwitch;

    public final TextViewAccent removeAccountText;

    /**
     * Unlike the other fields, this holds a binding for the included header rather than a view, so
     * code reaches the header's views through that object.
     */
    public final ImageButtonDetailBinding headerInner;

    /**
     * Private, so instances only come from bind, which passes a non-null value for each of the
     * eighteen arguments.
     */
    private FragmentSettingsBinding(CustomFragmentContainerRelative rootView,
            AppCompatTextView bioHint, SwitchAccent bioSwitch, LinearLayout nfcContainer,
            LinearLayout qrContainer, SpinnerString language, TextView nfcHint,
            TextViewPrimaryDark nfcPower, SwitchAccent nfcSwitch, SpinnerNfcTag nfcTag,
            SpinnerString qrIndexSpinner, SpinnerString routeRefresh, TextViewAccent sendFeedback,
            SpinnerString darkSpinner, SwitchAccent hintSwitch, SwitchAccent transliterateSwitch,
            TextViewAccent removeAccountText, ImageButtonDetailBinding headerInner) {
        this.rootView = rootView;
        this.bioHint = bioHint;
        this.bioSwitch = bioSwitch;
        this.nfcContainer = nfcContainer;
        this.qrContainer = qrContainer;
        this.language = language;
        this.nfcHint = nfcHint;
        this.nfcPower = nfcPower;
        this.nfcSwitch = nfcSwitch;
        this.nfcTag = nfcTag;
        this.qrIndexSpinner = qrIndexSpinner;
        this.routeRefresh = routeRefresh;
        this.sendFeedback = sendFeedback;
        this.darkSpinner = darkSpinner;
        this.hintSwitch = hintSwitch;
        this.transliterateSwitch = transliterateSwitch;
        this.removeAccountText = removeAccountText;
        this.headerInner = headerInner;
    }

    public CustomFragmentContainerRelative getRoot() {
        return rootView;
    }

    public static FragmentSettingsBinding inflate(LayoutInflater inflater) {
        // Uses no parent, so the root is detached and gets no layout parameters from a container.
        // Callers that have the container can use the other overload.
        return inflate(inflater, null, false);
    }

    public static FragmentSettingsBinding inflate(LayoutInflater inflater, ViewGroup parent,
            boolean attachToParent) {
        // attachToRoot is always false here so that LayoutInflater returns the settings root
        // itself, which bind requires. Attaching is done separately below, and only when asked.
        View root = inflater.inflate(R.layout.fragment_settings, parent, false);
        if (attachToParent) {
            // A true flag together with a null parent throws a NullPointerException at this call.
            parent.addView(root);
        }
        return bind(root);
    }

    public static FragmentSettingsBinding bind(View rootView) {
        // Each lookup records its id first so a missing view can be named in the exception.
        int id;
        // Breaking out of this labelled block skips the constructor call and falls through to the
        // error path, with id naming the last lookup tried.
        missingId: {
            id = R.id.f_settings_bio_hint;
            // Lookups run in alphabetical order of id name. When several views are absent, the one
            // reported is the first of them in that order.
            AppCompatTextView bioHint = (AppCompatTextView) ViewBindings.findChildViewById(rootView, R.id.f_settings_bio_hint);
            if (bioHint == null) {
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

            id = R.id.f_settings_container_qr;
            LinearLayout qrContainer = (LinearLayout) ViewBindings.findChildViewById(rootView, R.id.f_settings_container_qr);
            if (qrContainer == null) {
                break missingId;
            }

            id = R.id.f_settings_language;
            SpinnerString language = (SpinnerString) ViewBindings.findChildViewById(rootView, R.id.f_settings_language);
            if (language == null) {
                break missingId;
            }

            id = R.id.f_settings_nfc_hint;
            // Typed only as TextView, so any TextView subclass with this id in the layout passes
            // the cast.
            TextView nfcHint = (TextView) ViewBindings.findChildViewById(rootView, R.id.f_settings_nfc_hint);
            if (nfcHint == null) {
                break missingId;
            }

            id = R.id.f_settings_nfc_power;
            TextViewPrimaryDark nfcPower = (TextViewPrimaryDark) ViewBindings.findChildViewById(rootView, R.id.f_settings_nfc_power);
            if (nfcPower == null) {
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

            id = R.id.f_settings_qr_index_spinner;
            SpinnerString qrIndexSpinner = (SpinnerString) ViewBindings.findChildViewById(rootView, R.id.f_settings_qr_index_spinner);
            if (qrIndexSpinner == null) {
                break missingId;
            }

            id = R.id.f_settings_route_refresh;
            SpinnerString routeRefresh = (SpinnerString) ViewBindings.findChildViewById(rootView, R.id.f_settings_route_refresh);
            if (routeRefresh == null) {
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

            id = R.id.f_settings_switch_transliterate;
            SwitchAccent transliterateSwitch = (SwitchAccent) ViewBindings.findChildViewById(rootView, R.id.f_settings_switch_transliterate);
            if (transliterateSwitch == null) {
                break missingId;
            }

            id = R.id.f_settings_txt_remove_account;
            TextViewAccent removeAccountText = (TextViewAccent) ViewBindings.findChildViewById(rootView, R.id.f_settings_txt_remove_account);
            if (removeAccountText == null) {
                break missingId;
            }

            id = R.id.header_inner;
            // Fetched as a plain View because the element with this id is handed to another
            // binding class rather than cast to a widget type.
            View headerInner = ViewBindings.findChildViewById(rootView, R.id.header_inner);
            if (headerInner == null) {
                break missingId;
            }
            // Whatever ImageButtonDetailBinding.bind throws is not caught here, so a problem
            // inside the header surfaces with that class's error instead of this method's message.
            ImageButtonDetailBinding binding_headerInner = ImageButtonDetailBinding.bind(headerInner);

            // Passes the header binding rather than the raw header view, which matches the field's
            // type.
            return new FragmentSettingsBinding((CustomFragmentContainerRelative) rootView, bioHint,
                    bioSwitch, nfcContainer, qrContainer, language, nfcHint, nfcPower, nfcSwitch,
                    nfcTag, qrIndexSpinner, routeRefresh, sendFeedback, darkSpinner, hintSwitch,
                    transliterateSwitch, removeAccountText, binding_headerInner);
        }
        // For example, with f_settings_nfc_power absent, id holds R.id.f_settings_nfc_power when
        // the break runs. The message then ends with its full resource name, which has the form
        // package:id/f_settings_nfc_power.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
