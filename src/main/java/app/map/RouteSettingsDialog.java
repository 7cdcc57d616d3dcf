package app.map;

import android.app.Dialog;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import enr.transit.maf.R;

/**
 * The map's stop display settings: which kinds of stops (bus, trolleybus, tram) are shown. The
 * filter is a mask of the kinds it looks at (0 while it was never set: every stop shows) and a
 * pattern of the kinds chosen among them. The host fragment gets the new pair.
 */
public class RouteSettingsDialog extends DialogFragment {

    public interface FilterListener {
        void onStopFilterChanged(int mask, int pattern);
    }

    /**
     * Bits of the kinds, in the order of the list.
     */
    static final int KIND_BUS = 1;
    static final int KIND_TROLLEY = 2;
    static final int KIND_TRAM = 4;
    static final int ALL_KINDS = KIND_BUS | KIND_TROLLEY | KIND_TRAM;

    private static final String ARG_MASK = "mask";
    private static final String ARG_PATTERN = "pattern";

    public static RouteSettingsDialog create(int mask, int pattern) {
        RouteSettingsDialog dialog = new RouteSettingsDialog();
        Bundle args = new Bundle();
        args.putInt(ARG_MASK, mask);
        args.putInt(ARG_PATTERN, pattern);
        dialog.setArguments(args);
        return dialog;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        int mask = requireArguments().getInt(ARG_MASK);
        int pattern = mask == 0 ? ALL_KINDS : requireArguments().getInt(ARG_PATTERN);
        final int[] bits = {KIND_BUS, KIND_TROLLEY, KIND_TRAM};
        final boolean[] checked = new boolean[bits.length];
        for (int i = 0; i < bits.length; i++) {
            checked[i] = (pattern & bits[i]) != 0;
        }
        String[] names = {
                getString(R.string.name_template_bus),
                getString(R.string.name_template_trolley),
                getString(R.string.name_template_tram)
        };
        return new AlertDialog.Builder(requireContext())
                .setTitle(R.string.f_maps_stop_filter_title)
                .setMultiChoiceItems(names, checked, (d, which, isChecked) -> checked[which] = isChecked)
                .setPositiveButton(android.R.string.ok, (d, which) -> {
                    int chosen = 0;
                    for (int i = 0; i < bits.length; i++) {
                        if (checked[i]) chosen |= bits[i];
                    }
                    if (getParentFragment() instanceof FilterListener) {
                        ((FilterListener) getParentFragment()).onStopFilterChanged(ALL_KINDS, chosen);
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .create();
    }
}
