/*
 * Gives typed access to the views of fragment_debug, rooted at a RelativeLayout. bind resolves
 * seven child views by ID in a fixed order, stops at the first that is absent and throws a
 * NullPointerException naming it. It casts the root and builds the holder only once all seven are
 * found. inflate inflates the layout, optionally adds it to a parent and passes the root to bind,
 * so both entry paths share the same checks.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.garratro.billet.commonlib.control.ImageButtonAccent;
import com.garratro.billet.commonlib.control.MessageBar;
import com.garratro.billet.commonlib.control.SwitchAccent;
import com.garratro.billet.commonlib.control.TextViewPrimaryDark;

import enr.transit.maf.R;

import androidx.viewbinding.ViewBindings;

public final class FragmentDebugBinding {
    @NonNull
    public final ImageButtonAccent btnBack;
    @NonNull
    public final ImageButtonAccent btnMenu;
    @NonNull
    public final TextView debugConfig;
    @NonNull
    public final TextViewPrimaryDark headerText;
    @NonNull
    public final LinearLayout controlsContainer;
    @NonNull
    public final MessageBar messageBar;
    @NonNull
    public final SwitchAccent switchStudent;
    @NonNull
    private final RelativeLayout rootView;

    /**
     * Arguments are positional and btnBack and btnMenu share the type ImageButtonAccent, so
     * swapping them at the call in bind would compile and wire each field to the other button.
     */
    private FragmentDebugBinding(@NonNull RelativeLayout rootView,
        @NonNull ImageButtonAccent btnBack, @NonNull ImageButtonAccent btnMenu,
        @NonNull MessageBar messageBar, @NonNull LinearLayout controlsContainer,
        @NonNull TextView debugConfig, @NonNull TextViewPrimaryDark headerText,
        @NonNull SwitchAccent switchStudent) {
        this.rootView = rootView;
        this.btnBack = btnBack;
        this.btnMenu = btnMenu;
        this.messageBar = messageBar;
        this.controlsContainer = controlsContainer;
        this.debugConfig = debugConfig;
        this.headerText = headerText;
        this.switchStudent = switchStudent;
    }

    @NonNull
    public RelativeLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static FragmentDebugBinding bind(@NonNull View rootView) {
        // id is updated before each lookup so that after a break it still holds the failing ID;
        // e.g. if btn_back and btn_menu resolve but container_controls is absent, the exception
        // names container_controls.
        int id;
        missingId: {
            id = R.id.btn_back;
            ImageButtonAccent btnBack = (ImageButtonAccent) ViewBindings.findChildViewById(rootView, id);
            if (btnBack == null) {
                break missingId;
            }

            id = R.id.btn_menu;
            ImageButtonAccent btnMenu = (ImageButtonAccent) ViewBindings.findChildViewById(rootView, id);
            if (btnMenu == null) {
                break missingId;
            }

            // The messageBar field is bound from the common_msg_error ID, so search the layout by
            // that ID, not by the field name.
            id = R.id.common_msg_error;
            MessageBar messageBar = (MessageBar) ViewBindings.findChildViewById(rootView, id);
            if (messageBar == null) {
                break missingId;
            }

            id = R.id.container_controls;
            LinearLayout controlsContainer = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
            if (controlsContainer == null) {
                break missingId;
            }

            id = R.id.f_debug_config;
            TextView debugConfig = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (debugConfig == null) {
                break missingId;
            }

            id = R.id.header_text;
            TextViewPrimaryDark headerText = (TextViewPrimaryDark) ViewBindings.findChildViewById(rootView, id);
            if (headerText == null) {
                break missingId;
            }

            id = R.id.switch_student;
            SwitchAccent switchStudent = (SwitchAccent) ViewBindings.findChildViewById(rootView, id);
            if (switchStudent == null) {
                break missingId;
            }

            // The root is cast only after every lookup has succeeded; a root of another type fails
            // here with a ClassCastException, not the missing-ID message.
            return new FragmentDebugBinding((RelativeLayout) rootView, btnBack, btnMenu, messageBar,
                controlsContainer, debugConfig, headerText, switchStudent);
        }
        // getResourceName turns the integer ID into a readable package:type/entry string for the
        // message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    @NonNull
    public static FragmentDebugBinding inflate(@NonNull LayoutInflater inflater) {
        // Inflated without a parent, so no container layout params are applied to the root.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static FragmentDebugBinding inflate(@NonNull LayoutInflater inflater,
        @Nullable ViewGroup parent, boolean attachToParent) {
        // Passing false and adding the view afterwards keeps root as the inflated layout; with
        // true the inflater would return parent instead.
        View root = inflater.inflate(R.layout.fragment_debug, parent, false);
        if (attachToParent) {
            // Requires a non-null parent whenever attachToParent is true.
            parent.addView(root);
        }
        return bind(root);
    }
}
