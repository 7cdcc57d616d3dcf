package tags;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.content.pm.PackageManager;

import com.google.mlkit.vision.text.TextRecognition;
import com.google.zxing.BarcodeFormat;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.vision.CameraPictures;
import app.vision.ScanHost;

/**
 * The add-card form's two camera readers: the card's barcode (CameraScanDialog) and its printed
 * number (CameraScanDialog2), each handing the number to the form through onQueryChanged.
 */
@RunWith(RobolectricTestRunner.class)
public class CameraScanDialogTest {

    @After
    public void clearText() {
        TextRecognition.setVisibleText();
    }

    @Test
    public void cardBarcodeOfTheCardsLengthGoesToTheForm() {
        ScanHost host = ScanHost.open(CameraScanDialog.newInstance(10));

        // a code of another length is never taken, however long it is shown
        ScanHost.show(CameraPictures.printed(BarcodeFormat.CODE_128, "123456789"));
        ScanHost.waitMillis(1100);
        ScanHost.show(CameraPictures.printed(BarcodeFormat.CODE_128, "123456789"));
        assertTrue(host.results.isEmpty());

        // the card's code is taken once it has been seen for over a second
        ScanHost.show(CameraPictures.printed(BarcodeFormat.CODE_128, "9876543210"));
        assertTrue(host.results.isEmpty());
        ScanHost.waitMillis(1100);
        ScanHost.show(CameraPictures.printed(BarcodeFormat.CODE_128, "9876543210"));
        assertEquals("9876543210", host.results.get(0));
    }

    @Test
    public void printedCardNumberIsReadIntoTheForm() {
        ScanHost host = ScanHost.open(CameraScanDialog2.newInstance());
        TextRecognition.setVisibleText("TRANSIT CARD", "No 12345-67890-1 VALID");

        ScanHost.show(CameraPictures.blank());
        ScanHost.waitMillis(600);
        ScanHost.show(CameraPictures.blank());
        ScanHost.idle();

        assertEquals("12345-67890-1", host.results.get(0));
    }

    @Test
    public void refusedCameraLeavesTheFormToBeTypedIn() {
        CameraScanDialog dialog = CameraScanDialog.newInstance(10);
        ScanHost host = ScanHost.openAsked(dialog);

        dialog.onRequestPermissionsResult(1, new String[]{Manifest.permission.CAMERA},
                new int[]{PackageManager.PERMISSION_DENIED});
        ScanHost.idle();

        assertEquals(1, host.refreshes);
        assertFalse(dialog.isAdded());
        assertTrue(host.results.isEmpty());
    }
}
