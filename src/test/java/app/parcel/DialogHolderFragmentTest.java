/*
 * Builds a DialogHolderFragment around a plain Dialog. It checks that onCreateDialog returns that
 * same dialog, that onCancel passes it to the listener, and that a null dialog is refused with a
 * NullPointerException.
 */
package app.parcel;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;

import android.app.Dialog;
import android.content.DialogInterface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class DialogHolderFragmentTest {
    @Test
    public void holderShowsItsDialogAndHandsACancelToItsListener() {
        Dialog dialog = new Dialog(RuntimeEnvironment.getApplication());
        DialogInterface[] cancelled = new DialogInterface[1];
        // The listener stores the cancelled dialog in a one-slot array, so the test can compare it
        // afterwards.
        DialogHolderFragment holder = DialogHolderFragment.newInstance(dialog, d -> cancelled[0] = d);

        assertSame(dialog, holder.onCreateDialog(null));
        holder.onCancel(dialog);
        assertSame(dialog, cancelled[0]);
        assertThrows(NullPointerException.class, () -> DialogHolderFragment.newInstance(null, null));
    }
}
