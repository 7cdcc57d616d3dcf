/*
 * Gives typed access to the user profile fragment layout, R.layout.fragment_user_profile, rooted
 * at a CustomFragmentContainerRelative. inflate creates the views and calls bind, which looks up
 * nine required children in order. The header_inner view is wrapped in an
 * ImageButtonDetailBinding. If any child is missing, bind throws a NullPointerException naming it.
 * Otherwise the private constructor stores every reference in a final field, and getRoot returns
 * the root.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.garratro.billet.commonlib.control.CommonButtonRightIcon;
import com.garratro.billet.commonlib.control.CommonText;
import com.garratro.billet.commonlib.control.CustomFragmentContainerRelative;
import com.garratro.billet.commonlib.control.SpinnerString;

import app.ui.binding2.ImageButtonDetailBinding;
import enr.transit.maf.R;
import androidx.viewbinding.ViewBindings;

public final class UserProfileFragmentBinding {
    @NonNull
    private final CustomFragmentContainerRelative rootView;

    @NonNull
    public final CommonButtonRightIcon logoutButton;

    @NonNull
    public final CommonButtonRightIcon removeAccountButton;

    @NonNull
    public final CommonButtonRightIcon saveButton;

    @NonNull
    public final CommonText contactEmail;

    @NonNull
    public final CommonText contactNumber;

    @NonNull
    public final CommonText firstName;

    @NonNull
    public final CommonText lastName;

    @NonNull
    public final SpinnerString gender;

    /**
     * The nested binding built from the header_inner view, through which callers reach the
     * header's own views.
     */
    @NonNull
    public final ImageButtonDetailBinding headerInner;

    /**
     * Private, so instances come only from bind, after all nine lookups have succeeded.
     */
    private UserProfileFragmentBinding(@NonNull CustomFragmentContainerRelative rootView,
            @NonNull CommonButtonRightIcon logoutButton,
            @NonNull CommonButtonRightIcon removeAccountButton,
            @NonNull CommonButtonRightIcon saveButton, @NonNull CommonText contactEmail,
            @NonNull CommonText contactNumber, @NonNull CommonText firstName,
            @NonNull CommonText lastName, @NonNull SpinnerString gender,
            @NonNull ImageButtonDetailBinding headerInner) {
        this.rootView = rootView;
        this.logoutButton = logoutButton;
        this.removeAccountButton = removeAccountButton;
        this.saveButton = saveButton;
        this.contactEmail = contactEmail;
        this.contactNumber = contactNumber;
        this.firstName = firstName;
        this.lastName = lastName;
        this.gender = gender;
        this.headerInner = headerInner;
    }

    /**
     * Returns the same root object bind was given and cast.
     */
    @NonNull
    public CustomFragmentContainerRelative getRoot() {
        return rootView;
    }

    /**
     * With a null parent, the root's layout_ attributes are not applied until the caller adds it
     * to a container.
     */
    @NonNull
    public static UserProfileFragmentBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static UserProfileFragmentBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // attachToRoot is false so inflate returns the layout's root rather than parent; parent,
        // when present, still supplies the layout params type.
        View root = inflater.inflate(R.layout.fragment_user_profile, parent, false);
        // parent must be non-null here; root is added before bind, so it remains attached even if
        // bind then throws.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * Each lookup that returns null skips the remaining ones and reaches the throw, so the
     * reported id is the first missing one in this order.
     */
    @NonNull
    public static UserProfileFragmentBinding bind(@NonNull View rootView) {
        // Looks up each required child in turn; id holds the first one that is missing.
        int id;
        id = R.id.d_user_profile_btn_logout;
        CommonButtonRightIcon logoutButton = ViewBindings.findChildViewById(rootView, id);
        if (logoutButton != null) {
            id = R.id.d_user_profile_btn_remove_account;
            CommonButtonRightIcon removeAccountButton = ViewBindings.findChildViewById(rootView, id);
            if (removeAccountButton != null) {
                id = R.id.d_user_profile_btn_save;
                CommonButtonRightIcon saveButton = ViewBindings.findChildViewById(rootView, id);
                if (saveButton != null) {
                    id = R.id.d_user_profile_contact_email;
                    CommonText contactEmail = ViewBindings.findChildViewById(rootView, id);
                    if (contactEmail != null) {
                        id = R.id.d_user_profile_contact_number;
                        CommonText contactNumber = ViewBindings.findChildViewById(rootView, id);
                        if (contactNumber != null) {
                            id = R.id.d_user_profile_name_first;
                            CommonText firstName = ViewBindings.findChildViewById(rootView, id);
                            if (firstName != null) {
                                id = R.id.d_user_profile_name_last;
                                CommonText lastName = ViewBindings.findChildViewById(rootView, id);
                                if (lastName != null) {
                                    id = R.id.d_user_profile_personal_gender;
                                    SpinnerString gender = ViewBindings.findChildViewById(rootView, id);
                                    if (gender != null) {
                                        id = R.id.header_inner;
                                        // Looked up as a plain View because
                                        // ImageButtonDetailBinding.bind resolves the header's
                                        // inner views itself.
                                        View headerInner = ViewBindings.findChildViewById(rootView, id);
                                        if (headerInner != null) {
                                            ImageButtonDetailBinding binding_headerInner = ImageButtonDetailBinding.bind(headerInner);
                                            // The cast throws ClassCastException if the root is
                                            // not a CustomFragmentContainerRelative, and that
                                            // happens only after all nine lookups succeeded.
                                            return new UserProfileFragmentBinding((CustomFragmentContainerRelative) rootView, logoutButton, removeAccountButton, saveButton, contactEmail, contactNumber, firstName, lastName, gender, binding_headerInner);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // id still names the failed lookup; for example, a missing d_user_profile_contact_number
        // gives a name of the form package:id/d_user_profile_contact_number.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
