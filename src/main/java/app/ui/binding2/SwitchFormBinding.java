/*
 * Gives typed access to the largest layout in this package, a switch form with three switches, an
 * edit field, text views, layouts, an icon, a button and the header. inflate creates the view and
 * hands it to bind, or bind can be called on an existing view. bind fetches sixteen children in a
 * fixed order, stopping at the first absent one and throwing with its resource name. A returned
 * instance therefore holds every required view. Many fields come from ids shared with other
 * bindings in this package, under field names that differ from one class to another.
 */
package app.ui.binding2;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewbinding.ViewBindings;
import com.garratro.billet.commonlib.LayoutIds;
import com.garratro.billet.commonlib.ResourceIds;
import com.garratro.billet.commonlib.control.CommonButtonRightIcon;
import com.garratro.billet.commonlib.control.CommonText;
import com.garratro.billet.commonlib.control.CustomFragmentContainerRelative;
import com.garratro.billet.commonlib.control.SwitchAccent;
import com.garratro.billet.commonlib.control.TextViewAccent;

public final class SwitchFormBinding {
    /**
     * The view given to bind, kept as the container type and returned by getRoot.
     */
    private final CustomFragmentContainerRelative root;

    public final TextViewAccent accentText;

    /**
     * Found through ResourceIds.contentLayout, which ButtonFormBinding and PasswordFormBinding
     * expose as layout.
     */
    public final LinearLayout container;

    public final FrameLayout frame;

    /**
     * Found through ResourceIds.bottomLayout, the same id PhoneCodeBinding binds as thirdLayout.
     */
    public final LinearLayout bottomLayout;

    public final SwitchAccent firstSwitch;

    public final TextView label;

    public final ImageView icon;

    /**
     * Comes from ResourceIds.subtitleText, which PhoneCodeBinding binds as label.
     */
    public final TextView subtitle;

    public final CommonText commonText;

    public final CommonButtonRightIcon button;

    public final EditText editText;

    /**
     * Nested binding for the included header view, produced by PrimaryDarkImageBinding.bind.
     */
    public final PrimaryDarkImageBinding header;

    public final SwitchAccent secondSwitch;

    public final SwitchAccent thirdSwitch;

    /**
     * Comes from ResourceIds.noteText, which PasswordFormBinding binds as errorText.
     */
    public final TextViewAccent hintText;

    /**
     * Comes from ResourceIds.captionText, which ButtonFormBinding binds as titleText.
     */
    public final TextView footer;

    /**
     * Private, so every instance is created by bind after all sixteen views have been found.
     */
    private SwitchFormBinding(CustomFragmentContainerRelative root, TextViewAccent accentText,
            LinearLayout container, FrameLayout frame, LinearLayout bottomLayout,
            SwitchAccent firstSwitch, TextView label, ImageView icon, TextView subtitle,
            CommonText commonText, CommonButtonRightIcon button, EditText editText,
            PrimaryDarkImageBinding header, SwitchAccent secondSwitch, SwitchAccent thirdSwitch,
            TextViewAccent hintText, TextView footer) {
        this.root = root;
        this.accentText = accentText;
        this.container = container;
        this.frame = frame;
        this.bottomLayout = bottomLayout;
        this.firstSwitch = firstSwitch;
        this.label = label;
        this.icon = icon;
        this.subtitle = subtitle;
        this.commonText = commonText;
        this.button = button;
        this.editText = editText;
        this.header = header;
        this.secondSwitch = secondSwitch;
        this.thirdSwitch = thirdSwitch;
        this.hintText = hintText;
        this.footer = footer;
    }

    public CustomFragmentContainerRelative getRoot() {
        return root;
    }

    /**
     * Storing each id just before its lookup means a failed check leaves id naming that view.
     * Example: with the first four children present but the first switch missing, the message
     * names ResourceIds.switchFormFirstSwitch, and the remaining eleven lookups, the header among
     * them, are skipped.
     */
    public static SwitchFormBinding bind(View rootView) {
        // On a missing child the id reached last names the view in the exception.
        int id;
        missingId: {
            id = ResourceIds.accentText;
            TextViewAccent accentText = (TextViewAccent) ViewBindings.findChildViewById(rootView, id);
            if (accentText == null) {
                break missingId;
            }

            id = ResourceIds.contentLayout;
            LinearLayout container = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
            if (container == null) {
                break missingId;
            }

            id = ResourceIds.switchFormFrame;
            // A view found under this id but not a FrameLayout throws ClassCastException here
            // rather than the missing-view message.
            FrameLayout frame = (FrameLayout) ViewBindings.findChildViewById(rootView, id);
            if (frame == null) {
                break missingId;
            }

            id = ResourceIds.bottomLayout;
            LinearLayout bottomLayout = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
            if (bottomLayout == null) {
                break missingId;
            }

            id = ResourceIds.switchFormFirstSwitch;
            SwitchAccent firstSwitch = (SwitchAccent) ViewBindings.findChildViewById(rootView, id);
            if (firstSwitch == null) {
                break missingId;
            }

            id = ResourceIds.switchFormLabel;
            TextView label = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (label == null) {
                break missingId;
            }

            id = ResourceIds.switchFormIcon;
            ImageView icon = (ImageView) ViewBindings.findChildViewById(rootView, id);
            if (icon == null) {
                break missingId;
            }

            id = ResourceIds.subtitleText;
            TextView subtitle = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (subtitle == null) {
                break missingId;
            }

            id = ResourceIds.switchFormCommonText;
            CommonText commonText = (CommonText) ViewBindings.findChildViewById(rootView, id);
            if (commonText == null) {
                break missingId;
            }

            id = ResourceIds.switchFormButton;
            CommonButtonRightIcon button = (CommonButtonRightIcon) ViewBindings.findChildViewById(rootView, id);
            if (button == null) {
                break missingId;
            }

            id = ResourceIds.switchFormEditText;
            // The edit field is cast to the platform EditText, so any EditText subclass in the
            // layout passes this cast.
            EditText editText = (EditText) ViewBindings.findChildViewById(rootView, id);
            if (editText == null) {
                break missingId;
            }

            id = ResourceIds.header;
            View header = ViewBindings.findChildViewById(rootView, id);
            if (header == null) {
                break missingId;
            }
            // The header binding is created twelfth, so any failure inside it is raised before the
            // second and third switches and the two texts are checked.
            PrimaryDarkImageBinding headerBinding = PrimaryDarkImageBinding.bind(header);

            id = ResourceIds.switchFormSecondSwitch;
            // The three switches are not looked up together: the second and third come only after
            // the header has been bound.
            SwitchAccent secondSwitch = (SwitchAccent) ViewBindings.findChildViewById(rootView, id);
            if (secondSwitch == null) {
                break missingId;
            }

            id = ResourceIds.switchFormThirdSwitch;
            SwitchAccent thirdSwitch = (SwitchAccent) ViewBindings.findChildViewById(rootView, id);
            if (thirdSwitch == null) {
                break missingId;
            }

            id = ResourceIds.noteText;
            TextViewAccent hintText = (TextViewAccent) ViewBindings.findChildViewById(rootView, id);
            if (hintText == null) {
                break missingId;
            }

            id = ResourceIds.captionText;
            TextView footer = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (footer == null) {
                break missingId;
            }

            // The root is cast to the container type only after all sixteen children resolve.
            return new SwitchFormBinding((CustomFragmentContainerRelative) rootView, accentText, container, frame, bottomLayout, firstSwitch, label, icon, subtitle, commonText, button, editText, headerBinding, secondSwitch, thirdSwitch, hintText, footer);
        }
        String missingId = rootView.getResources().getResourceName(id);
        // The message ends with the resource name getResourceName gives for the last id tried.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    public static SwitchFormBinding inflate(LayoutInflater inflater) {
        // No parent is given, so layout attributes on the layout's root element are not applied.
        return inflate(inflater, null, false);
    }

    public static SwitchFormBinding inflate(LayoutInflater inflater, ViewGroup parent,
            boolean attachToParent) {
        // The root is inflated against parent for layout parameters but attached separately;
        // attachToParent true therefore needs a non-null parent.
        View root = inflater.inflate(LayoutIds.switchForm, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        // bind runs after any attach, so a missing child throws after the root is already in
        // parent.
        return bind(root);
    }
}
