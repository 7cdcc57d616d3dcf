/*
 * Shows a settings dialog whose four switches read and write secure preferences. It also offers
 * static helpers that load parameter triplets from a raw resource and turn a matching triplet into
 * a Base64 "second:third" value. When the dialog attaches, it takes its DismissListener from the
 * hosting context or, failing that, the parent fragment. On dismiss it reports whether any switch
 * other than the test-mode one was toggled. newInstance logs the app's signature hashes before
 * creating the fragment with an empty argument bundle.
 */
package com.garratro.billet.commonlib;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import androidx.fragment.app.DialogFragment;

import app.ui.binding2.SwitchSettingsBinding;

import app.util.AppSignatureHelper;
import app.util.AppUtils;
import app.util.Triplet;

import com.garratro.billet.commonlib.control.MessageBar;
import com.garratro.billet.commonlib.data.dto.AuditEvent;

import app.core.SecurePrefs;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class SettingsDialogFragment extends DialogFragment {

    public interface DismissListener {
        void onDismissed(boolean applyChanges);
    }

    private DismissListener listener = null;
    private MessageBar messageBar;
    /**
     * Set only by the b23, logAllTraffic and s9 handlers, so toggling just the test-mode switch
     * still reports false on dismiss.
     */
    private boolean settingsChanged = false;

    public static SettingsDialogFragment newInstance() {
        // Each hash goes to both debug logs; a null list skips logging entirely.
        AppSignatureHelper helper = new AppSignatureHelper(App.getContext());
        List<String> signatures = helper.getSignatureHashes();
        if (signatures != null) {
            for (String signature : signatures) {
                String message = "----- SIGNATURE: " + signature;
                AppUtils.logBilletDebug(message);
                AppUtils.logDebug(message);
            }
        }
        SettingsDialogFragment fragment = new SettingsDialogFragment();
        Bundle arguments = new Bundle();
        fragment.setArguments(arguments);
        return fragment;
    }

    /**
     * Инициализация параметров
     */
    public static Map<String, Triplet<String, String, String>> loadParams() {
        // The resource holds JSON whose "params" field is Base64 text of a JSON array of objects
        // with keys a, b, c and d; each object becomes the entry a -> (b, c, d), and a repeated
        // "a" overwrites the earlier entry.
        Map<String, Triplet<String, String, String>> result = new HashMap<>();
        try {
            String ca = AppUtils.readRawResource(App.getContext(), IdConstants.thirdResId);

            // A null resource becomes an empty string, which JSONObject rejects, so the method
            // drops to the catch.
            JSONObject jsonRawB64 = new JSONObject(ca != null ? ca : "");
            // The decoded bytes are turned into text with the platform default charset.
            String contentFromPref = new String(Base64.decode(jsonRawB64.getString("params"), Base64.DEFAULT));

            JSONArray params = new JSONArray(contentFromPref);
            for (int i = 0; i < params.length(); i++) {
                JSONObject jo = params.getJSONObject(i);
                String sym = jo.getString("a");
                result.put(sym, new Triplet<>(jo.getString("b"), jo.getString("c"), jo.getString("d")));
            }
        }
        catch (Exception e) {
            // Any failure is logged and the map built so far is returned, which may be empty.
            AuditEvent.logException(e);
        }
        return result;
    }

    public static String buildAuthHeader(String key) {
        // The resource is read and parsed again on every call.
        Map<String, Triplet<String, String, String>> params = loadParams();

        for (Triplet<String, String, String> param : params.values()) {
            // Matching is against each triplet's first value, not the map key; with several
            // matches, HashMap iteration order decides which wins. Example: triplet ("k", "u",
            // "p") and key "k" yield Base64 of "u:p" without line wrapping, and no match yields
            // null.
            if (key.equals(param.first)) {
                String source = param.second + ":" + param.third;
                return Base64.encodeToString(source.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
            }
        }

        return null;
    }

    private void onCloseClicked(View view) {
        dismiss();
    }

    private void onB23Toggled(CompoundButton buttonView, boolean isChecked) {
        settingsChanged = true;
        SecurePrefs.putBooleanPref("b23", isChecked);
    }

    private void onLogAllTrafficToggled(CompoundButton buttonView, boolean isChecked) {
        settingsChanged = true;
        SecurePrefs.putBooleanPref("logAllTraffic", isChecked);
    }

    private static void onTestModeToggled(CompoundButton buttonView, boolean isChecked) {
        // Static and does not touch settingsChanged; on writes "TEST", off writes an empty string.
        SecurePrefs.putStringPref("s3", isChecked ? "TEST" : "");
    }

    private void onS9Toggled(CompoundButton buttonView, boolean isChecked) {
        settingsChanged = true;
        SecurePrefs.putBooleanPref("s9", isChecked);
    }

    @Override
    public void onAttach(Context context) {
        // Defaults to the context, which is used when it implements the listener itself.
        Object host = context;
        super.onAttach(context);
        // The listener is either the hosting activity or the parent fragment
        if (!(context instanceof DismissListener)) {
            if (!(getParentFragment() instanceof DismissListener)) {
                // Neither the context nor the parent fragment implements DismissListener, so
                // attaching fails immediately.
                throw new RuntimeException(getClass().getSimpleName()
                        + " can be attached only to " + DismissListener.class.getSimpleName() + " implementation.");
            }
            host = getParentFragment();
        }
        listener = (DismissListener) host;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_TITLE, StyleIds.secondStyleId);
        getArguments();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        SwitchSettingsBinding binding = SwitchSettingsBinding.inflate(inflater);

        messageBar = binding.messageBar;

        binding.button.setOnClickListener(this::onCloseClicked);
        // Each switch gets its stored state before its listener is attached, so this initial
        // setChecked does not run a handler or mark settings changed.
        binding.switchFirst.setChecked(SecurePrefs.getBooleanPref("b23"));
        binding.switchFirst.setOnCheckedChangeListener(this::onB23Toggled);
        binding.switchFourth.setChecked(SecurePrefs.getBooleanPref("logAllTraffic"));
        binding.switchFourth.setOnCheckedChangeListener(this::onLogAllTrafficToggled);
        // Test mode counts as on only when s3 is exactly "TEST".
        binding.switchSecond.setChecked("TEST".equals(SecurePrefs.getStringPref("s3")));
        binding.switchSecond.setOnCheckedChangeListener(SettingsDialogFragment::onTestModeToggled);
        binding.switchThird.setChecked(SecurePrefs.getBooleanPref("s9"));
        binding.switchThird.setOnCheckedChangeListener(this::onS9Toggled);

        return binding.getRoot();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so a dismiss arriving after detach does not call back into the old host.
        listener = null;
    }

    @Override
    public void onDismiss(DialogInterface dialogInterface) {
        super.onDismiss(dialogInterface);
        // A null listener means the fragment is already detached, so the result is dropped.
        if (listener != null) {
            listener.onDismissed(settingsChanged);
        }
    }
}
