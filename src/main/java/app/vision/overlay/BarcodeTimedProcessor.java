/*
 * Scans camera frames for barcodes and, once a valid one has been seen for more than a second,
 * reports the raw value seen most often. On each frame, every barcode gets a BarcodeLabelGraphic,
 * and that graphic's validity check decides whether its raw value is counted in barcodeCounts. The
 * first counted sighting stamps firstSeenTime and vibrates. The deadline is checked only when a
 * later valid barcode arrives, so frames without one never end the scan. When the deadline has
 * passed, the processor stops, the overlay is replaced with a dark green fill, and the listener is
 * called.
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

public class BarcodeTimedProcessor extends VisionProcessorBase<List<Barcode>> {
    /**
     * Counts for each raw value across all frames; never cleared, so the tallies keep growing for
     * the life of the instance.
     */
    private final HashMap<String, Integer> barcodeCounts = new HashMap<>();
    /**
     * 0 means no valid barcode yet; set once and never reset.
     */
    private long firstSeenTime = 0;
    private final BarcodeScanner barcodeDetector;
    private final BarcodeConfirmListener confirmListener;
    private final int expectedFormat;
    private final String prefixLabel;
    private final String fallbackLabel;

    public BarcodeTimedProcessor(int expectedFormat,
                                 BarcodeConfirmListener listener,
                                 final String prefixLabel,
                                 final String fallbackLabel) {
        // Only the two listed format codes are scanned; barcodes of other formats are not
        // returned.
        barcodeDetector =
                BarcodeScanning.getClient(
                        new BarcodeScannerOptions.Builder()
                                .setBarcodeFormats(256, 1)
                                .build());
        this.prefixLabel = prefixLabel;
        this.fallbackLabel = fallbackLabel;
        this.expectedFormat = expectedFormat;
        this.confirmListener = listener;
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
    protected void processResult(
            List<Barcode> detectedBarcodes,
            GraphicOverlay graphicOverlay) {
        for (int i = 0; i < detectedBarcodes.size(); ++i) {
            final Barcode barcode = detectedBarcodes.get(i);
            // expectedFormat is passed as the label's expectedLength, so 0 accepts any extracted
            // length and any other value requires exactly that length.
            final BarcodeLabelGraphic barcodeGraphic = new BarcodeLabelGraphic(
                    graphicOverlay,
                    barcode,
                    expectedFormat,
                    prefixLabel,
                    fallbackLabel);
            graphicOverlay.add(barcodeGraphic);
            if(barcodeGraphic.getLabelAndValidity().second){
                Integer count = barcodeCounts.get(barcode.getRawValue());
                if(count == null){
                    count = 0;
                }
                barcodeCounts.put(barcode.getRawValue(), count + 1);
                if(firstSeenTime == 0){
                    firstSeenTime = new Date().getTime();
                    AppUtils.vibrate(App.getContext(), 50);
                }
                // Example: first valid sighting at t=0; a valid frame at t=900 is only counted,
                // and one at t=1050 ends the scan.
                if(((new Date()).getTime() - firstSeenTime) > 1000){
                    if(barcodeCounts.size() > 0) {
                        String mostFrequentBarcode = null;
                        int topCount = 0;
                        for(Map.Entry<String,Integer> entry : barcodeCounts.entrySet()){
                            // Strict greater-than keeps the first entry found on a tie, and
                            // HashMap iteration order is unspecified, so the winner of a tie is
                            // not predictable.
                            if(entry.getValue() > topCount) {
                                mostFrequentBarcode = entry.getKey();
                                topCount = entry.getValue();
                            }
                        }
                        // stop() comes first so the base class drops further frames and queued
                        // callbacks before the listener reacts; return skips the rest of this
                        // frame's barcodes.
                        stop();
                        graphicOverlay.clear();
                        // Alpha 224 of 255 leaves the fill mostly opaque.
                        graphicOverlay.add(new ColorFillGraphic(graphicOverlay, Color.argb(224, 32, 64, 32)));
                        confirmListener.onBarcodeConfirmed(mostFrequentBarcode);
                        return;
                    }
                }
            }
        }
    }

    public interface BarcodeConfirmListener {
        void onBarcodeConfirmed(String barcode);
    }
}
