/*
 * Gives typed access to the password form layout: the password field, its button, the header and
 * three accent texts. inflate builds the layout and passes it to bind, or bind can be called on an
 * existing view. bind fetches seven children in a set order and throws on the first one it cannot
 * find, so a returned instance never lacks a view. Two of the fields are filled from ids that
 * other bindings in this package also use, under different field names.
 */
package app.ui.binding2;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.viewbinding.ViewBindings;
import com.garratro.billet.commonlib.LayoutIds;
import com.garratro.billet.commonlib.ResourceIds;
import com.garratro.billet.commonlib.control.CommonButtonRightIcon;
import com.garratro.billet.commonlib.control.CommonPassword;
import com.garratro.billet.commonlib.control.CustomFragmentContainerRelative;
import com.garratro.billet.commonlib.control.TextViewAccent;

public final class PasswordFormBinding {
    /**
     * The view bind received, kept as the container type and available through getRoot.
     */
    private final CustomFragmentContainerRelative root;

    public final TextViewAccent accentText;

    /**
     * Comes from the shared ResourceIds.contentLayout id, the same id ButtonFormBinding binds as
     * layout and SwitchFormBinding as container.
     */
    public final LinearLayout layout;

    public final CommonButtonRightIcon button;

    public final CommonPassword password;

    /**
     * Binding of the nested header view, produced by PrimaryDarkImageBinding.bind.
     */
    public final PrimaryDarkImageBinding header;

    public final TextViewAccent hintText;

    /**
     * Filled from ResourceIds.noteText; SwitchFormBinding binds that same id as hintText, so field
     * names do not identify the id across bindings.
     */
    public final TextViewAccent errorText;

    /**
     * Private, so instances can only come out of bind with every view already checked.
     */
    private PasswordFormBinding(CustomFragmentContainerRelative root, TextViewAccent accentText,
            LinearLayout layout, CommonButtonRightIcon button,
            CommonPassword password, PrimaryDarkImageBinding header, TextViewAccent hintText,
            TextViewAccent errorText) {
        this.root = root;
        this.accentText = accentText;
        this.layout = layout;
        this.button = button;
        this.password = password;
        this.header = header;
        this.hintText = hintText;
        this.errorText = errorText;
    }

    public CustomFragmentContainerRelative getRoot() {
        return root;
    }

    /**
     * The id variable is updated before each search, so whichever check breaks out leaves id
     * naming that view. Example: if the accent text, layout and button are found but the password
     * field is not, the exception names ResourceIds.passwordFormPassword and the later four
     * lookups are skipped.
     */
    public static PasswordFormBinding bind(View rootView) {
        // On a missing child the id reached last names the view in the exception.
        int id;
        missingId: {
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

            id = ResourceIds.passwordFormButton;
            CommonButtonRightIcon button = (CommonButtonRightIcon) ViewBindings.findChildViewById(rootView, id);
            if (button == null) {
                break missingId;
            }

            id = ResourceIds.passwordFormPassword;
            // A view found under this id but not of the password control's class throws
            // ClassCastException here, not the missing-view exception.
            CommonPassword password = (CommonPassword) ViewBindings.findChildViewById(rootView, id);
            if (password == null) {
                break missingId;
            }

            id = ResourceIds.header;
            View header = ViewBindings.findChildViewById(rootView, id);
            if (header == null) {
                break missingId;
            }
            // The header's nested binding is made before the hint and error texts are checked, so
            // a failure inside it comes first.
            PrimaryDarkImageBinding headerBinding = PrimaryDarkImageBinding.bind(header);

            id = ResourceIds.passwordFormHintText;
            TextViewAccent hintText = (TextViewAccent) ViewBindings.findChildViewById(rootView, id);
            if (hintText == null) {
                break missingId;
            }

            id = ResourceIds.noteText;
            TextViewAccent errorText = (TextViewAccent) ViewBindings.findChildViewById(rootView, id);
            if (errorText == null) {
                break missingId;
            }

            // The root cast happens only once all seven children are resolved.
            return new PasswordFormBinding((CustomFragmentContainerRelative) rootView, accentText, layout, button, password, headerBinding, hintText, errorText);
        }
        String missingId = rootView.getResources().getResourceName(id);
        // The message ends with the resource name getResourceName returns for the last id tried.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    public static PasswordFormBinding inflate(LayoutInflater inflater) {
        // With no parent, layout attributes on the layout's root element are not applied.
        return inflate(inflater, null, false);
    }

    public static PasswordFormBinding inflate(LayoutInflater inflater, ViewGroup parent,
            boolean attachToParent) {
        // Inflating against parent without attaching gives the root matching layout parameters.
        // Attachment then happens separately, so a null parent with attachToParent true fails at
        // addView.
        View root = inflater.inflate(LayoutIds.passwordForm, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }
}
