package app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.google.zxing.BarcodeFormat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.transit.RouteStopQuery;
import app.vision.CameraPictures;
import app.vision.ScanHost;

/**
 * A stop's QR code scanned for a payment: the dialog hands the code and the place to its host
 * (the card lists and the home tiles), which reads the stop from it with RouteStopQuery.parse.
 */
@RunWith(RobolectricTestRunner.class)
public class QrScanDialogTest {

    @Test
    public void stopCodeIsHandedOnWithThePlace() {
        ScanHost host = ScanHost.open(QrScanDialog.newInstance(41.5, 69.25));

        // a code that is no stop code is not taken
        ScanHost.show(CameraPictures.printed(BarcodeFormat.QR_CODE, "https://example.org/"));
        ScanHost.waitMillis(1100);
        ScanHost.show(CameraPictures.printed(BarcodeFormat.QR_CODE, "https://example.org/"));
        assertTrue(host.results.isEmpty());

        ScanHost.show(CameraPictures.printed(BarcodeFormat.QR_CODE, "AB-7;12"));
        ScanHost.waitMillis(1100);
        ScanHost.show(CameraPictures.printed(BarcodeFormat.QR_CODE, "AB-7;12"));

        assertEquals("AB-7;12", host.results.get(0));
        assertEquals(41.5, host.lat, 0);
        assertEquals(69.25, host.lng, 0);
        // the hosts read the stop from it to load its fares
        RouteStopQuery stop = RouteStopQuery.parse(host.results.get(0));
        assertEquals("AB-7", stop.stopLabel);
        assertEquals(12L, (long) stop.routeNumber);
        // a code in the stop form that names no stop is unreadable: the hosts show their message
        assertNull(RouteStopQuery.parse("AB;0"));
    }
}
