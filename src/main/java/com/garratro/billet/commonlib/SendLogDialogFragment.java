/*
 * Shows a titleless dialog for sending a log, with a log switch, an email switch, and send and
 * cancel buttons. newInstance packs the subject, body, version and four flags into the arguments
 * bundle, and onCreate restores them. On send, the dialog dismisses itself and forwards the stored
 * values and current switch states to the listener chosen in onAttach. Cancel only dismisses, and
 * the listener hears nothing.
 */
package com.garratro.billet.commonlib;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatDialogFragment;

import com.garratro.billet.commonlib.control.CommonButtonLight;
import com.garratro.billet.commonlib.control.CommonButtonLightAccent;
import com.garratro.billet.commonlib.control.SwitchAccent;

public class SendLogDialogFragment extends AppCompatDialogFragment {

    private SendLogListener listener;

    private String subject;
    private String body;
    private String version;
    private boolean login;
    private boolean config;
    private boolean log;
    private boolean email;

    private SwitchAccent logSwitch;
    private SwitchAccent emailSwitch;

    /**
     * Uses the parent fragment's context when the dialog is nested, or the activity otherwise. If
     * that context is null, the click is ignored and the dialog stays open.
     */
    private void onSendClick(View v) {

        Context context = getParentFragment() == null ? getActivity() : getParentFragment().getContext();
        if (context == null) {
            return;
        }

        dismiss();

        // Arguments are positional: login and config fill the fifth and sixth slots, the log
        // switch state the seventh, and the inverted email switch the eighth. With the email
        // switch off, true is passed last.
        listener.send(context, subject, body, version, login, config, logSwitch.isChecked(), !emailSwitch.isChecked());
    }

    /**
     * The keys written here must match the ones onCreate reads back.
     */
    public static SendLogDialogFragment newInstance(String subject, String body, String version, boolean login, boolean config, boolean log, boolean email) {
        Bundle arguments = new Bundle();
        arguments.putString("argSubject", subject);
        arguments.putString("argBody", body);
        arguments.putString("argVersion", version);
        arguments.putBoolean("argLogin", login);
        arguments.putBoolean("argConfig", config);
        arguments.putBoolean("argLog", log);
        arguments.putBoolean("argEmail", email);

        SendLogDialogFragment fragment = new SendLogDialogFragment();
        fragment.setArguments(arguments);

        return fragment;
    }

    /**
     * An activity that implements the listener is preferred over a parent fragment that does, and
     * if neither does, attaching throws.
     */
    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        if (context instanceof SendLogListener) {
            listener = (SendLogListener) context;
        } else if (getParentFragment() instanceof SendLogListener) {
            listener = (SendLogListener) getParentFragment();
        } else {
            throw new RuntimeException(getClass().getSimpleName() + " can be attached only to " + SendLogListener.class.getSimpleName() + " implementation.");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            subject = getArguments().getString("argSubject");
            body = getArguments().getString("argBody");
            version = getArguments().getString("argVersion");
            login = getArguments().getBoolean("argLogin");
            config = getArguments().getBoolean("argConfig");
            log = getArguments().getBoolean("argLog");
            email = getArguments().getBoolean("argEmail");
        }

        // Called before the view is built, so the no-title style applies to the dialog.
        setStyle(STYLE_NO_TITLE, StyleIds.secondStyleId);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(LayoutIds.sendLogDialog, null);

        // The log switch starts from the log argument and is read again only when send is pressed.
        logSwitch = view.findViewById(ResourceIds.logSwitch);
        logSwitch.setChecked(log);

        // The email switch shows the inverse of the email flag; it is inverted back on send
        emailSwitch = view.findViewById(ResourceIds.emailSwitch);
        emailSwitch.setChecked(!email);

        CommonButtonLight emailDially = view.findViewById(ResourceIds.sendButton);
        emailDially.setOnClickListener(v -> onSendClick(v));

        CommonButtonLightAccent neutral = view.findViewById(ResourceIds.cancelButton);
        neutral.setOnClickListener(v -> dismiss());

        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    /**
     * Implemented by the hosting activity or parent fragment and called only from the send button.
     */
    public interface SendLogListener {
        void send(Context context, String subject, String body, String version, boolean includeContactData, boolean previousLog, boolean upload, boolean email);
    }
}
