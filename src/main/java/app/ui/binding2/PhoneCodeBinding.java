/*
 * Gives typed access to the phone code layout: back and next buttons, title, accent text, three
 * linear layouts, a label, the header and the phone code spinner. inflate produces the view and
 * calls bind, or bind can wrap an already inflated view. bind resolves ten children in a fixed
 * order. It throws with the resource name of the first one missing, so a returned instance holds
 * every required view. Several fields take their ids from the shared resource set rather than from
 * ids named after this form.
 */
package app.ui.binding2;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewbinding.ViewBindings;
import com.garratro.billet.commonlib.LayoutIds;
import com.garratro.billet.commonlib.ResourceIds;
import com.garratro.billet.commonlib.control.CommonButtonRightIcon;
import com.garratro.billet.commonlib.control.CommonText;
import com.garratro.billet.commonlib.control.CustomFragmentContainerRelative;
import com.garratro.billet.commonlib.control.SpinnerPhoneCode;
import com.garratro.billet.commonlib.control.TextViewAccent;

public final class PhoneCodeBinding {
    /**
     * The view passed to bind after its cast to the container type, returned by getRoot.
     */
    private final CustomFragmentContainerRelative root;

    public final CommonButtonRightIcon backButton;

    public final CommonButtonRightIcon nextButton;

    public final CommonText titleText;

    public final TextViewAccent accentText;

    /**
     * The only layout found through an id specific to this form; the other two come from shared
     * ids.
     */
    public final LinearLayout firstLayout;

    /**
     * Bound from ResourceIds.contentLayout, the same id ButtonFormBinding and PasswordFormBinding
     * expose as layout.
     */
    public final LinearLayout secondLayout;

    /**
     * Bound from ResourceIds.bottomLayout, which SwitchFormBinding exposes under the field name
     * bottomLayout.
     */
    public final LinearLayout thirdLayout;

    /**
     * Taken from ResourceIds.subtitleText; SwitchFormBinding binds that id as subtitle.
     */
    public final TextView label;

    /**
     * Nested binding for the included header, built by PrimaryDarkImageBinding.bind from the child
     * with ResourceIds.header.
     */
    public final PrimaryDarkImageBinding header;

    public final SpinnerPhoneCode phoneCode;

    /**
     * Private, so instances only arise from bind once every view has been found.
     */
    private PhoneCodeBinding(CustomFragmentContainerRelative root,
            CommonButtonRightIcon backButton, CommonButtonRightIcon nextButton,
            CommonText titleText, TextViewAccent accentText, LinearLayout firstLayout,
            LinearLayout secondLayout, LinearLayout thirdLayout, TextView label,
            PrimaryDarkImageBinding header, SpinnerPhoneCode phoneCode) {
        this.root = root;
        this.backButton = backButton;
        this.nextButton = nextButton;
        this.titleText = titleText;
        this.accentText = accentText;
        this.firstLayout = firstLayout;
        this.secondLayout = secondLayout;
        this.thirdLayout = thirdLayout;
        this.label = label;
        this.header = header;
        this.phoneCode = phoneCode;
    }

    public CustomFragmentContainerRelative getRoot() {
        return root;
    }

    /**
     * Before each search the id is stored, so breaking out of the labeled block reports the view
     * being sought. Example: with both buttons, the title and the accent text present but the
     * first layout absent, the message names ResourceIds.phoneCodeFirstLayout and the remaining
     * five lookups never run.
     */
    public static PhoneCodeBinding bind(View rootView) {
        // On a missing child the id reached last names the view in the exception.
        int id;
        missingId: {
            id = ResourceIds.phoneCodeBackButton;
            CommonButtonRightIcon backButton = (CommonButtonRightIcon) ViewBindings.findChildViewById(rootView, id);
            if (backButton == null) {
                break missingId;
            }

            id = ResourceIds.phoneCodeNextButton;
            CommonButtonRightIcon nextButton = (CommonButtonRightIcon) ViewBindings.findChildViewById(rootView, id);
            if (nextButton == null) {
                break missingId;
            }

            id = ResourceIds.phoneCodeTitleText;
            // The cast follows the lookup, so a view of another class under this id throws
            // ClassCastException rather than the missing-view message.
            CommonText titleText = (CommonText) ViewBindings.findChildViewById(rootView, id);
            if (titleText == null) {
                break missingId;
            }

            id = ResourceIds.accentText;
            TextViewAccent accentText = (TextViewAccent) ViewBindings.findChildViewById(rootView, id);
            if (accentText == null) {
                break missingId;
            }

            id = ResourceIds.phoneCodeFirstLayout;
            LinearLayout firstLayout = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
            if (firstLayout == null) {
                break missingId;
            }

            id = ResourceIds.contentLayout;
            LinearLayout secondLayout = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
            if (secondLayout == null) {
                break missingId;
            }

            id = ResourceIds.bottomLayout;
            LinearLayout thirdLayout = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
            if (thirdLayout == null) {
                break missingId;
            }

            id = ResourceIds.subtitleText;
            TextView label = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (label == null) {
                break missingId;
            }

            id = ResourceIds.header;
            View header = ViewBindings.findChildViewById(rootView, id);
            if (header == null) {
                break missingId;
            }
            // The header binding is created ninth, before the spinner is checked, so a failure in
            // the header appears before a missing spinner is reported.
            PrimaryDarkImageBinding headerBinding = PrimaryDarkImageBinding.bind(header);

            id = ResourceIds.phoneCodeSpinner;
            SpinnerPhoneCode phoneCode = (SpinnerPhoneCode) ViewBindings.findChildViewById(rootView, id);
            if (phoneCode == null) {
                break missingId;
            }

            // The root is cast only now, after all ten children have resolved.
            return new PhoneCodeBinding((CustomFragmentContainerRelative) rootView, backButton, nextButton, titleText, accentText, firstLayout, secondLayout, thirdLayout, label, headerBinding, phoneCode);
        }
        String missingId = rootView.getResources().getResourceName(id);
        // getResourceName converts the stored id into its readable package:type/entry name for the
        // message.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    public static PhoneCodeBinding inflate(LayoutInflater inflater) {
        // Without a parent, layout attributes on the layout's root element go unused.
        return inflate(inflater, null, false);
    }

    public static PhoneCodeBinding inflate(LayoutInflater inflater, ViewGroup parent,
            boolean attachToParent) {
        // The inflater sees parent for layout parameters but does not attach the root; that
        // happens below and needs a non-null parent when attachToParent is true.
        View root = inflater.inflate(LayoutIds.phoneCode, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        // A missing child throws here even after the root has been added to parent.
        return bind(root);
    }
}
