package app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import app.vision.CameraPictures;
import enr.transit.maf.R;

/**
 * A QR code that the app makes (AppUtils.createQrBitmap, ZXing) is shown by QrDialog and reads
 * back to the same text.
 */
@RunWith(RobolectricTestRunner.class)
public class QrDialogTest {

    public static class Host extends FragmentActivity implements QrDialog.QrListener {
        boolean loading;

        @Override
        public void onLoadingChanged(boolean loading) {
            this.loading = loading;
        }
    }

    @Test
    public void showsTheTicketCodeThatReadsBack() {
        ActivityController<Host> controller = Robolectric.buildActivity(Host.class);
        controller.get().setTheme(R.style.AppTheme);
        Host host = controller.setup().get();

        QrDialog dialog = QrDialog.newInstance("Ticket 7", "T7;2024-05-01;0042", null);
        dialog.show(host.getSupportFragmentManager(), QrDialog.class.getSimpleName());
        shadowOf(Looper.getMainLooper()).idle();

        View view = dialog.requireView();
        assertEquals("Ticket 7", ((TextView) view.findViewById(R.id.d_event_qr_title)).getText().toString());
        assertEquals(View.GONE, view.findViewById(R.id.d_event_qr_txt_bottom).getVisibility());
        ImageView qr = view.findViewById(R.id.d_event_qr_qr);
        assertEquals("T7;2024-05-01;0042",
                CameraPictures.readQr(((BitmapDrawable) qr.getDrawable()).getBitmap()));
        assertTrue(host.loading);

        view.findViewById(R.id.d_event_qr_btn_close).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(host.loading);
    }
}
