/*
 * Password login screen for the phone number passed in its arguments. onAttach finds the
 * ScreenView host that receives every message and navigation call, onCreate reads the number, and
 * onCreateView wires the password field, submit button, toolbar menu and optional support link. A
 * submit sends the number and password bytes through AuthApi, and handleLoginResponse either
 * reports the error through the host or passes credentials and the returned token pair to
 * host.replaceScreen.
 */
package com.garratro.billet.commonlib;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.core.SecurePrefs;
import app.ui.binding2.PasswordFormBinding;
import app.util.AppUtils;
import app.util.Credentials;
import app.util.StringPair;

import com.garratro.billet.commonlib.control.CommonButtonRightIcon;
import com.garratro.billet.commonlib.control.CommonPassword;
import com.garratro.billet.commonlib.control.ToolbarButtons;
import com.garratro.billet.commonlib.data.dto.AuditEvent;
import com.garratro.billet.commonlib.model.settings.AppSettings;
import com.garratro.billet.commonlib.transport.retrofit.AuthApi;

import view.ScreenView;
import view.TitleSource;

public class LoginFragment extends Fragment implements TitleSource {
    //data
    private String number;
    //ui
    private CommonPassword passwordField;
    private CommonButtonRightIcon submitButton;
    /**
     * Set in onAttach from the activity or parent fragment and cleared in onDetach, so it is null
     * while detached.
     */
    private ScreenView host;
    /**
     * Number run through AppUtils.formatPhoneNumber in onCreate, used only for the toolbar hint;
     * it stays null when there are no arguments.
     */
    private String formattedNumber;

    /**
     * AuthApi calls this when the login request finishes; it returns early if the fragment is
     * detached or its views were never built. On error the submit button is enabled again for a
     * retry and the error is logged. A locked account, a bad password and any other failure each
     * get a different host message.
     */
    private void handleLoginResponse(AuthApi.AuthResult res) {
        if (getContext() == null)
            return;
        if (passwordField == null || submitButton == null)
            return;
        if ((res.error != null)) {
            submitButton.setEnabled(true);
            AuditEvent.logException(res.error);
            AppUtils.logError(res.error);
            if (res.error.isAccountLocked()) {
                host.showHint(number);
            } else if (res.error.isBadPassword()) {
                host.showStatus(StringIds.badPassword);
            } else {
                host.showError(res.error.getUserMessage(getContext()));
            }
        } else {
            // On success the keyboard is hidden before the host swaps screens, and the password
            // bytes are read from the field again for the Credentials.
            AppUtils.hideKeyboard(passwordField);
            host.replaceScreen(Credentials.of(number, passwordField.getTextBytes()), StringPair.of(res.accessToken, res.refreshToken));
        }
    }

    private final View.OnClickListener submitClickListener = this::onSubmit;

    private void onSubmit(View v) {
        // Empty input sends no request: the field turns to its error colours and a status message
        // is shown.
        if (AppUtils.isEmptyBytes(passwordField.getTextBytes())) {
            passwordField.applyErrorColors();
            host.showStatus(StringIds.emptyPassword);
            return;
        }
        passwordField.clearFocus();
        passwordField.setKeyboardVisible(false);
        AuthApi.AuthCallback loginCallback = this::handleLoginResponse;
        // The button shows its loading state before the call, and handleLoginResponse enables it
        // again only on error.
        submitButton.showLoading();
        // A new client is built on each submit from the configured host URL.
        AuthApi client = new AuthApi(AppSettings.getInstance().getHostUrl());
        client.loginWithPassword(number, passwordField.getTextBytes(), loginCallback);
    }

    /**
     * Always returns true, so the menu item counts as handled even when the fragment is detached.
     */
    private boolean onKeypadAction(int id) {
        if (getContext() == null)
            return true;
        if (host == null)
            return true;
        if (id == ResourceIds.menuPassword) {
            host.showSubtitle(number);
            SecurePrefs.putBooleanPref("hsPassword", true);
        } else if (id == ResourceIds.menuInfo) {
            host.showInfo(null, null, "26446 v5.16721 - enr.transit.maf", true, true, false, true, true);
        }
        return true;
    }

    /**
     * Runs for the keyboard's next action: an empty field gets focus and error colours, otherwise
     * focus and the keyboard are dropped.
     */
    private void onPasswordEditorAction() {
        if (TextUtils.isEmpty(passwordField.getText())) {
            passwordField.focusEditText();
            passwordField.applyErrorColors();
        } else {
            passwordField.clearFocus();
            AppUtils.hideKeyboard(passwordField);
        }
    }

    private void onHelpClicked(View v) {
        host.showInfo(null, null, "26446 v5.16721 - enr.transit.maf", true, true, false, true, true);
    }

    public static LoginFragment newInstance(String number) {
        LoginFragment fragment = new LoginFragment();
        Bundle args = new Bundle();
        args.putString("argNumber", number);
        fragment.setArguments(args);
        return fragment;
    }

    private void setupSupportLink(View root) {
        String email = AppSettings.getInstance().getSupportEmail();
        // The support block stays hidden unless a support email is set and the view exists; the
        // underlined email link opens the same info screen as the menu's info item.
        if(getContext()!=null && root!=null && !TextUtils.isEmpty(email)) {
            View layout = root.findViewById(ResourceIds.supportLayout);
            layout.setVisibility(View.VISIBLE);

            TextView link = layout.findViewById(ResourceIds.supportLink);
            link.setText(email);
            AppUtils.underlineText(link);
            link.setOnClickListener(this::onHelpClicked);

            root.findViewById(ResourceIds.supportDivider).setVisibility(View.VISIBLE);
        }
    }

    @Override
    public String getTitle() {
        return null;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The activity is preferred as host, a parent fragment is used only when the activity is
        // not a ScreenView, and any other placement throws.
        if (context instanceof ScreenView) {
            host = (ScreenView) context;
        } else if (getParentFragment() instanceof ScreenView) {
            host = (ScreenView) getParentFragment();
        } else {
            throw new RuntimeException(this.getClass().getSimpleName() + " can be attached only to " + ScreenView.class.getSimpleName() + " implementation.");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            number = getArguments().getString("argNumber");
            formattedNumber = AppUtils.formatPhoneNumber(App.getContext(), number);
        }
        SecurePrefs.putStringPref("s41", "");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        PasswordFormBinding ui = PasswordFormBinding.inflate(inflater);
        // With an Arabic language resource, each space in the formatted number becomes U+00A0, a
        // no-break space, and each '+' becomes a plain space before the number goes into the hint.
        new ToolbarButtons(ui.getRoot().findViewById(ResourceIds.toolbar), getString(StringIds.hintFormat, "ar".equals(getString(StringIds.languageCode)) ? formattedNumber.replace(' ', (char) 0x00A0).replace('+', ' ') : formattedNumber))
                .setMenu(KeyIds.menuKey, this::onKeypadAction);
        passwordField = ui.password;
        passwordField.setEditorAction(EditorInfo.IME_ACTION_NEXT, this::onPasswordEditorAction);
        submitButton = ui.button;
        submitButton.setOnClickListener(submitClickListener);
        setupSupportLink(ui.getRoot());
        return ui.getRoot();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        host = null;
    }
}
