/*
 * Gives typed access to the views of the button form layout, so callers avoid repeated id lookups
 * and casts. Both inflate methods end in bind, and a view inflated elsewhere can be passed to bind
 * directly. bind resolves each required child in a fixed order. It either returns an instance
 * whose view fields were all found, or throws naming the first child it could not find. Instances
 * are immutable once built, and the root is reached only through getRoot.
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
import com.garratro.billet.commonlib.control.TextViewAccent;

public final class ButtonFormBinding {
    /**
     * The view given to bind, cast to the container type; it is private and returned unchanged by
     * getRoot.
     */
    private final CustomFragmentContainerRelative root;

    public final CommonButtonRightIcon firstButton;

    public final CommonButtonRightIcon secondButton;

    public final TextViewAccent accentText;

    /**
     * Found through the shared ResourceIds.contentLayout id, which PasswordFormBinding,
     * PhoneCodeBinding and SwitchFormBinding also look up.
     */
    public final LinearLayout layout;

    public final CommonText firstText;

    public final CommonText secondText;

    /**
     * Nested binding built from the child with ResourceIds.header, so the header's own views are
     * reached through this object rather than as fields here.
     */
    public final PrimaryDarkImageBinding header;

    /**
     * Found through ResourceIds.captionText rather than an id matching this field's name;
     * SwitchFormBinding binds the same id as footer.
     */
    public final TextView titleText;

    /**
     * Private, so every instance comes from bind after each argument has passed its null check.
     */
    private ButtonFormBinding(CustomFragmentContainerRelative root,
            CommonButtonRightIcon firstButton, CommonButtonRightIcon secondButton,
            TextViewAccent accentText, LinearLayout layout, CommonText firstText,
            CommonText secondText, PrimaryDarkImageBinding header, TextView titleText) {
        this.root = root;
        this.firstButton = firstButton;
        this.secondButton = secondButton;
        this.accentText = accentText;
        this.layout = layout;
        this.firstText = firstText;
        this.secondText = secondText;
        this.header = header;
        this.titleText = titleText;
    }

    public CustomFragmentContainerRelative getRoot() {
        return root;
    }

    /**
     * Each lookup first stores its id, so a failed check leaves id naming that view when the
     * labeled block is left. Example: if both buttons are found but the accent text is not, the
     * third break skips the remaining five lookups and the message ends with the resource name of
     * ResourceIds.accentText.
     */
    public static ButtonFormBinding bind(View rootView) {
        // On a missing child the id reached last names the view in the exception.
        int id;
        missingId: {
            id = ResourceIds.buttonFormFirstButton;
            // A child that exists under this id but has another class fails here with
            // ClassCastException instead of the missing-view message.
            CommonButtonRightIcon firstButton = (CommonButtonRightIcon) ViewBindings.findChildViewById(rootView, id);
            if (firstButton == null) {
                break missingId;
            }

            id = ResourceIds.buttonFormSecondButton;
            CommonButtonRightIcon secondButton = (CommonButtonRightIcon) ViewBindings.findChildViewById(rootView, id);
            if (secondButton == null) {
                break missingId;
            }

            id = ResourceIds.accentText;
            TextViewAccent accentText = (TextViewAccent) ViewBindings.findChildViewById(rootView, id);
            if (accentText == null) {
                break missingId;
            }

            id = ResourceIds.contentLayout;
            LinearLayout layout = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
            if (layout == null) {
                break missingId;
            }

            id = ResourceIds.buttonFormFirstText;
            CommonText firstText = (CommonText) ViewBindings.findChildViewById(rootView, id);
            if (firstText == null) {
                break missingId;
            }

            id = ResourceIds.buttonFormSecondText;
            CommonText secondText = (CommonText) ViewBindings.findChildViewById(rootView, id);
            if (secondText == null) {
                break missingId;
            }

            id = ResourceIds.header;
            View header = ViewBindings.findChildViewById(rootView, id);
            if (header == null) {
                break missingId;
            }
            // The header binding is built before the caption is checked, so anything it rejects
            // inside the header surfaces ahead of a missing caption.
            PrimaryDarkImageBinding headerBinding = PrimaryDarkImageBinding.bind(header);

            id = ResourceIds.captionText;
            TextView titleText = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (titleText == null) {
                break missingId;
            }

            // The root is cast only after every child resolves, so a root of another class fails
            // here rather than earlier.
            return new ButtonFormBinding((CustomFragmentContainerRelative) rootView, firstButton, secondButton, accentText, layout, firstText, secondText, headerBinding, titleText);
        }
        // getResourceName turns the numeric id into its readable package:type/entry form for the
        // message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    public static ButtonFormBinding inflate(LayoutInflater inflater) {
        // With a null parent the inflater has no parent to build layout parameters from, so layout
        // attributes on the layout's root element are not applied.
        return inflate(inflater, null, false);
    }

    public static ButtonFormBinding inflate(LayoutInflater inflater, ViewGroup parent,
            boolean attachToParent) {
        // Passing parent with attachToRoot false gives the root layout parameters that match
        // parent without adding it. Attachment is then done separately, so attachToParent set to
        // true requires a non-null parent.
        View root = inflater.inflate(LayoutIds.buttonForm, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        // bind runs after the optional attach, so a missing child throws after the root has
        // already been added to parent.
        return bind(root);
    }
}
