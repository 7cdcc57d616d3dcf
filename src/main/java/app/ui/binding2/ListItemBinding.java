/*
 * Holds typed references to the views of an inflated list-item layout. inflate and
 * inflateWithParent inflate it and hand the root to bind, which looks up five child views in a
 * fixed order and throws, naming the missing ID, at the first one that is absent.
 */
package app.ui.binding2;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewbinding.ViewBindings;

import com.garratro.billet.commonlib.ResourceIds;
import com.garratro.billet.commonlib.LayoutIds;
import com.garratro.billet.commonlib.control.TextViewAccent;

public final class ListItemBinding {
    private final RelativeLayout root;
    public final TextView label;
    public final TextViewAccent accentText;
    public final TextView valueText;
    public final TextView subtitle;
    /**
     * Assigned the same rootView as root, so container and getRoot() return the same
     * RelativeLayout object.
     */
    public final RelativeLayout container;
    public final View divider;
    private ListItemBinding(RelativeLayout root,  TextView  label,
            TextViewAccent accentText,  TextView  valueText, TextView subtitle,
            RelativeLayout container,
             View  divider
    ) {
        this.root = root;
        this.label = label;
        this.accentText = accentText;
        this.valueText = valueText;
        this.subtitle = subtitle;
        this.container = container;
        this.divider = divider;
    }

    public RelativeLayout getRoot() {
        return this.root;
    }
    /**
     * Lookup order decides which ID the exception reports when several are missing: label, accent
     * text, value text, subtitle, then divider.
     */
    public static ListItemBinding bind(View rootView) {
        int resId;

        resId = ResourceIds.itemLabel;

        TextView label = ViewBindings.findChildViewById(rootView, resId);
        if(label != null) {
            resId = ResourceIds.itemAccentText;

            TextViewAccent accentText = ViewBindings.findChildViewById(rootView, resId);
            if(accentText != null) {
                resId = ResourceIds.itemValueText;

                TextView valueText = ViewBindings.findChildViewById(rootView, resId);
                if(valueText != null) {
                    resId = ResourceIds.itemSubtitle;

                    TextView subtitle = ViewBindings.findChildViewById(rootView, resId);
                    if(subtitle != null) {
                        // This cast runs before the divider lookup, so a root that is not a
                        // RelativeLayout throws ClassCastException here even when the divider is
                        // also missing.
                        RelativeLayout container = ((RelativeLayout)rootView);
                        resId = ResourceIds.itemDivider;

                        View divider = ViewBindings.findChildViewById(rootView, resId);

                        if(divider != null) {
                            return new ListItemBinding(
                                    ((RelativeLayout)rootView),  label,
                                    accentText,  valueText, subtitle,
                                    container, divider);
                        }
                    }
                }
            }
        }

        // resId still holds the ID of the lookup that came back null; if only itemSubtitle is
        // absent, the message names itemSubtitle.
        throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(resId)));
    }
    public static ListItemBinding inflate(LayoutInflater layoutInflater) {
        return inflateWithParent(layoutInflater, null, false);
    }
    /**
     * The inflater gets false so parent only supplies layout params; the view is then added
     * manually, so attachToParent true with a null parent throws NullPointerException at addView.
     */
    public static ListItemBinding inflateWithParent(LayoutInflater layoutInflater, ViewGroup parent, boolean attachToParent) {
        View root = layoutInflater.inflate(LayoutIds.listItem, parent, false);

        if(attachToParent) {
            parent.addView(root);
        }

        return bind(root);
    }
}
