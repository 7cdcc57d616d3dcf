package app.vision;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.graphics.Bitmap;
import android.os.Looper;

import androidx.camera.lifecycle.ProcessCameraProvider;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

import app.transit.ui.RefreshListener;
import app.ui.QrScanDialog;
import enr.transit.maf.R;

/**
 * The screen that opens a camera dialog in the tests: it takes what the dialog hands back, as the
 * app's own hosts do (AddTagDialog for card numbers, the card lists for stop codes).
 */
public class ScanHost extends Fragment implements RefreshListener, QrScanDialog.ScanListener {
    public final List<String> results = new ArrayList<>();
    public double lat;
    public double lng;
    public int refreshes;

    @Override
    public void onRefresh() {
        refreshes++;
    }

    @Override
    public void onQueryChanged(String query) {
        results.add(query);
    }

    @Override
    public void onScanned(String barcode, double lat, double lng) {
        results.add(barcode);
        this.lat = lat;
        this.lng = lng;
    }

    /** Opens the dialog from a host fragment in a started activity, with the camera allowed. */
    public static ScanHost open(DialogFragment dialog) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        return openAsked(dialog);
    }

    /** Opens the dialog where the camera permission is still to be asked for. */
    public static ScanHost openAsked(DialogFragment dialog) {
        ActivityController<FragmentActivity> controller = Robolectric.buildActivity(FragmentActivity.class);
        controller.get().setTheme(R.style.AppTheme);
        FragmentActivity activity = controller.setup().get();
        ScanHost host = new ScanHost();
        activity.getSupportFragmentManager().beginTransaction().add(host, "host").commitNow();
        dialog.show(host.getChildFragmentManager(), dialog.getClass().getSimpleName());
        idle();
        return host;
    }

    /** Holds the picture in front of the camera for one frame and lets the app handle it. */
    public static void show(Bitmap picture) {
        ProcessCameraProvider.supplyFrame(picture, 0);
        idle();
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the wall clock run on, for the scanners that wait a while before they answer. */
    public static void waitMillis(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

}
