/*
 * Gives typed access to the spinner form layout: an accent text, a spinner, a button, the header
 * and a label. inflate creates the view and passes it to bind, and bind can also take a view
 * inflated elsewhere. bind looks up the five children in order, throwing with the name of the
 * first absent one, so a returned instance references every required view.
 */
package app.ui.binding2;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.viewbinding.ViewBindings;
import com.garratro.billet.commonlib.LayoutIds;
import com.garratro.billet.commonlib.ResourceIds;
import com.garratro.billet.commonlib.control.CommonButtonRightIcon;
import com.garratro.billet.commonlib.control.CustomFragmentContainerRelative;
import com.garratro.billet.commonlib.control.SpinnerString;
import com.garratro.billet.commonlib.control.TextViewAccent;

public final class SpinnerFormBinding {
    /**
     * Root received by bind, cast to the container type and exposed through getRoot.
     */
    private final CustomFragmentContainerRelative root;

    /**
     * Found through ResourceIds.spinnerFormAccentText, not the shared ResourceIds.accentText id
     * the other forms use for their accent text.
     */
    public final TextViewAccent accentText;

    public final SpinnerString spinner;

    public final CommonButtonRightIcon button;

    /**
     * Binding for the nested header view, made by PrimaryDarkImageBinding.bind.
     */
    public final PrimaryDarkImageBinding header;

    public final TextView label;

    /**
     * Private so instances only come from bind with every view already verified.
     */
    private SpinnerFormBinding(CustomFragmentContainerRelative root, TextViewAccent accentText,
            SpinnerString spinner, CommonButtonRightIcon button, PrimaryDarkImageBinding header,
            TextView label) {
        this.root = root;
        this.accentText = accentText;
        this.spinner = spinner;
        this.button = button;
        this.header = header;
        this.label = label;
    }

    public CustomFragmentContainerRelative getRoot() {
        return root;
    }

    /**
     * Each step records its id before searching, so leaving the labeled block reports that view.
     * Example: if the accent text and spinner are present but the button is missing, the message
     * names ResourceIds.spinnerFormButton, and neither the header nor the label is looked up.
     */
    public static SpinnerFormBinding bind(View rootView) {
        // On a missing child the id reached last names the view in the exception.
        int id;
        missingId: {
            id = ResourceIds.spinnerFormAccentText;
            TextViewAccent accentText = (TextViewAccent) ViewBindings.findChildViewById(rootView, id);
            if (accentText == null) {
                break missingId;
            }

            id = ResourceIds.spinnerFormSpinner;
            // A child under this id of a class other than the spinner throws ClassCastException
            // rather than the missing-view message.
            SpinnerString spinner = (SpinnerString) ViewBindings.findChildViewById(rootView, id);
            if (spinner == null) {
                break missingId;
            }

            id = ResourceIds.spinnerFormButton;
            CommonButtonRightIcon button = (CommonButtonRightIcon) ViewBindings.findChildViewById(rootView, id);
            if (button == null) {
                break missingId;
            }

            id = ResourceIds.header;
            View header = ViewBindings.findChildViewById(rootView, id);
            if (header == null) {
                break missingId;
            }
            // The nested header binding is built before the label is checked.
            PrimaryDarkImageBinding headerBinding = PrimaryDarkImageBinding.bind(header);

            id = ResourceIds.spinnerFormLabel;
            TextView label = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (label == null) {
                break missingId;
            }

            // The root is cast only after all five children resolve.
            return new SpinnerFormBinding((CustomFragmentContainerRelative) rootView, accentText, spinner, button, headerBinding, label);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    public static SpinnerFormBinding inflate(LayoutInflater inflater) {
        // Inflating without a parent leaves layout attributes on the layout's root element
        // unapplied.
        return inflate(inflater, null, false);
    }

    public static SpinnerFormBinding inflate(LayoutInflater inflater, ViewGroup parent,
            boolean attachToParent) {
        // Inflated against parent for layout parameters but attached separately, so a null parent
        // with attachToParent true fails at addView.
        View root = inflater.inflate(LayoutIds.spinnerForm, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }
}
