/*
 * Hosts a caller-supplied Dialog inside a DialogFragment so the fragment manager controls when it
 * shows, and forwards cancellation to an optional listener. The dialog is handed in through
 * newInstance; onCreateDialog returns it, or an empty placeholder when none was set.
 */
package app.parcel;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.content.DialogInterface;
import android.os.Bundle;

import com.google.android.gms.common.internal.Preconditions;

public class DialogHolderFragment extends DialogFragment {
    private Dialog dialog;
    private DialogInterface.OnCancelListener cancelListener;
    private Dialog fallback;

    public static DialogHolderFragment newInstance(Dialog dialog, DialogInterface.OnCancelListener listener) {
        DialogHolderFragment fragment = new DialogHolderFragment();
        Dialog dialog2 = Preconditions.checkNotNull(dialog, "Cannot display null dialog");
        // clear the listeners set on the dialog itself
        dialog2.setOnCancelListener(null);
        dialog2.setOnDismissListener(null);
        fragment.dialog = dialog2;
        if (listener != null) {
            fragment.cancelListener = listener;
        }
        return fragment;
    }

    /**
     * DialogFragment calls this when the shown dialog is cancelled; it does nothing when
     * newInstance got a null listener.
     */
    public void onCancel(DialogInterface dialogInterface) {
        if (this.cancelListener != null) {
            this.cancelListener.onCancel(dialogInterface);
        }
    }

    public Dialog onCreateDialog(Bundle bundle) {
        if (this.dialog == null) {
            // With no dialog, the fragment stops acting as a dialog, and a bare AlertDialog is
            // built once and reused; getActivity must be non-null here or checkNotNull throws.
            setShowsDialog(false);
            if (this.fallback == null) {
                this.fallback = new AlertDialog.Builder(Preconditions.checkNotNull(getActivity())).create();
            }
            return this.fallback;
        }
        return this.dialog;
    }

    public void show(FragmentManager fragmentManager, String str) {
        super.show(fragmentManager, str);
    }
}
