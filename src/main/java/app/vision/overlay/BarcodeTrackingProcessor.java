/*
 * Scans frames for barcodes, draws each one with a BarcodeGraphic, and hands one accepted raw
 * value to the listener. With timeoutMillis 0, the first valid barcode is returned at once.
 * Otherwise valid raw values are tallied from the first sighting, and the most frequent one wins
 * when a valid barcode arrives after timeoutMillis has passed. detectionActive turns false just
 * before the result is sent, which stops later barcodes in the same frame from being drawn or
 * counted. finishWithResult stops the processor, dims the overlay with a translucent black fill,
 * then notifies the listener.
 */
package app.vision.overlay;

import android.graphics.Color;

import app.util.AppUtils;

import com.garratro.billet.clientv2.control.GraphicOverlay;
import com.garratro.billet.commonlib.App;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.google.android.gms.tasks.Task;
import com.google.mlkit.vision.barcode.BarcodeScanner;
import com.google.mlkit.vision.barcode.BarcodeScannerOptions;
import com.google.mlkit.vision.barcode.BarcodeScanning;
import com.google.mlkit.vision.barcode.common.Barcode;
import com.google.mlkit.vision.common.InputImage;

public class BarcodeTrackingProcessor extends VisionProcessorBase<List<Barcode>> {
    private final HashMap<String, Integer> barcodeCounts = new HashMap<>();
    private long firstSeenTime = 0;
    private boolean detectionActive = true;
    private final BarcodeScanner barcodeDetector;
    private final BarcodeResultListener resultListener;
    /**
     * Passed to BarcodeGraphic as its regex, which must match the whole raw value.
     */
    private final String requiredFormat;
    private final String[] allowedPrefixes;
    private final String barcodeText;
    private final long timeoutMillis;
    private final int overlayColor;

    public BarcodeTrackingProcessor(BarcodeResultListener listener, String requiredFormat, String[] allowedPrefixes, final String barcodeText, long timeoutMillis) {
        // A single format code only; barcodes of other formats are not returned.
        barcodeDetector =
                BarcodeScanning.getClient(
                        new BarcodeScannerOptions.Builder()
                                .setBarcodeFormats(256)
                                .build());
        this.resultListener = listener;
        this.requiredFormat = requiredFormat;
        this.allowedPrefixes = allowedPrefixes;
        this.barcodeText = barcodeText;
        this.timeoutMillis = timeoutMillis;
        // Alpha 192 of 255 gives a dark cover that the preview still shows through.
        overlayColor = Color.argb(192, 0, 0, 0);
    }

    @Override
    protected Task<List<Barcode>> detectInImage(InputImage image) {
        return barcodeDetector.process(image);
    }

    @Override
    protected void onFailure(Exception e) {
        AppUtils.logDebug("BARCODE DETECTION FAILED " + e);
    }

    @Override
    public void stop() {
        super.stop();
        barcodeDetector.close();
    }

    @Override
    protected void processResult(List<Barcode> detectedBarcodes, GraphicOverlay graphicOverlay) {
        for (int i = 0; i < detectedBarcodes.size(); ++i) {
            final Barcode barcode = detectedBarcodes.get(i);
            final BarcodeGraphic barcodeGraphic = new BarcodeGraphic(graphicOverlay, barcode, requiredFormat, allowedPrefixes,barcodeText);
            // Because of the && order, isValidBarcode is not evaluated once detection has ended.
            if (detectionActive && barcodeGraphic.isValidBarcode()) {
                if (timeoutMillis == 0) {
                    detectionActive = false;
                    finishWithResult(barcode.getRawValue(), graphicOverlay);
                    // continue rather than return, but detectionActive is now false, so the
                    // remaining barcodes in this frame take the skip branch below.
                    continue;
                } else {
                    Integer count = barcodeCounts.get(barcode.getRawValue());
                    if (count == null) {
                        count = 0;
                    }
                    barcodeCounts.put(barcode.getRawValue(), count + 1);
                    if (firstSeenTime == 0) {
                        firstSeenTime = new Date().getTime();
                        AppUtils.vibrate(App.getContext(), 50);
                    }
                    // Example: timeoutMillis 1500 with the first sighting at t=0; a valid frame at
                    // t=1200 is counted, and one at t=1600 ends the scan with the highest count.
                    if (((new Date()).getTime() - firstSeenTime) > timeoutMillis) {
                        if(barcodeCounts.size() > 0) {
                            detectionActive = false;
                            String mostFrequentBarcode = null;
                            int topCount = 0;
                            for(Map.Entry<String,Integer> entry : barcodeCounts.entrySet()) {
                                // Strict greater-than keeps the first entry found on a tie, in
                                // unspecified HashMap order.
                                if(entry.getValue() > topCount) {
                                    mostFrequentBarcode = entry.getKey();
                                    topCount = entry.getValue();
                                }
                            }
                            finishWithResult(mostFrequentBarcode, graphicOverlay);
                            continue;
                        }
                    }
                }
            } else if (!detectionActive) {
                // After the result has been sent, every barcode is skipped, so the fill stays the
                // only graphic.
                continue;
            }
            // Reached by invalid barcodes while active, which are drawn in red, and by valid ones
            // still inside the timing window.
            graphicOverlay.add(barcodeGraphic);
        }
    }

    private void finishWithResult(String barcode, GraphicOverlay graphicOverlay) {
        // stop() shuts the base executor, so queued frame callbacks are dropped, and closes the
        // scanner. Clearing before adding leaves only the fill, and the base class invalidates the
        // overlay after processResult returns.
        stop();
        graphicOverlay.clear();
        graphicOverlay.add(new ColorFillGraphic(graphicOverlay, overlayColor));
        resultListener.onBarcodeSelected(barcode);
    }

    public interface BarcodeResultListener {
        void onBarcodeSelected(String barcode);
    }
}
