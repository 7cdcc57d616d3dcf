/*
 * Shows a login dialog for a host chosen from a spinner and reports a successful login to its
 * HostPickerListener. onCreateView loads the host map, fills the spinner with sorted names and
 * preselects the current host. The login button validates both fields, looks up the selected
 * name's URL and calls AuthApi with a callback. onLoginResult then either dismisses and passes
 * credentials, URL and access token to the listener resolved in onAttach, or shows the error and
 * re-enables the button.
 */
package app.accounts;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatDialogFragment;

import app.ui.binding2.DialogPasswordBinding;
import app.util.AppUtils;
import app.util.Credentials;
import app.util.Triplet;

import com.garratro.billet.commonlib.SettingsDialogFragment;
import com.garratro.billet.commonlib.StyleIds;
import com.garratro.billet.commonlib.control.CommonButtonLight;
import com.garratro.billet.commonlib.control.CommonPassword;
import com.garratro.billet.commonlib.control.CommonText;
import com.garratro.billet.commonlib.control.MessageBar;
import com.garratro.billet.commonlib.control.SpinnerString;
import com.garratro.billet.commonlib.model.settings.AppSettings;
import com.garratro.billet.commonlib.transport.retrofit.AuthApi;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Map;

public class HostPickerFragment extends AppCompatDialogFragment {
    private SpinnerString hostSpinner;
    private MessageBar messageBar;
    private CommonText usernameField;
    private CommonPassword passwordField;
    private CommonButtonLight loginButton;
    /**
     * Maps each spinner name to a triplet whose first element is the host URL; it is filled in
     * onCreateView, so logins depend on the view having been created.
     */
    private Map<String, Triplet<String, String, String>> hostMap;
    private HostPickerListener listener;
    private final View.OnClickListener loginClickListener = this::attemptLogin;

    /**
     * Validates the username, then the password, and stops at the first empty one with a message,
     * leaving the button untouched.
     */
    private void attemptLogin(View v) {
        final String user = usernameField.getText();
        if (TextUtils.isEmpty(user)) {
            messageBar.setText("Enter email or phone number (digits only!)");
            return;
        }
        if (AppUtils.isEmptyBytes(passwordField.getTextBytes())) {
            messageBar.setText("Enter password");
            return;
        }
        loginButton.showLoading();
        String selected = hostSpinner.getItem();
        String hostUrl = hostMap.get(selected).first;

        // The callback captures the username and URL at click time, so the result is reported for
        // the host that was queried even if the spinner changes meanwhile.
        final AuthApi.AuthCallback listener = authResult -> HostPickerFragment.this.onLoginResult(user, hostUrl, authResult);
        new AuthApi(hostUrl).loginWithPassword(user, passwordField.getTextBytes(), listener);
    }

    private void onCancelClicked(View v) {
        dismiss();
    }

    public static HostPickerFragment newInstance() {
        Bundle args = new Bundle();
        HostPickerFragment fragment = new HostPickerFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Results arriving after the dialog has lost its context are dropped. On success the dialog is
     * dismissed before the listener call, and the password bytes are read from the field again.
     */
    private void onLoginResult(String login, String hostUrl, @NonNull AuthApi.AuthResult authResult) {
        if (getContext() == null) {
            return;
        }
        if (authResult.error == null) {
            dismiss();
            listener.onCredentialsChosen(Credentials.of(login, passwordField.getTextBytes()), hostUrl, authResult.accessToken);
        } else {
            if (authResult.error.isBadPassword()) {
                // Bad-password and locked-account errors use sticky messages; any other error
                // shows its own message with setText.
                messageBar.setTextSticky("Bad username or password. Phone number must include country code without '+' sign.");
            } else if (authResult.error.isAccountLocked()) {
                messageBar.setTextSticky("Account locked, unlock from server console.");
            } else {
                messageBar.setText(authResult.error.message);
            }
            loginButton.setEnabled(true);
        }
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);

        Object attachToObject = context;

        // Prefers the activity when it implements the listener and otherwise uses the parent
        // fragment, such as AccountListFragment; if neither does, the RuntimeException stops the
        // attach.
        if (!(context instanceof HostPickerListener)) {
            if (getParentFragment() instanceof HostPickerListener) {
                attachToObject = getParentFragment();
            } else {
                throw new RuntimeException(getClass().getSimpleName() + " can be attached only to " + HostPickerListener.class.getSimpleName() + " implementation.");
            }
        }

        listener = (HostPickerListener) attachToObject;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getArguments();
        // Removes the dialog title and applies the dialog style from StyleIds.
        setStyle(STYLE_NO_TITLE, StyleIds.secondStyleId);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        DialogPasswordBinding binding = DialogPasswordBinding.inflate(inflater);

        String currentHostUrl = AppSettings.getInstance().getHostUrl();
        binding.label.setText(String.format("Current host: %s", currentHostUrl));

        messageBar = binding.messageBar;
        usernameField = binding.text;
        passwordField = binding.password;
        binding.accentButton.setOnClickListener(this::onCancelClicked);
        loginButton = binding.lightButton;
        loginButton.setOnClickListener(loginClickListener);

        hostMap = SettingsDialogFragment.loadParams();
        hostSpinner = binding.spinner;
        hostSpinner.setLabel("Choose account host");
        // Names are sorted into a new list so the spinner order is alphabetical whatever the map's
        // iteration order.
        ArrayList<String> hostNames = new ArrayList<>(hostMap.keySet());
        Collections.sort(hostNames);
        hostSpinner.setItems(hostNames);

        // Preselect the entry whose host matches the current one.
        for (Map.Entry<String, Triplet<String, String, String>> item : hostMap.entrySet()) {
            // The first entry whose URL equals the current host is selected; if none match, the
            // spinner keeps its default selection.
            if (currentHostUrl.equals(item.getValue().first)) {
               hostSpinner.selectItem(item.getKey());
               break;
            }
        }

        return binding.getRoot();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so the detached dialog no longer holds its listener.
        listener = null;
    }

    @NonNull
    @Override
    public String toString() {
        return getClass().getSimpleName();
    }

    /**
     * Implemented by AccountListFragment, which saves the login and rebuilds its account list when
     * this is called.
     */
    public interface HostPickerListener {
        void onCredentialsChosen(Credentials credentials, String hostUrl, String accessToken);
    }
}
