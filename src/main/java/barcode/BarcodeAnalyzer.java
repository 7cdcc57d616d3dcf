/*
 * Runs each camera frame through an ML Kit barcode scanner and checks the results against optional
 * regular expressions. The first barcode whose raw value fully matches any pattern stops the
 * scanner, clears the overlay and hands its raw value to the Callback. When no patterns are given,
 * any barcode counts as a match. Barcodes that match nothing are drawn on the overlay as boxes
 * captioned with the label.
 */
package barcode;

import android.text.TextUtils;

import app.util.AppUtils;

import com.garratro.billet.clientv2.control.GraphicOverlay;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import app.vision.overlay.VisionProcessorBase;

import com.google.android.gms.tasks.Task;
import com.google.mlkit.vision.barcode.BarcodeScanner;
import com.google.mlkit.vision.barcode.BarcodeScannerOptions;
import com.google.mlkit.vision.barcode.BarcodeScanning;
import com.google.mlkit.vision.barcode.common.Barcode;
import com.google.mlkit.vision.common.InputImage;

public class BarcodeAnalyzer extends VisionProcessorBase<List<Barcode>> {
    private final BarcodeScanner detector;
    private final String label;
    private final Callback listener;
    private final List<Pattern> patterns;

    public BarcodeAnalyzer(Callback listener, List<String> regs, String label) {
        detector = BarcodeScanning.getClient(
                new BarcodeScannerOptions.Builder()
                        .setBarcodeFormats(256)
                        .build());

        this.listener = listener;
        this.label = label;
        // A null list leaves patterns null, and isAllowed treats that like an empty list, so every
        // barcode is accepted.
        if(regs != null){
            patterns = new ArrayList<>();
            for(String reg: regs){
                // Each entry must be a valid regex, because an invalid one makes Pattern.compile
                // throw here in the constructor.
                patterns.add(java.util.regex.Pattern.compile(reg));
            }
        }
        else{
            patterns = null;
        }
    }

    private boolean isAllowed(Barcode barcode){
        if (patterns == null || patterns.size() == 0) {
            return true;
        }
        // When patterns exist, a barcode with a null or empty raw value can match nothing and is
        // rejected.
        if(TextUtils.isEmpty(barcode.getRawValue())){
            return false;
        }

        for (Pattern p : patterns) {
            // matches() requires the whole raw value to fit the pattern, so a pattern "ABC"
            // rejects "ABC1".
            if (p.matcher(barcode.getRawValue()).matches()) {
                return true;
            }
        }

        return false;
    }

    @Override
    protected Task<List<Barcode>> detectInImage(InputImage image) {
        return detector.process(image);
    }

    @Override
    protected void processResult(List<Barcode> barcodes, GraphicOverlay graphicOverlay) {
        List<BarcodeGraphic> graphics = new ArrayList<>();
        // The first accepted barcode in list order wins, and the early return drops any rejected
        // barcodes collected before it without drawing them.
        for (Barcode barcode : barcodes) {
            if(!isAllowed(barcode)) {
                graphics.add(new BarcodeGraphic(graphicOverlay, barcode, label));
            }
            else{
                stop();
                graphicOverlay.clear();
                listener.onBarcodeDetected(barcode.getRawValue());
                return;
            }
        }

        // Reached only when nothing was accepted: the overlay is replaced with this frame's
        // rejected boxes, so boxes from earlier frames disappear.
        graphicOverlay.clear();
        for (BarcodeGraphic template : graphics) {
            graphicOverlay.add(template);
        }
    }

    @Override
    protected void onFailure(Exception e) {
        AppUtils.logDebug("BARCODE DETECTION FAILED " + e);
    }

    @Override
    public void stop() {
        // The detector field is final, so once it is closed here this analyzer has no way to
        // reopen it.
        super.stop();
        detector.close();
    }

    public interface Callback {
        void onBarcodeDetected(String barcode);
    }
}
