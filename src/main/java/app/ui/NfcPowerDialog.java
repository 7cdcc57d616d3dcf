/*
 * Shows NFC power-saving guidance in a wide dialog with no title. One button dismisses the dialog,
 * and the other opens the system battery-optimization settings. The third text line is filled from
 * a format string with the app name inserted.
 */
package app.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDialogFragment;
import androidx.fragment.app.DialogFragment;

import com.garratro.billet.commonlib.control.CommonButtonLightAccent;

import enr.transit.maf.R;

public class NfcPowerDialog extends AppCompatDialogFragment {

    private void onCloseClick(final View view) {
        dismiss();
    }

    public static NfcPowerDialog newInstance() {
        Bundle args = new Bundle();
        NfcPowerDialog dialog = new NfcPowerDialog();
        dialog.setArguments(args);

        return dialog;
    }// newInstance

    /**
     * Opens the system settings screen for Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS.
     * FLAG_ACTIVITY_NEW_TASK starts it in its own task, and FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS
     * keeps it out of the recent-apps list. startActivity throws ActivityNotFoundException if no
     * activity handles the action.
     */
    public void openBatterySettings(){
        Intent intent = new Intent(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        startActivity(intent);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.MainDialogWide);
    }

    @Override
    @SuppressLint("NewApi")
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // With a null parent, the layout_ attributes of the root view are not applied when
        // inflating.
        View rootView = inflater.inflate(R.layout.dialog_nfc_power, null);

        CommonButtonLightAccent doneButton = rootView.findViewById(R.id.btn_close);
        doneButton.setOnClickListener(this::onCloseClick);

        CommonButtonLightAccent settingsButton = rootView.findViewById(R.id.btn_settings);
        settingsButton.setOnClickListener((v) -> openBatterySettings());

        TextView text3 = rootView.findViewById(R.id.d_nfc_power_text3);
        // The app_name string fills the format argument of d_nfc_power_text3.
        text3.setText(getString(R.string.d_nfc_power_text3, getString(R.string.app_name)));

        return rootView;
    }// onCreateView

    @Override
    public void onDetach() {
        super.onDetach();
    }
}// class
