/*
 * Wraps an inflated detail-screen layout in an object holding typed references to its required
 * views. inflate and inflateWithParent inflate the layout and pass its root to bind, which looks
 * up five views in a fixed order and either builds the object or throws, naming the first ID it
 * failed to find. The panel subtree goes to PrimaryDarkImageBinding.bind, so the panel's children
 * are reached through panelBinding.
 */
package app.ui.binding2;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewbinding.ViewBindings;

import com.garratro.billet.commonlib.ResourceIds;
import com.garratro.billet.commonlib.LayoutIds;
import com.garratro.billet.commonlib.control.CommonButtonRightIcon;
import com.garratro.billet.commonlib.control.CustomFragmentContainerRelative;
import com.garratro.billet.commonlib.control.TextViewAccent;

public final class DetailScreenBinding {
    private final CustomFragmentContainerRelative root;
    public final CommonButtonRightIcon button;
    public final TextViewAccent accentText;
    public final LinearLayout contentLayout;
    public final TextView label;
    /**
     * Built by PrimaryDarkImageBinding.bind from the view with ID panel, not by a direct lookup
     * here.
     */
    public final PrimaryDarkImageBinding panelBinding;
    private DetailScreenBinding(CustomFragmentContainerRelative root, CommonButtonRightIcon  button,
             TextViewAccent  accentText, LinearLayout  contentLayout,
             TextView  label,
            PrimaryDarkImageBinding panelBinding
    ) {
        this.root = root;
        this.button = button;
        this.accentText = accentText;
        this.contentLayout = contentLayout;
        this.label = label;
        this.panelBinding = panelBinding;
    }
    public CustomFragmentContainerRelative getRoot() {
        return this.root;
    }
    /**
     * rootView must be a CustomFragmentContainerRelative, or the final cast throws
     * ClassCastException; each found view is also cast to its variable's type on assignment.
     */
    public static DetailScreenBinding bind(View rootView) {
        int resId;

        // resId is reassigned before every lookup so the throw below names exactly the lookup that
        // returned null; if the button and accent text exist but bottomLayout does not, the
        // message names bottomLayout.
        resId = ResourceIds.detailButton;

        CommonButtonRightIcon button = ViewBindings.findChildViewById(rootView, resId);
        if(button != null) {
            resId = ResourceIds.accentText;

            TextViewAccent accentText = ViewBindings.findChildViewById(rootView, resId);
            if(accentText != null) {
                resId = ResourceIds.bottomLayout;

                LinearLayout contentLayout = ViewBindings.findChildViewById(rootView, resId);
                if(contentLayout != null) {
                    resId = ResourceIds.detailLabel;

                    TextView label = ViewBindings.findChildViewById(rootView, resId);
                    if(label != null) {
                        resId = ResourceIds.panel;

                        View panelView = ViewBindings.findChildViewById(rootView, resId);

                        if(panelView != null) {
                            PrimaryDarkImageBinding panelBinding = PrimaryDarkImageBinding.bind(panelView);
                            return new DetailScreenBinding(((CustomFragmentContainerRelative)rootView),  button,
                                    accentText, contentLayout,
                                    label,
                                    panelBinding);
                        }
                    }
                }
            }
        }

        throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(resId)));
    }
    public static DetailScreenBinding inflate(LayoutInflater layoutInflater) {
        return inflateWithParent(layoutInflater, null, false);
    }
    /**
     * Passing false to the inflater means parent only supplies layout params; the view is then
     * added by hand, which needs a non-null parent when attachToParent is true.
     */
    public static DetailScreenBinding inflateWithParent(LayoutInflater layoutInflater, ViewGroup parent, boolean attachToParent) {
        View root = layoutInflater.inflate(LayoutIds.detailScreen, parent, false);

        if(attachToParent) {
            parent.addView(root);
        }

        return bind(root);
    }
}
