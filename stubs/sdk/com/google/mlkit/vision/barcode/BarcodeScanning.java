/*
 * Stand-in for ML Kit's BarcodeScanning (com.google.mlkit:barcode-scanning): gives the stand-in
 * scanner, which decodes with ZXing.
 */
package com.google.mlkit.vision.barcode;

public class BarcodeScanning {
    private BarcodeScanning() {
    }

    public static BarcodeScanner getClient(BarcodeScannerOptions options) {
        return new BarcodeScanner(options);
    }
}
