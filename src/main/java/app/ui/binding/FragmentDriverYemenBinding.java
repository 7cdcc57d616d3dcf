/*
 * Holds references to the six required views of fragment_driver_yemen under a RelativeLayout root.
 * The static bind method looks up each ID under the given root in the order listed there and
 * throws a NullPointerException naming the first ID that is absent. The private constructor then
 * stores the results. The inflate overloads inflate the layout and delegate to bind, so a caller
 * gets either a fully populated binding or an exception.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager2.widget.ViewPager2;

import com.garratro.billet.commonlib.control.FabAccent;
import com.garratro.billet.commonlib.control.ImageButtonAccent;
import com.garratro.billet.commonlib.control.TextViewPrimaryDark;

import enr.transit.maf.R;

import androidx.viewbinding.ViewBindings;

public final class FragmentDriverYemenBinding {
    @NonNull
    public final ImageButtonAccent btnBack;
    @NonNull
    public final ImageButtonAccent btnMenu;
    @NonNull
    public final FabAccent fab;
    @NonNull
    public final TextViewPrimaryDark labelBalance;
    @NonNull
    public final TextViewPrimaryDark textBalance;
    @NonNull
    public final ViewPager2 viewPager;
    @NonNull
    private final RelativeLayout rootView;

    /**
     * The parameters include two of type ImageButtonAccent and two of type TextViewPrimaryDark, so
     * swapping btnBack with btnMenu, or labelBalance with textBalance, at the call in bind would
     * compile without error.
     */
    private FragmentDriverYemenBinding(@NonNull RelativeLayout rootView,
        @NonNull ImageButtonAccent btnBack, @NonNull ImageButtonAccent btnMenu,
        @NonNull FabAccent fab, @NonNull TextViewPrimaryDark labelBalance,
        @NonNull TextViewPrimaryDark textBalance, @NonNull ViewPager2 viewPager) {
        this.rootView = rootView;
        this.btnBack = btnBack;
        this.btnMenu = btnMenu;
        this.fab = fab;
        this.labelBalance = labelBalance;
        this.textBalance = textBalance;
        this.viewPager = viewPager;
    }

    @NonNull
    public RelativeLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static FragmentDriverYemenBinding bind(@NonNull View rootView) {
        // Keeps the ID of the lookup in progress; after a break it identifies the missing view,
        // e.g. R.id.fab when both buttons exist but no view has the fab ID.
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

            id = R.id.fab;
            FabAccent fab = (FabAccent) ViewBindings.findChildViewById(rootView, id);
            if (fab == null) {
                break missingId;
            }

            id = R.id.label_balance;
            TextViewPrimaryDark labelBalance = (TextViewPrimaryDark) ViewBindings.findChildViewById(rootView, id);
            if (labelBalance == null) {
                break missingId;
            }

            id = R.id.text_balance;
            TextViewPrimaryDark textBalance = (TextViewPrimaryDark) ViewBindings.findChildViewById(rootView, id);
            if (textBalance == null) {
                break missingId;
            }

            // The resource ID is view_Pager with a capital P; resource names are case-sensitive,
            // so a layout entry spelled view_pager would not match and bind would throw.
            id = R.id.view_Pager;
            ViewPager2 viewPager = (ViewPager2) ViewBindings.findChildViewById(rootView, id);
            if (viewPager == null) {
                break missingId;
            }

            return new FragmentDriverYemenBinding((RelativeLayout) rootView, btnBack, btnMenu, fab,
                labelBalance, textBalance, viewPager);
        }
        // Reached only through a break, so id is the first ID whose lookup returned null.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    @NonNull
    public static FragmentDriverYemenBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static FragmentDriverYemenBinding inflate(@NonNull LayoutInflater inflater,
        @Nullable ViewGroup parent, boolean attachToParent) {
        // attachToRoot is false so root is the layout's own root; when parent is non-null it still
        // supplies the layout params.
        View root = inflater.inflate(R.layout.fragment_driver_yemen, parent, false);
        if (attachToParent) {
            // parent is dereferenced here, so it must not be null when attachToParent is true.
            parent.addView(root);
        }
        return bind(root);
    }
}
