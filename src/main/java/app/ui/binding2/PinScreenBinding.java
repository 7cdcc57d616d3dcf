/*
 * Binds an inflated PIN-screen layout to an object of typed view references: a button, two linear
 * layouts, the keypad, a title and the panel's nested binding. inflate and inflateWithParent
 * inflate the layout and call bind, which looks up six views one after another. Each lookup runs
 * only if the one before it succeeded, and the first null ends the chain with an exception naming
 * that ID.
 */
package app.ui.binding2;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.viewbinding.ViewBindings;

import com.garratro.billet.commonlib.ResourceIds;
import com.garratro.billet.commonlib.LayoutIds;
import com.garratro.billet.commonlib.control.CommonButtonRightIcon;
import com.garratro.billet.commonlib.control.CustomFragmentContainerRelative;
import com.garratro.billet.commonlib.control.PinKeypadNew;
import com.garratro.billet.commonlib.control.TextViewPrimaryDark;

public final class PinScreenBinding {
    private final CustomFragmentContainerRelative root;
    public final CommonButtonRightIcon button;
    /**
     * contentLayout and footerLayout share a type, so swapping them in the constructor call would
     * still compile; keep the argument order matching the parameter order.
     */
    public final LinearLayout contentLayout;
    public final LinearLayout footerLayout;
    public final PinKeypadNew keypad;
    public final TextViewPrimaryDark titleText;
    /**
     * Built by PrimaryDarkImageBinding.bind from the panel view; the panel's own child views are
     * reached through this object.
     */
    public final PrimaryDarkImageBinding panelBinding;
    private PinScreenBinding(CustomFragmentContainerRelative root, CommonButtonRightIcon  button,
             LinearLayout  contentLayout,  LinearLayout  footerLayout,
             PinKeypadNew  keypad,  TextViewPrimaryDark  titleText,
             PrimaryDarkImageBinding panelBinding
    ) {
        this.root = root;
        this.button = button;
        this.contentLayout = contentLayout;
        this.footerLayout = footerLayout;
        this.keypad = keypad;
        this.titleText = titleText;
        this.panelBinding = panelBinding;
    }
    public CustomFragmentContainerRelative getRoot() {
        return this.root;
    }
    /**
     * rootView must be a CustomFragmentContainerRelative for the final cast; the found views are
     * cast to their declared types on assignment, so a view with a matching ID but another type
     * throws ClassCastException.
     */
    public static PinScreenBinding bind(View rootView) {
        int resId;

        resId = ResourceIds.pinButton;

        CommonButtonRightIcon button = ViewBindings.findChildViewById(rootView, resId);
        if(button != null) {
            resId = ResourceIds.pinContentLayout;

            LinearLayout contentLayout = ViewBindings.findChildViewById(rootView, resId);
            if(contentLayout != null) {
                resId = ResourceIds.pinFooterLayout;

                LinearLayout footerLayout = ViewBindings.findChildViewById(rootView, resId);
                if(footerLayout != null) {
                    resId = ResourceIds.pinKeypad;

                    PinKeypadNew keypad = ViewBindings.findChildViewById(rootView, resId);
                    if(keypad != null) {
                        resId = ResourceIds.pinTitleText;

                        TextViewPrimaryDark titleText = ViewBindings.findChildViewById(rootView, resId);
                        if(titleText != null) {
                            // The panel is looked up last, so a missing keypad or title is
                            // reported before any problem with the panel.
                            resId = ResourceIds.panel;

                            View panelView = ViewBindings.findChildViewById(rootView, resId);

                            if(panelView != null) {
                                // Runs only after all five direct lookups succeeded; resId stays
                                // on panel while it runs, and any failure inside it comes from
                                // that method, not from the throw below.
                                PrimaryDarkImageBinding panelBinding = PrimaryDarkImageBinding.bind(panelView);
                                return new PinScreenBinding(((CustomFragmentContainerRelative)rootView),  button,
                                        contentLayout,  footerLayout,
                                        keypad,  titleText,
                                        panelBinding);
                            }
                        }
                    }
                }
            }
        }

        // Reached only after a null lookup; for example, if button and contentLayout are found but
        // pinFooterLayout is not, resId was last set to pinFooterLayout and the message names it.
        throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(resId)));
    }
    public static PinScreenBinding inflate(LayoutInflater layoutInflater) {
        return inflateWithParent(layoutInflater, null, false);
    }
    /**
     * false is passed to the inflater so parent only shapes layout params; attaching is done by
     * addView afterwards, which requires parent to be non-null when attachToParent is true.
     */
    public static PinScreenBinding inflateWithParent(LayoutInflater layoutInflater, ViewGroup parent, boolean attachToParent) {
        View root = layoutInflater.inflate(LayoutIds.pinScreen, parent, false);

        if(attachToParent) {
            parent.addView(root);
        }

        return bind(root);
    }
}
