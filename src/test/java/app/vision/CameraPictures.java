package app.vision;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.google.zxing.MultiFormatWriter;

/**
 * Pictures that the tests put in front of the stand-in camera (a printed code on white paper),
 * and a reader for the codes that the app draws.
 */
public final class CameraPictures {
    private CameraPictures() {
    }

    /** A 1280x720 camera picture with the code printed in its middle. */
    public static Bitmap printed(BarcodeFormat format, String content) {
        try {
            int w = format == BarcodeFormat.QR_CODE ? 400 : 700;
            int h = format == BarcodeFormat.QR_CODE ? 400 : 200;
            BitMatrix code = new MultiFormatWriter().encode(content, format, w, h);
            int[] pixels = new int[1280 * 720];
            java.util.Arrays.fill(pixels, Color.WHITE);
            int left = (1280 - code.getWidth()) / 2;
            int top = (720 - code.getHeight()) / 2;
            for (int y = 0; y < code.getHeight(); y++) {
                for (int x = 0; x < code.getWidth(); x++) {
                    if (code.get(x, y)) {
                        pixels[(top + y) * 1280 + left + x] = Color.BLACK;
                    }
                }
            }
            Bitmap picture = Bitmap.createBitmap(pixels, 1280, 720, Bitmap.Config.ARGB_8888);
            return picture;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** A 1280x720 camera picture of a white page (printed text is given to the text stand-in). */
    public static Bitmap blank() {
        Bitmap picture = Bitmap.createBitmap(1280, 720, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.WHITE);
        return picture;
    }

    /** Reads the QR code shown in a bitmap. */
    public static String readQr(Bitmap bitmap) {
        try {
            int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
            bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
            RGBLuminanceSource source = new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels);
            return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source))).getText();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
