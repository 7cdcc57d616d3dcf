/*
 * Shows a dialog for creating or editing a train passenger profile: names, gender, main document
 * number with a passport or national-ID switch, email and an optional profile type with its own
 * document number. The person and options come in through arguments from newInstance, the listener
 * and language come from onAttach, and the views are wired in onCreateView. onViewStateRestored
 * then fills the fields, either from saved state or from the person. Saving validates the fields
 * in order and checks for duplicates among locally stored persons. It then adds or updates the
 * person through TransportApiClient, and onSaveResult reports success to the OnPersonSavedListener
 * host.
 */
package com.garratro.billet.clientv2;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;

import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import app.ui.binding.ProfileDialogBinding;
import app.util.AppUtils;

import com.garratro.billet.commonlib.AccountFlowFragment;
import com.garratro.billet.commonlib.App;
import com.garratro.billet.commonlib.control.CommonButtonLight;
import com.garratro.billet.commonlib.control.CommonButtonLightAccent;
import com.garratro.billet.commonlib.control.CommonText;
import com.garratro.billet.commonlib.control.LabeledSpinner;
import com.garratro.billet.commonlib.control.MessageBar;
import com.garratro.billet.commonlib.control.SpinnerString;
import com.garratro.billet.commonlib.control.SwitchAccent;
import com.garratro.billet.commonlib.data.dto.SupportField;
import com.garratro.billet.commonlib.data.dtotrain.TrainPerson;
import com.garratro.billet.commonlib.transport.retrofit.RequestException;
import com.garratro.billet.commonlib.transport.retrofit.TransportApiClient;

import enr.transit.maf.R;

import java.util.ArrayList;
import java.util.List;

public class ProfileDialog extends androidx.appcompat.app.AppCompatDialogFragment {
    /**
     * Host to notify after a successful save; found in onAttach and cleared in onDetach, so
     * onSaveClicked does nothing while it is null.
     */
    private OnPersonSavedListener listener;

    private MessageBar messageBar;
    private SwitchAccent foreignerSwitch;
    private CommonText firstNameText;
    private CommonText middleNameText;
    private CommonText lastNameText;
    private CommonText emailText;
    private SpinnerString genderSpinner;
    private SwitchAccent passportSwitch;
    private CommonText mainDocNumberText;
    private SpinnerString profileTypeSpinner;
    private CommonText profileDocNumberText;

    private CommonButtonLightAccent cancelButton;
    private CommonButtonLight saveButton;

    /**
     * Person being edited. It comes from the arguments, is overwritten field by field from the
     * form in onSaveClicked, and receives the server id and personDatas on success.
     */
    private TrainPerson person;
    /**
     * When true, the cancel button is hidden and the dialog cannot be dismissed by back or outside
     * taps, so only a successful save closes it.
     */
    private boolean hideCancel;
    /**
     * When non-null, the email field shows this value and is locked, and the person's own email is
     * not loaded into it.
     */
    private String readonlyEmail;
    /**
     * Language code read in onAttach; it selects the localized profile type names, so it must be
     * set before onCreateView builds the spinner.
     */
    private String language;

    /**
     * Keeps the profile document field's visibility in step with the chosen profile type; it is
     * also invoked directly after programmatic selections.
     */
    private final LabeledSpinner.OnSelectListener<String> profileTypeSelectListener = selectedProfileTypeLocalName -> {
        updateProfileDocVisibility(selectedProfileTypeLocalName);
    };
    private final View.OnClickListener cancelClickListener = v -> onCancelClicked(v);
    private final View.OnClickListener saveClickListener = v -> onSaveClicked(v);

    private final CompoundButton.OnCheckedChangeListener passportCheckedListener = (buttonView, isChecked) -> onPassportSwitchChanged(buttonView, isChecked);

    private void onPassportSwitchChanged(CompoundButton buttonView, boolean isChecked) {
        // Switches the main document label between passport number and personal ID number, so it
        // must be registered before the initial setChecked call in onCreateView.
        mainDocNumberText.setLabel(isChecked ? R.string.d_profile_passport_id_number : R.string.d_profile_personal_id_number);
    }



    private final CompoundButton.OnCheckedChangeListener foreignerCheckedListener = (buttonView, isChecked) -> onForeignerSwitchChanged(buttonView, isChecked);

    /**
     * Checking the foreigner switch hides the profile type spinner, selects its first entry, hides
     * the profile document field, and forces the passport switch on and hidden. Unchecking only
     * shows the spinner and passport switch again and does not reset their values.
     */
    private void onForeignerSwitchChanged(CompoundButton buttonView, boolean isChecked) {
        if (profileTypeSpinner != null) {
            profileTypeSpinner.setVisibility(isChecked ? View.GONE : View.VISIBLE);
            if (isChecked) {
                List<String> localNames = SupportField.getProfileTypeLocalNames(language);
                if (localNames.size() > 0) {
                    profileTypeSpinner.selectItem(localNames.get(0));
                }
                profileDocNumberText.setVisibility(View.GONE);
            }
        }

        if (passportSwitch != null) {
            if (isChecked) {
                passportSwitch.setChecked(true);
            }
            passportSwitch.setVisibility(isChecked ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * Argument keys written here must match the ones read back in onCreate.
     */
    public static ProfileDialog newInstance(final TrainPerson person, final boolean hideCancel, final String email) {
        ProfileDialog dialog = new ProfileDialog();
        Bundle args = new Bundle();
        args.putParcelable("arg_person", person);
        args.putBoolean("argHideCancel", hideCancel);
        args.putString("arg_r_o_email", email);
        dialog.setArguments(args);

        return dialog;
    }

    private void onCancelClicked(View v) {
        dismiss();
    }

    /**
     * Runs 100 ms after the view is created; it does nothing if the fragment has lost its context
     * or view by then. Taps on the buttons before this point have no effect.
     */
    private void bindClickListeners() {
        if (getContext() == null) return;


        final View view = getView();
        if (view == null) {
            return;
        }

        cancelButton.setOnClickListener(cancelClickListener);
        saveButton.setOnClickListener(saveClickListener);
    }

    /**
     * Resolves a string resource and delegates to showError; it is silently ignored before the
     * view exists or after detach.
     */
    public void showErrorResource(int textId) {
        if (messageBar == null || getContext() == null) {
            return;
        }

        showError(getContext().getString(textId));
    }

    /**
     * Places the message bar so it stays visible below the status bar or cutout when the dialog
     * content is shifted above the window top.
     */
    public void showError(final String text) {
        if (messageBar == null) {
            return;
        }

        final View rootView = getView();

        if (rootView == null) {
            return;
        }

        View view = rootView.findViewById(R.id.d_profile_content);
        int[] location = new int[2];
        view.getLocationInWindow(location);
        int padding = 0;

        // Example: with a top inset of 24 px and content starting at y = -40, padding becomes 24 -
        // (-40) = 64, which pushes the bar 64 px down from the content's top edge.
        if (location[1] < 0) { // content starts above the top of the window
            WindowInsetsCompat insets = ViewCompat.getRootWindowInsets(messageBar);
            if (insets == null) {
                // Without insets the message is not shown at all.
                return;
            }

            padding = insets.getInsets(WindowInsetsCompat.Type.systemBars() | WindowInsetsCompat.Type.displayCutout()).top - location[1];
        }

        // Assumes the message bar sits inside a RelativeLayout; the margin is reset to 0 whenever
        // the content is fully on screen.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) messageBar.getLayoutParams();
        params.setMargins(0, padding, 0, 0);
        messageBar.setLayoutParams(params);
        messageBar.setText(text);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The listener is taken from the hosting Activity first, then from a parent fragment; any
        // other host makes attachment fail with a RuntimeException.
        if (context instanceof OnPersonSavedListener) {
            listener = (OnPersonSavedListener) context;
        } else if (getParentFragment() instanceof OnPersonSavedListener) {
            listener = (OnPersonSavedListener) getParentFragment();
        } else {
            throw new RuntimeException(getClass().getSimpleName() + " can be attached only to " + OnPersonSavedListener.class.getSimpleName()  + " implementation.");
        }

        language = context.getString(R.string.app_lang);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, R.style.MainDialog);

        if (getArguments() != null) {
            // Without arguments person stays null, and onCreateView dereferences it.
            person = getArguments().getParcelable("arg_person");
            hideCancel = getArguments().getBoolean("argHideCancel");
            readonlyEmail = getArguments().getString("arg_r_o_email");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.dialog_profile, container, false);
        ProfileDialogBinding binding = ProfileDialogBinding.bind(view);

        binding.title.setText(R.string.d_profile_title_other);
        messageBar = binding.messageBar;

        foreignerSwitch = binding.foreignerSwitch;
        foreignerSwitch.setOnCheckedChangeListener(foreignerCheckedListener);
        firstNameText = binding.firstName;
        middleNameText = binding.middleName;
        lastNameText = binding.lastName;
        mainDocNumberText = binding.idNumber;
        emailText  = binding.contactEmail;
        if (readonlyEmail != null) {
            emailText.setText(readonlyEmail);
            emailText.setReadonly(true);
        }
        passportSwitch = binding.usePassport;
        passportSwitch.setOnCheckedChangeListener(passportCheckedListener);
        // Because the listener is already set, this call also applies the matching document label.
        passportSwitch.setChecked(person.isMainDocPassport());

        genderSpinner = binding.gender;
        // The empty first entry stands for no selection, which onSaveClicked rejects with the
        // select-gender error.
        List<String> genders = new ArrayList<>();
        genders.add("");
        genders.add(getString(R.string.gender_male));
        genders.add(getString(R.string.gender_female));
        genderSpinner.setItems(genders);

        profileTypeSpinner = binding.type;
        profileTypeSpinner.setItems(SupportField.getProfileTypeLocalNames(language));
        profileTypeSpinner.setOnSelectListener(profileTypeSelectListener);

        profileDocNumberText = binding.typeIdNumber;

        // Preselects the person's profile type by its localized name and calls the select listener
        // itself so the document field's visibility matches. An unknown type id leaves the spinner
        // unchanged.
        if (person != null) {
            if (person.getProfileTypeId() != null) {
                String profileTypeLocalName = SupportField.getLocalName(person.getProfileTypeId(), language);
                if (profileTypeLocalName != null) {
                    profileTypeSpinner.selectItem(profileTypeLocalName);
                    profileTypeSelectListener.onItemChosen(profileTypeLocalName);
                }
            }
            if (person.getProfileDocNumber() != null) {
                profileDocNumberText.setText(person.getProfileDocNumber());
            }
        }

        cancelButton = binding.cancelButton;
        if (hideCancel) {
            cancelButton.setVisibility(View.GONE);
            setCancelable(false);
        }

        saveButton = binding.saveButton;

        // Click listeners are attached with a 100 ms delay rather than immediately; see
        // bindClickListeners.
        view.postDelayed(() -> bindClickListeners(), 100L);

        return view;
    }

    /**
     * Hides the profile document field for a regular type and shows it for any other known type. A
     * null name or a name with no matching id leaves the visibility as it is.
     */
    private void updateProfileDocVisibility(String profileTypeLocalName) {
        if (profileTypeLocalName == null) {
            return;
        }
        String profileTypeId = SupportField.getProfileTypeId(profileTypeLocalName);
        if (profileTypeId != null) {
            if (SupportField.isRegular(profileTypeId)) {
                profileDocNumberText.setVisibility(View.GONE);
            } else {
                profileDocNumberText.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    /**
     * Saves the current text of each field under keys that onViewStateRestored reads back; the
     * foreigner and passport switches are not included here.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("keyNameFirst", firstNameText.getText());
        outState.putString("keyNameMiddle", middleNameText.getText());
        outState.putString("keyNameLast", lastNameText.getText());
        outState.putString("keyGender", genderSpinner.getItem());
        outState.putString("keyPassport", mainDocNumberText.getText());
        outState.putString("keyEmail", emailText.getText());
        outState.putString("keyProfileType", profileTypeSpinner.getItem());
        outState.putString("keyProfileDocNumber", profileDocNumberText.getText());
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        String val;
        // With saved state, each non-null value is written back and the cursor is moved to its
        // end. The profile type restore calls the select listener again so the document field's
        // visibility is rebuilt.
        if (savedInstanceState != null) {
            val = savedInstanceState.getString("keyNameFirst");
            if (val != null) {
                firstNameText.setText(val);
                firstNameText.getEditText().setSelection(val.length());
            }

            val = savedInstanceState.getString("keyNameMiddle");
            if (val != null) {
                middleNameText.setText(val);
                middleNameText.getEditText().setSelection(val.length());
            }

            val = savedInstanceState.getString("keyNameLast");
            if (val != null) {
                lastNameText.setText(val);
                lastNameText.getEditText().setSelection(val.length());
            }

            val = savedInstanceState.getString("keyGender");
            if (val != null) {
                genderSpinner.selectItem(val);
            }

            val = savedInstanceState.getString("keyPassport");
            if (val != null) {
                mainDocNumberText.setText(val);
                mainDocNumberText.getEditText().setSelection(val.length());
            }

            val = savedInstanceState.getString("keyEmail");
            if (val != null) {
                emailText.setText(val);
                emailText.getEditText().setSelection(val.length());
            }

            val = savedInstanceState.getString("keyProfileType");
            if (val != null) {
                profileTypeSpinner.selectItem(val);
                profileTypeSelectListener.onItemChosen(val);
            }

            val = savedInstanceState.getString("keyProfileDocNumber");
            if (val != null) {
                profileDocNumberText.setText(val);
                profileDocNumberText.getEditText().setSelection(val.length());
            }
        } else {
            // First display: setting the foreigner switch runs onForeignerSwitchChanged, which may
            // reset the profile type and passport switch chosen in onCreateView before the
            // remaining fields are filled from person.
            foreignerSwitch.setChecked(person.isForeigner());

            firstNameText.setText(person.firstName);
            middleNameText.setText(person.patronymicName);
            lastNameText.setText(person.lastName);
            mainDocNumberText.setText(person.getMainDocNumber());
            // A supplied read-only email takes precedence over the person's stored email.
            if (readonlyEmail == null) {
                emailText.setText(person.email);
            }

            // Maps the person's gender to the spinner's localized labels; neither male nor female
            // selects the empty entry.
            genderSpinner.selectItem(person.isMale() ? getString(R.string.gender_male)
                    : person.isFemale() ? getString(R.string.gender_female) : "");
        }
    }

    /**
     * True when AppUtils.extractDigits finds anything in s; name fields are rejected on this
     * basis.
     */
    private boolean hasIllegalChars(String s) {
        return AppUtils.extractDigits(s).length() > 0;
    }

    /**
     * Validates in a fixed order and stops at the first failure, which focuses the field, colors
     * it as an error and shows a message. Person is updated as each step passes, so an early
     * return leaves the earlier fields already written into it.
     */
    private void onSaveClicked(View v) {
        if (getContext() == null || listener == null) {
            return;
        }

        person.setForeigner(foreignerSwitch.isChecked());

        // For a non-regular type an empty profile document number blocks saving; otherwise the
        // type id is stored with the entered number, or with an empty string for a regular type.
        if (profileTypeSpinner.getItem() != null) {
            if (!SupportField.isRegular(profileTypeSpinner.getItem()) && TextUtils.isEmpty(profileDocNumberText.getText())) {
                profileDocNumberText.focusEditText();
                profileDocNumberText.applyErrorColors();
                showErrorResource(R.string.err_enter_profile_doc_number);
                return;
            }

            String profileTypeId;

            if (!SupportField.isRegular(profileTypeSpinner.getItem())) {
                profileTypeId = SupportField.getProfileTypeId(profileTypeSpinner.getItem());
                if (profileTypeId != null) {
                    person.setProfileDocument(profileTypeId, profileDocNumberText.getText());
                }
            } else {
                if (SupportField.isRegular(profileTypeSpinner.getItem())) {
                    profileTypeId = SupportField.getProfileTypeId(profileTypeSpinner.getItem());
                    if (profileTypeId != null) {
                        person.setProfileDocument(profileTypeId, "");
                    }
                }
            }
        }

        if (TextUtils.isEmpty(firstNameText.getText())) {
            firstNameText.focusEditText();
            firstNameText.applyErrorColors();
            showErrorResource(R.string.err_enter_first_name);
            return;
        } else if (hasIllegalChars(firstNameText.getText())) {
            firstNameText.focusEditText();
            firstNameText.applyErrorColors();
            showErrorResource(R.string.err_incorrect_first_name);
            return;
        }
        person.firstName = firstNameText.getText();

        if (TextUtils.isEmpty(middleNameText.getText())) {
            middleNameText.focusEditText();
            middleNameText.applyErrorColors();
            showErrorResource(R.string.err_enter_middle_name);
            return;
        } else if (hasIllegalChars(middleNameText.getText())) {
            middleNameText.focusEditText();
            middleNameText.applyErrorColors();
            showErrorResource(R.string.err_incorrect_middle_name);
            return;
        }
        person.patronymicName = middleNameText.getText();

        if (TextUtils.isEmpty(lastNameText.getText())) {
            lastNameText.focusEditText();
            lastNameText.applyErrorColors();
            showErrorResource(R.string.err_enter_last_name);
            return;
        } else if (hasIllegalChars(lastNameText.getText())) {
            lastNameText.focusEditText();
            lastNameText.applyErrorColors();
            showErrorResource(R.string.err_incorrect_last_name);
            return;
        }
        person.lastName = lastNameText.getText();

        // Gender is required: the empty entry fails here, and any other label matching neither
        // male nor female clears the gender.
        if (TextUtils.isEmpty(genderSpinner.getItem())) {
            showErrorResource(R.string.err_select_gender);
            return;
        } else {
            if (getString(R.string.gender_male).equals(genderSpinner.getItem())) {
                person.setMale();
            } else if (getString(R.string.gender_female).equals(genderSpinner.getItem())) {
                person.setFemale();
            } else {
                person.setNoGender();
            }
        }

        if (TextUtils.isEmpty(mainDocNumberText.getText())) {
            mainDocNumberText.focusEditText();
            mainDocNumberText.applyErrorColors();
            showErrorResource(passportSwitch.isChecked() ? R.string.err_enter_passport_number
                    : R.string.err_enter_national_id_number);
            return;
        } else if (!passportSwitch.isChecked() && AccountFlowFragment.isInvalidPersonalNumber(mainDocNumberText.getText())) {
            mainDocNumberText.focusEditText();
            mainDocNumberText.applyErrorColors();
            showErrorResource(R.string.err_invalid_national_id_number);
            return;
        }
        person.setMainDocNumber(mainDocNumberText.getText(), passportSwitch.isChecked());

        // Email is optional, but if text is entered it must pass AppUtils.isValidEmail.
        if (!TextUtils.isEmpty(emailText.getText()) && !AppUtils.isValidEmail(emailText.getText())) {
            emailText.applyErrorColors();
            emailText.focusEditText();
            showErrorResource(R.string.err_invalid_email);
            return;
        }
        person.email = emailText.getText();

        // A person without a server id is created through addTrainPerson; one with an id is
        // updated through saveTrainPerson.
        final boolean isNew = person.id == null;

        // Проверка на дубли между введенной информацией и тем что в БД
        for (TrainPerson personFromDb : App.getBoxStore().boxFor(TrainPerson.class).getAll()) {
            // Skips the stored record with the same internal id so that editing a person does not
            // match itself.
            if (personFromDb.internalId == person.internalId) continue;

            if (personFromDb.getMainDocNumber() != null
                    && personFromDb.getMainDocNumber().equals(person.getMainDocNumber())) {
                mainDocNumberText.focusEditText();
                mainDocNumberText.applyErrorColors();
                showErrorResource(R.string.err_person_with_same_document_exists);
                return;
            }

            // Profile document numbers are compared only when the edited person has a non-regular
            // profile type.
            if (person.getProfileTypeId() != null
                    && !SupportField.isRegular(person.getProfileTypeId())
                    && person.getProfileDocNumber() != null
                    && person.getProfileDocNumber().equals(personFromDb.getProfileDocNumber())) {
                profileDocNumberText.focusEditText();
                profileDocNumberText.applyErrorColors();
                showErrorResource(R.string.err_person_with_same_type_exists);
                return;
            }
        }

        TransportApiClient.ResultCallback<TrainPerson> callback = (newPerson, exception) -> onSaveResult(isNew, newPerson, exception);

        // The button stays in its loading state until onSaveResult re-enables it.
        saveButton.showLoading();

        if (isNew) {
            TransportApiClient.getInstance().addTrainPerson(person, callback);
        } else {
            TransportApiClient.getInstance().saveTrainPerson(person, callback);
        }
    }

    /**
     * Runs when the request finishes and is ignored if the dialog is no longer attached.
     */
    private void onSaveResult(final boolean isNew, TrainPerson person, RequestException exception) {
        if (getContext() == null) {
            return;
        }

        saveButton.setEnabled(true);

        if (exception != null) {
            // Sub-code 10 shows the server's own message text, sub-code 9 shows the
            // same-type-exists error, and any other failure except HTTP 500 shows the exception's
            // user message. A 500 error, or success with a null person, falls through to the
            // neutral server error.
            if (exception.subCode == 10) {
                showError(exception.message);
                return;
            } else if (exception.subCode == 9) {
                showErrorResource(R.string.err_person_with_same_type_exists);
                return;
            }
            if (exception.code != 500) {
                showError(exception.getUserMessage(getContext()));
                return;
            }
        } else if (person != null) {
            // Only the id and personDatas are copied from the response; the locally edited fields
            // are kept and handed to the listener.
            this.person.id = person.id;
            this.person.personDatas = person.personDatas;
            dismiss();

            listener.onPersonSaved(this.person, isNew);
            return;
        }

        showErrorResource(R.string.err_server_neutral);
    }

    @Override
    public String toString() {
        return this.getClass().getSimpleName();
    }

    public interface OnPersonSavedListener{
        void onPersonSaved(TrainPerson person, boolean isNew);
    }
}
