/*
 * Binds an inflated settings-screen layout to an object holding sixteen typed view references,
 * including the panel's nested binding. inflate and inflateWithParent inflate the layout and pass
 * its root to bind. bind runs sixteen lookups in one nested chain; each runs only if the previous
 * one found its view, and the first null ends the chain with an exception naming that ID. The
 * panel view goes to PrimaryDarkImageBinding.bind partway through the chain, before the title,
 * subtitle, switches and remaining texts are looked up. The constructor only stores the references
 * it is given.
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
import com.garratro.billet.commonlib.control.CommonText;
import com.garratro.billet.commonlib.control.CustomFragmentContainerRelative;
import com.garratro.billet.commonlib.control.SwitchAccent;
import com.garratro.billet.commonlib.control.TextViewAccent;
import com.garratro.billet.commonlib.control.TextViewPrimaryDark;

public final class SettingsScreenBinding {
    /**
     * Kept private and exposed through getRoot; it is the same view that was passed to bind, cast
     * to its container type.
     */
    private final CustomFragmentContainerRelative root;
    /**
     * Several fields share a type: two buttons, three CommonText views, two LinearLayouts, three
     * switches, two TextViewAccent and two TextViewPrimaryDark views. Arguments of one type can be
     * swapped in the constructor call without a compile error, so a swap would quietly bind the
     * wrong views.
     */
    public final CommonButtonRightIcon firstButton;
    public final CommonButtonRightIcon secondButton;
    public final CommonText primaryText;
    public final CommonText secondaryText;
    public final CommonText tertiaryText;
    public final TextViewAccent accentText;
    public final LinearLayout topLayout;
    public final LinearLayout bottomLayout;
    /**
     * Created from the panel view by PrimaryDarkImageBinding.bind instead of a direct lookup.
     */
    public final PrimaryDarkImageBinding panelBinding;
    public final TextViewPrimaryDark titleText;
    public final TextViewAccent subtitleText;
    public final SwitchAccent firstSwitch;
    public final SwitchAccent secondSwitch;
    public final SwitchAccent thirdSwitch;
    public final TextViewPrimaryDark darkText;
    public final TextView summaryText;
    /**
     * Parameter order matches the order in which bind looks the views up, which makes it easier to
     * check the constructor call against the chain.
     */
    private SettingsScreenBinding(CustomFragmentContainerRelative root, CommonButtonRightIcon  firstButton,
             CommonButtonRightIcon  secondButton,
             CommonText  primaryText,  CommonText  secondaryText,
            CommonText  tertiaryText,  TextViewAccent  accentText, LinearLayout  topLayout,
              LinearLayout  bottomLayout,
            PrimaryDarkImageBinding panelBinding,  TextViewPrimaryDark  titleText,
             TextViewAccent  subtitleText,
             SwitchAccent  firstSwitch,  SwitchAccent  secondSwitch,
             SwitchAccent  thirdSwitch,
            TextViewPrimaryDark darkText,
             TextView  summaryText
    ) {
        this.root = root;
        this.firstButton = firstButton;
        this.secondButton = secondButton;
        this.primaryText = primaryText;
        this.secondaryText = secondaryText;
        this.tertiaryText = tertiaryText;
        this.accentText = accentText;
        this.topLayout = topLayout;
        this.bottomLayout = bottomLayout;
        this.panelBinding = panelBinding;
        this.titleText = titleText;
        this.subtitleText = subtitleText;
        this.firstSwitch = firstSwitch;
        this.secondSwitch = secondSwitch;
        this.thirdSwitch = thirdSwitch;
        this.darkText = darkText;
        this.summaryText = summaryText;
    }
    public CustomFragmentContainerRelative getRoot() {
        return this.root;
    }
    /**
     * rootView must be a CustomFragmentContainerRelative for the cast in the constructor call;
     * each found view is cast to its variable's type on assignment, so a view with a matching ID
     * but another type throws ClassCastException.
     */
    public static SettingsScreenBinding bind(View rootView) {
        int resId;

        // resId is set before each lookup so that when a lookup returns null, the throw at the end
        // reports that ID. If both settingsTitleText and settingsSummaryText are missing, the
        // chain stops at the title and only settingsTitleText is named.
        resId = ResourceIds.settingsFirstButton;

        CommonButtonRightIcon firstButton = ViewBindings.findChildViewById(rootView, resId);
        if(firstButton != null) {
            resId = ResourceIds.settingsSecondButton;

            CommonButtonRightIcon secondButton = ViewBindings.findChildViewById(rootView, resId);
            if(secondButton != null) {
                resId = ResourceIds.settingsPrimaryText;

                CommonText primaryText = ViewBindings.findChildViewById(rootView, resId);
                if(primaryText != null) {
                    resId = ResourceIds.settingsSecondaryText;

                    CommonText secondaryText = ViewBindings.findChildViewById(rootView, resId);
                    if(secondaryText != null) {
                        resId = ResourceIds.settingsTertiaryText;

                        CommonText tertiaryText = ViewBindings.findChildViewById(rootView, resId);
                        if(tertiaryText != null) {
                            // accentText and bottomLayout use the same resource IDs as the detail
                            // screen's fields of those names, so one ID can serve more than one
                            // layout.
                            resId = ResourceIds.accentText;

                            TextViewAccent accentText = ViewBindings.findChildViewById(rootView, resId);
                            if(accentText != null) {
                                resId = ResourceIds.settingsTopLayout;

                                LinearLayout topLayout = ViewBindings.findChildViewById(rootView, resId);
                                if(topLayout != null) {
                                    resId = ResourceIds.bottomLayout;

                                    LinearLayout bottomLayout = ViewBindings.findChildViewById(rootView, resId);
                                    if(bottomLayout != null) {
                                        resId = ResourceIds.panel;

                                        View panelView = ViewBindings.findChildViewById(rootView, resId);

                                        if(panelView != null) {
                                            // The nested bind runs before settingsTitleText is
                                            // looked up. If the panel subtree cannot be bound,
                                            // that failure comes from PrimaryDarkImageBinding.bind
                                            // and surfaces before any later view is checked. resId
                                            // is not updated while it runs.
                                            PrimaryDarkImageBinding panelBinding = PrimaryDarkImageBinding.bind(panelView);
                                            // The chain resumes with direct lookups under rootView
                                            // after the panel step. These run only if the panel
                                            // view was found and its nested binding returned.
                                            resId = ResourceIds.settingsTitleText;

                                            TextViewPrimaryDark titleText = ViewBindings.findChildViewById(rootView, resId);
                                            if(titleText != null) {
                                                resId = ResourceIds.settingsSubtitleText;

                                                TextViewAccent subtitleText = ViewBindings.findChildViewById(rootView, resId);
                                                if(subtitleText != null) {
                                                    // The three switches are found one after another in
                                                    // order first, second, third. A missing earlier
                                                    // switch is reported even when a later one is also
                                                    // absent.
                                                    resId = ResourceIds.settingsFirstSwitch;

                                                    SwitchAccent firstSwitch = ViewBindings.findChildViewById(rootView, resId);
                                                    if(firstSwitch != null) {
                                                        resId = ResourceIds.settingsSecondSwitch;

                                                        SwitchAccent secondSwitch = ViewBindings.findChildViewById(rootView, resId);
                                                        if(secondSwitch != null) {
                                                            resId = ResourceIds.settingsThirdSwitch;

                                                            SwitchAccent thirdSwitch = ViewBindings.findChildViewById(rootView, resId);
                                                            if(thirdSwitch != null) {
                                                                resId = ResourceIds.settingsDarkText;

                                                                TextViewPrimaryDark darkText = ViewBindings.findChildViewById(rootView, resId);
                                                                if(darkText != null) {
                                                                    resId = ResourceIds.settingsSummaryText;

                                                                    // summaryText is the last lookup. Reaching the
                                                                    // constructor call means all sixteen lookups
                                                                    // returned non-null views.
                                                                    TextView summaryText = ViewBindings.findChildViewById(rootView, resId);
                                                                    if(summaryText != null) {
                                                                        return new SettingsScreenBinding(((CustomFragmentContainerRelative)rootView),  firstButton,
                                                                                secondButton,
                                                                                primaryText,  secondaryText,
                                                                                tertiaryText,  accentText, topLayout,
                                                                                 bottomLayout,
                                                                                panelBinding,  titleText,
                                                                                 subtitleText,
                                                                                 firstSwitch,  secondSwitch,
                                                                                 thirdSwitch,
                                                                                darkText,
                                                                                 summaryText);
                                                                    }
                                                                }
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }

        // Reached only when a lookup returned null. getResourceName turns the last assigned resId
        // into the name shown in the message; for example, a missing settingsDarkText after the
        // three switches are found yields a message naming settingsDarkText.
        throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(resId)));
    }
    public static SettingsScreenBinding inflate(LayoutInflater layoutInflater) {
        // Convenience form with no parent, so the inflated root gets no layout params from a
        // parent and is not attached.
        return inflateWithParent(layoutInflater, null, false);
    }
    /**
     * Passing false to the inflater means the parent is used only to build layout params for the
     * root. The view is then added with addView, so attachToParent true requires a non-null parent
     * or addView throws NullPointerException. bind runs after attaching, so a missing view throws
     * after the root has already been added to parent.
     */
    public static SettingsScreenBinding inflateWithParent(LayoutInflater layoutInflater, ViewGroup parent, boolean attachToParent) {
        View root = layoutInflater.inflate(LayoutIds.settingsScreen, parent, false);

        if(attachToParent) {
            parent.addView(root);
        }

        return bind(root);
    }
}
