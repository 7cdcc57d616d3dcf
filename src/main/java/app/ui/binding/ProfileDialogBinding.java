/*
 * Holds typed references to the views of a profile dialog whose root is a FrameLayout, so callers
 * read fields instead of calling findViewById again and again. The caller inflates the layout
 * itself and passes its root to the static bind method. bind looks up sixteen required children in
 * a fixed order and calls the private constructor only after every one is found. The constructor
 * stores them in final fields. If any lookup returns null, bind stops and throws a
 * NullPointerException that names that view's resource id, so no instance is ever built with a
 * missing view.
 */
package app.ui.binding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;

import com.garratro.billet.commonlib.control.CommonButtonLight;
import com.garratro.billet.commonlib.control.CommonButtonLightAccent;
import com.garratro.billet.commonlib.control.CommonText;
import com.garratro.billet.commonlib.control.LinearLayoutDialogFooter;
import com.garratro.billet.commonlib.control.MessageBar;
import com.garratro.billet.commonlib.control.SpinnerString;
import com.garratro.billet.commonlib.control.SwitchAccent;
import com.garratro.billet.commonlib.control.TextViewDialogHeader;

import enr.transit.maf.R;
import androidx.viewbinding.ViewBindings;

public final class ProfileDialogBinding {
    /**
     * The root handed to bind, cast to FrameLayout in bind's last step, so a root of another type
     * fails with ClassCastException only after all sixteen children were found.
     */
    @NonNull
    private final FrameLayout rootView;

    /**
     * Bound from R.id.common_msg_error, the same id ReviewFareDialogBinding uses for its
     * MessageBar, unlike the d_profile_ ids of the other fields here.
     */
    @NonNull
    public final MessageBar messageBar;

    @NonNull
    public final CommonButtonLightAccent cancelButton;

    @NonNull
    public final LinearLayoutDialogFooter buttonContainer;

    @NonNull
    public final CommonButtonLight saveButton;

    @NonNull
    public final CommonText contactEmail;

    @NonNull
    public final LinearLayout content;

    @NonNull
    public final SwitchAccent foreignerSwitch;

    @NonNull
    public final CommonText firstName;

    @NonNull
    public final CommonText lastName;

    @NonNull
    public final CommonText middleName;

    @NonNull
    public final SpinnerString gender;

    @NonNull
    public final CommonText idNumber;

    @NonNull
    public final TextViewDialogHeader title;

    /**
     * Bound from R.id.d_profile_type, while typeIdNumber comes from R.id.d_profile_type_id_number;
     * both are required, so a layout that drops either one fails in bind.
     */
    @NonNull
    public final SpinnerString type;

    @NonNull
    public final CommonText typeIdNumber;

    @NonNull
    public final SwitchAccent usePassport;

    /**
     * Private, so bind is the only way to get an instance; it stores each argument as given and
     * does no null checks of its own, relying on bind having rejected every null lookup first.
     */
    private ProfileDialogBinding(@NonNull FrameLayout rootView, @NonNull MessageBar messageBar,
            @NonNull CommonButtonLightAccent cancelButton,
            @NonNull LinearLayoutDialogFooter buttonContainer, @NonNull CommonButtonLight saveButton,
            @NonNull CommonText contactEmail, @NonNull LinearLayout content,
            @NonNull SwitchAccent foreignerSwitch, @NonNull CommonText firstName,
            @NonNull CommonText lastName, @NonNull CommonText middleName,
            @NonNull SpinnerString gender, @NonNull CommonText idNumber,
            @NonNull TextViewDialogHeader title, @NonNull SpinnerString type,
            @NonNull CommonText typeIdNumber, @NonNull SwitchAccent usePassport) {
        // Each line is the only write to its final field, so these references stay fixed for the
        // life of the binding even if views under rootView are later replaced.
        this.rootView = rootView;
        this.messageBar = messageBar;
        this.cancelButton = cancelButton;
        this.buttonContainer = buttonContainer;
        this.saveButton = saveButton;
        this.contactEmail = contactEmail;
        this.content = content;
        this.foreignerSwitch = foreignerSwitch;
        this.firstName = firstName;
        this.lastName = lastName;
        this.middleName = middleName;
        this.gender = gender;
        this.idNumber = idNumber;
        this.title = title;
        this.type = type;
        this.typeIdNumber = typeIdNumber;
        this.usePassport = usePassport;
    }

    /**
     * rootView must contain every id listed below beneath it; findChildViewById returns null for
     * an id it cannot find there, and that null drops control out of the nested ifs to the throw
     * at the end.
     */
    @NonNull
    public static ProfileDialogBinding bind(@NonNull View rootView) {
        // Looks up each required child in turn; id holds the first one that is missing.
        int id;
        // The order of these lookups decides which id is reported when several are missing: if
        // both first and last name views are absent, only d_profile_name_first appears in the
        // message, because its check fails first.
        id = R.id.common_msg_error;
        MessageBar messageBar = ViewBindings.findChildViewById(rootView, id);
        if (messageBar != null) {
            id = R.id.d_profile_btn_cancel;
            CommonButtonLightAccent cancelButton = ViewBindings.findChildViewById(rootView, id);
            if (cancelButton != null) {
                id = R.id.d_profile_btn_container;
                LinearLayoutDialogFooter buttonContainer = ViewBindings.findChildViewById(rootView, id);
                if (buttonContainer != null) {
                    id = R.id.d_profile_btn_save;
                    CommonButtonLight saveButton = ViewBindings.findChildViewById(rootView, id);
                    if (saveButton != null) {
                        id = R.id.d_profile_contact_email;
                        CommonText contactEmail = ViewBindings.findChildViewById(rootView, id);
                        if (contactEmail != null) {
                            id = R.id.d_profile_content;
                            LinearLayout content = ViewBindings.findChildViewById(rootView, id);
                            if (content != null) {
                                id = R.id.d_profile_foreigner;
                                SwitchAccent foreignerSwitch = ViewBindings.findChildViewById(rootView, id);
                                if (foreignerSwitch != null) {
                                    id = R.id.d_profile_name_first;
                                    CommonText firstName = ViewBindings.findChildViewById(rootView, id);
                                    if (firstName != null) {
                                        id = R.id.d_profile_name_last;
                                        CommonText lastName = ViewBindings.findChildViewById(rootView, id);
                                        if (lastName != null) {
                                            id = R.id.d_profile_name_middle;
                                            CommonText middleName = ViewBindings.findChildViewById(rootView, id);
                                            if (middleName != null) {
                                                id = R.id.d_profile_personal_gender;
                                                SpinnerString gender = ViewBindings.findChildViewById(rootView, id);
                                                if (gender != null) {
                                                    id = R.id.d_profile_personal_id_number;
                                                    CommonText idNumber = ViewBindings.findChildViewById(rootView, id);
                                                    if (idNumber != null) {
                                                        id = R.id.d_profile_title;
                                                        TextViewDialogHeader title = ViewBindings.findChildViewById(rootView, id);
                                                        if (title != null) {
                                                            id = R.id.d_profile_type;
                                                            SpinnerString type = ViewBindings.findChildViewById(rootView, id);
                                                            if (type != null) {
                                                                id = R.id.d_profile_type_id_number;
                                                                CommonText typeIdNumber = ViewBindings.findChildViewById(rootView, id);
                                                                if (typeIdNumber != null) {
                                                                    id = R.id.d_profile_use_passport;
                                                                    SwitchAccent usePassport = ViewBindings.findChildViewById(rootView, id);
                                                                    if (usePassport != null) {
                                                                        // Reached only when all sixteen lookups returned
                                                                        // non-null views; the constructor receives them in
                                                                        // the same order as its parameters, so swapping two
                                                                        // arguments of the same type, such as the CommonText
                                                                        // fields, would go unnoticed by the compiler.
                                                                        return new ProfileDialogBinding((FrameLayout) rootView, messageBar, cancelButton, buttonContainer, saveButton, contactEmail, content, foreignerSwitch, firstName, lastName, middleName, gender, idNumber, title, type, typeIdNumber, usePassport);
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
        // id still holds the id of the lookup that failed; for example, if middleName is absent it
        // equals R.id.d_profile_name_middle, and getResourceName turns it into a name of the form
        // package:id/d_profile_name_middle for the message.
        String missingId = rootView.getResources().getResourceName(id);
        // The exception type is NullPointerException, so a caller that catches bind failures has
        // to catch that type; the layout error surfaces at bind time, not later when a field is
        // first used.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
