/*
 * Gives typed access to the country picker layout's label, button, header, spinner and picker.
 * Callers get it from inflate, which inflates the layout and calls bind, or by calling bind on an
 * existing view. bind checks the five children in order and stops at the first absent one,
 * throwing with that view's resource name. A returned instance therefore holds a reference to
 * every required child.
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
import com.garratro.billet.commonlib.control.CommonCountryPicker;
import com.garratro.billet.commonlib.control.CustomFragmentContainerRelative;
import com.garratro.billet.commonlib.control.SpinnerString;

public final class CountryPickerBinding {
    /**
     * Root view passed to bind, stored after the cast to the container type and exposed only
     * through getRoot.
     */
    private final CustomFragmentContainerRelative root;

    public final TextView label;

    public final CommonButtonRightIcon button;

    /**
     * Wraps the included header view; its fields come from PrimaryDarkImageBinding.bind, not from
     * lookups in this class.
     */
    public final PrimaryDarkImageBinding header;

    public final SpinnerString spinner;

    public final CommonCountryPicker countryPicker;

    /**
     * Only bind calls this, after each view argument has been found.
     */
    private CountryPickerBinding(CustomFragmentContainerRelative root, TextView label,
            CommonButtonRightIcon button, PrimaryDarkImageBinding header, SpinnerString spinner,
            CommonCountryPicker countryPicker) {
        this.root = root;
        this.label = label;
        this.button = button;
        this.header = header;
        this.spinner = spinner;
        this.countryPicker = countryPicker;
    }

    public CustomFragmentContainerRelative getRoot() {
        return root;
    }

    /**
     * id always holds the id of the lookup in progress, so breaking out of the block reports
     * exactly that view. Example: if the label and button exist but the header does not, the
     * message names ResourceIds.header, and the spinner and picker are never searched.
     */
    public static CountryPickerBinding bind(View rootView) {
        // On a missing child the id reached last names the view in the exception.
        int id;
        missingId: {
            id = ResourceIds.countryPickerLabel;
            TextView label = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (label == null) {
                break missingId;
            }

            id = ResourceIds.countryPickerButton;
            // The cast follows the lookup, so a view of another class under this id raises
            // ClassCastException rather than the missing-view message.
            CommonButtonRightIcon button = (CommonButtonRightIcon) ViewBindings.findChildViewById(rootView, id);
            if (button == null) {
                break missingId;
            }

            id = ResourceIds.header;
            View header = ViewBindings.findChildViewById(rootView, id);
            if (header == null) {
                break missingId;
            }
            // Built before the spinner and picker are checked, so problems in the header surface
            // before those views are looked for.
            PrimaryDarkImageBinding headerBinding = PrimaryDarkImageBinding.bind(header);

            id = ResourceIds.countryPickerSpinner;
            SpinnerString spinner = (SpinnerString) ViewBindings.findChildViewById(rootView, id);
            if (spinner == null) {
                break missingId;
            }

            id = ResourceIds.countryPickerView;
            CommonCountryPicker countryPicker = (CommonCountryPicker) ViewBindings.findChildViewById(rootView, id);
            if (countryPicker == null) {
                break missingId;
            }

            // The root is cast only here, after all five children are found.
            return new CountryPickerBinding((CustomFragmentContainerRelative) rootView, label, button, headerBinding, spinner, countryPicker);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    public static CountryPickerBinding inflate(LayoutInflater inflater) {
        // Inflates without a parent, so no parent-derived layout parameters are applied to the
        // root.
        return inflate(inflater, null, false);
    }

    public static CountryPickerBinding inflate(LayoutInflater inflater, ViewGroup parent,
            boolean attachToParent) {
        // The root is inflated against parent without attaching it and is added afterwards, so
        // attachToParent set to true needs a non-null parent.
        View root = inflater.inflate(LayoutIds.countryPicker, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }
}
