/*
 * Stand-in for ML Kit's BarcodeScanner (com.google.mlkit:barcode-scanning). ML Kit needs Google
 * Play services' native models, which can't run here, so this scanner hands decoding on to ZXing
 * (com.google.zxing:core): it finds every code of the asked formats in the picture and answers with
 * each code's raw value and bounding box, as a completed Task.
 */
package com.google.mlkit.vision.barcode;

import android.graphics.Rect;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.mlkit.vision.barcode.common.Barcode;
import com.google.mlkit.vision.common.InputImage;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.ResultPoint;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.multi.GenericMultipleBarcodeReader;

import java.io.Closeable;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.List;
import java.util.Map;

public class BarcodeScanner implements Closeable {
    private static final int[][] FORMATS = {
            {Barcode.FORMAT_CODE_128, BarcodeFormat.CODE_128.ordinal()},
            {Barcode.FORMAT_CODE_39, BarcodeFormat.CODE_39.ordinal()},
            {Barcode.FORMAT_CODE_93, BarcodeFormat.CODE_93.ordinal()},
            {Barcode.FORMAT_CODABAR, BarcodeFormat.CODABAR.ordinal()},
            {Barcode.FORMAT_DATA_MATRIX, BarcodeFormat.DATA_MATRIX.ordinal()},
            {Barcode.FORMAT_EAN_13, BarcodeFormat.EAN_13.ordinal()},
            {Barcode.FORMAT_EAN_8, BarcodeFormat.EAN_8.ordinal()},
            {Barcode.FORMAT_ITF, BarcodeFormat.ITF.ordinal()},
            {Barcode.FORMAT_QR_CODE, BarcodeFormat.QR_CODE.ordinal()},
            {Barcode.FORMAT_UPC_A, BarcodeFormat.UPC_A.ordinal()},
            {Barcode.FORMAT_UPC_E, BarcodeFormat.UPC_E.ordinal()},
            {Barcode.FORMAT_PDF417, BarcodeFormat.PDF_417.ordinal()},
            {Barcode.FORMAT_AZTEC, BarcodeFormat.AZTEC.ordinal()},
    };

    private final Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
    private boolean closed;

    BarcodeScanner(BarcodeScannerOptions options) {
        EnumSet<BarcodeFormat> wanted = EnumSet.noneOf(BarcodeFormat.class);
        for (int[] pair : FORMATS) {
            if (options.getFormats() == Barcode.FORMAT_ALL_FORMATS || (options.getFormats() & pair[0]) != 0) {
                wanted.add(BarcodeFormat.values()[pair[1]]);
            }
        }
        hints.put(DecodeHintType.POSSIBLE_FORMATS, wanted);
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
    }

    /**
     * Decodes on the calling thread and returns an already completed Task, unlike ML Kit, which
     * runs detection in the background and completes the Task later.
     */
    public Task<List<Barcode>> process(InputImage image) {
        if (closed) {
            return Tasks.forException(new IllegalStateException("This detector is already closed!"));
        }
        List<Barcode> found = new ArrayList<>();
        int w = image.getWidth();
        int h = image.getHeight();
        for (Result result : decode(image.getLuminance(), w, h)) {
            found.add(new Barcode(formatOf(result.getBarcodeFormat()), result.getText(),
                    boxOf(result.getResultPoints(), false, h)));
        }
        // ML Kit finds codes at any angle; ZXing reads bar codes across only, so the picture is
        // read once more turned a quarter, for the codes that were not found yet
        byte[] turned = new byte[w * h];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                turned[x * h + (h - 1 - y)] = image.getLuminance()[y * w + x];
            }
        }
        for (Result result : decode(turned, h, w)) {
            boolean known = false;
            for (Barcode b : found) {
                // Codes are matched by raw value alone, so a sideways code whose text equals any
                // code found before is left out, where ML Kit lists every code it sees.
                known |= result.getText().equals(b.getRawValue());
            }
            if (!known) {
                found.add(new Barcode(formatOf(result.getBarcodeFormat()), result.getText(),
                        boxOf(result.getResultPoints(), true, h)));
            }
        }
        return Tasks.forResult(found);
    }

    private Result[] decode(byte[] luminance, int width, int height) {
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(luminance, width, height,
                0, 0, width, height, false);
        MultiFormatReader reader = new MultiFormatReader();
        reader.setHints(hints);
        try {
            return new GenericMultipleBarcodeReader(reader)
                    .decodeMultiple(new BinaryBitmap(new HybridBinarizer(source)), hints);
        } catch (NotFoundException e) {
            // no code in this picture: none, as ML Kit gives
            return new Result[0];
        }
    }

    @Override
    public void close() {
        closed = true;
    }

    private static int formatOf(BarcodeFormat format) {
        for (int[] pair : FORMATS) {
            if (pair[1] == format.ordinal()) {
                return pair[0];
            }
        }
        return Barcode.FORMAT_UNKNOWN;
    }

    /** The box around the points; turned points are of the picture turned a quarter clockwise. */
    private static Rect boxOf(ResultPoint[] points, boolean turned, int height) {
        if (points == null || points.length == 0) {
            return new Rect();
        }
        float left = Float.MAX_VALUE, top = Float.MAX_VALUE, right = -Float.MAX_VALUE, bottom = -Float.MAX_VALUE;
        for (ResultPoint p : points) {
            if (p == null) {
                continue;
            }
            float x = turned ? p.getY() : p.getX();
            float y = turned ? height - 1 - p.getX() : p.getY();
            left = Math.min(left, x);
            right = Math.max(right, x);
            top = Math.min(top, y);
            bottom = Math.max(bottom, y);
        }
        // ZXing's points for a one-dimensional bar code all lie on the scanned row, so its box is
        // about one pixel high, where ML Kit boxes the whole code.
        return new Rect((int) left, (int) top, (int) Math.ceil(right), (int) Math.ceil(bottom));
    }
}
