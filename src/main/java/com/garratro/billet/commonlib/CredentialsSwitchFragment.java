/*
 * Shows a screen with a toolbar menu, a switch and an icon button, and passes the credentials and
 * access token it was built with to the hosting ScreenView. newInstance packs both values into the
 * arguments, onCreate reads them back, and onAttach finds the host that later receives calls.
 * Pressing the button stores the inverse of the switch state in secure preferences under "s12" and
 * asks the host to open the dialog screen. The switch state survives recreation through the
 * saved-state bundle and starts checked on a fresh start.
 */
package com.garratro.billet.commonlib;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import app.core.SecurePrefs;
import app.ui.binding2.IconSwitchFragmentBinding;
import app.util.Credentials;
import app.util.StringPair;

import com.garratro.billet.commonlib.control.SwitchAccent;
import com.garratro.billet.commonlib.control.ToolbarButtons;

import view.ScreenView;

/**
 * Фрагмент с переключателем: нажатие сохраняет обратное состояние переключателя
 * и открывает следующий экран.
 */
public class CredentialsSwitchFragment extends Fragment {

    /**
     * Read from the arguments in onCreate and passed on unchanged; it stays null if the fragment
     * was created without arguments.
     */
    private Credentials credentials;
    private StringPair accessToken;
    private ScreenView listener;
    private SwitchAccent switchView;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        Object candidate = context;

        // The host activity is preferred over a parent fragment; if neither implements ScreenView,
        // attaching fails at once instead of failing later on a null listener.
        if (context instanceof ScreenView) {
            candidate = context;
        } else if (getParentFragment() instanceof ScreenView) {
            candidate = getParentFragment();
        } else {
            throw new RuntimeException(getClass().getSimpleName() + " can be attached only to " +
                    ScreenView.class.getSimpleName() + " implementation.");
        }

        listener = (ScreenView) candidate;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            accessToken = getArguments().getParcelable(ARG_ACCESS_TOKEN);
            credentials = getArguments().getParcelable(ARG_CREDENTIALS);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        IconSwitchFragmentBinding binding = IconSwitchFragmentBinding.inflate(inflater);
        new ToolbarButtons(binding.getRoot().findViewById(ResourceIds.resIdM1),
                getString(StringIds.stringIdY0)).setMenu(KeyIds.keyId,
                this::onOptionSelected);
        // Kept so the click handler and the save and restore hooks can read or set the switch
        // after inflation.
        switchView = binding.accentSwitch;
        binding.iconButton.setOnClickListener(clickListener);
        return binding.getRoot();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so that clicks or menu selections arriving after detach do nothing instead of
        // calling a host that is gone.
        listener = null;
    }

    /**
     * Returns true for every option id, so each selection counts as handled even though only one
     * id shows the info.
     */
    private boolean onOptionSelected(int optionId) {
        if (getContext() != null && listener != null) {
            if (optionId == ResourceIds.resIdLowerF2) {
                listener.showInfo(null, null,
                        "26446 v5.16721 - enr.transit.maf",
                        true, true, false,
                        true, false);
            }
        }
        return true;
    }

    private void onSwitchClick(View view) {
        if (listener != null && switchView != null) {
            // The stored value is the opposite of what is shown: a checked switch writes false and
            // an unchecked one writes true.
            SecurePrefs.putBooleanPref("s12", !switchView.isChecked());
            listener.openDialogScreen(credentials, accessToken);
        }
    }

    private final View.OnClickListener clickListener = this::onSwitchClick;

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (switchView != null) {
            outState.putBoolean(STATE_SWITCH, switchView.isChecked());
        }
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        if (switchView != null) {
            // This runs after onCreateView, so switchView is set here. With no saved bundle the
            // switch starts checked; otherwise it takes the value written by onSaveInstanceState.
            switchView.setChecked(savedInstanceState == null ||
                    savedInstanceState.getBoolean(STATE_SWITCH));
        }
    }

    private static final String ARG_CREDENTIALS = "argCredentials";
    private static final String ARG_ACCESS_TOKEN = "argAccessToken";
    private static final String STATE_SWITCH = "keySwitchState";

    public static CredentialsSwitchFragment newInstance(Credentials credentials,
                                                        StringPair accessToken) {
        CredentialsSwitchFragment fragment = new CredentialsSwitchFragment();
        Bundle args = new Bundle();
        args.putParcelable(ARG_CREDENTIALS, credentials);
        args.putParcelable(ARG_ACCESS_TOKEN, accessToken);
        fragment.setArguments(args);
        return fragment;
    }

}
