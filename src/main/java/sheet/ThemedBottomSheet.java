/*
 * Bottom sheet dialog whose theme and status-bar color come from the arguments set by newInstance,
 * and whose view is the inflated CountryItemLayouts.item. An optional ViewCallbacks is told when
 * the view is attached, tapped and detached, and when the sheet is dismissed. The callback is a
 * plain field, so a recreated fragment has none until setCallback is called again.
 */
package sheet;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import app.ui.callback.ViewCallbacks;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import res.CountryItemLayouts;
import res.SheetStyles;

public class ThemedBottomSheet extends BottomSheetDialogFragment {

    private ViewCallbacks callback;

    public static ThemedBottomSheet newInstance(int theme, int scrim) {
        ThemedBottomSheet fragment = new ThemedBottomSheet();
        Bundle bundle = new Bundle();
        bundle.putInt("theme", theme);
        bundle.putInt("color", scrim);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * setStatusBarColor takes effect only when the window draws system bar backgrounds and the
     * status bar is not translucent, hence the two flag changes.
     */
    private static void applyStatusBarColor(Activity activity, int color) {
        Window window = activity.getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(color);
    }

    public void setCallback(ViewCallbacks callback) {
        this.callback = callback;
    }

    @Override
    public void onCreate(Bundle aArguments) {
        super.onCreate(aArguments);
        Bundle bundle = getArguments();
        if (bundle != null) {
            // Theme 2 selects the alternate style; any other value, including a missing one,
            // selects the standard style.
            setStyle(BottomSheetDialogFragment.STYLE_NORMAL, bundle.getInt("theme", 0) == 2 ? SheetStyles.alternate : SheetStyles.standard);

            int color = bundle.getInt("color", -1);
            // Only -1, the default, leaves the status bar unchanged; opaque colors are negative ints.
            if (color != -1) applyStatusBarColor(getActivity(), color);
        } else {
            setStyle(BottomSheetDialogFragment.STYLE_NORMAL, SheetStyles.standard);
        }
    }

    @Override
    public View onCreateView(LayoutInflater aInflater, ViewGroup aContainer, Bundle aArguments) {
        return aInflater.inflate(CountryItemLayouts.item,
            aContainer, false);
    }

    @Override
    public void onViewCreated(View aView, Bundle aArguments) {
        super.onViewCreated(aView, aArguments);

        if (callback != null) callback.onViewAttached(aView);
        // The listener checks the field on each tap, so a callback set or cleared later is used.
        aView.setOnClickListener(v -> { if (callback != null) callback.onViewClicked(v); });
    }

    @Override
    public void onDestroyView() {
        // Called before super so that getView still returns the view being torn down.
        if (callback != null) callback.onViewDetached(getView());
        super.onDestroyView();
    }

    @Override
    public void onDismiss(DialogInterface aDialog) {
        super.onDismiss(aDialog);
        if (callback != null) callback.onDismissed();
    }
}
