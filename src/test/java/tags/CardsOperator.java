package tags;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Map;

/**
 * The card tests' operator: the server stand-in's seed with the country's settings that turn the
 * named card features on (they are off unless the operator sets them), and the QR code that a
 * screen shows, read back as a reader would.
 */
public final class CardsOperator {
    private CardsOperator() {
    }

    private static boolean noCurrentCard;

    /** The next allow() leaves the user with no current card. */
    public static void withoutCurrentCard() {
        noCurrentCard = true;
    }

    /**
     * The next start of the server stand-in serves the seed with these settings set to true; the
     * user also has a second account ("Savings"), and the first card is the operator's current
     * card (the one that pays by QR and NFC); another user has the card 0777000111 (120.50 KES). A setting written name=json takes that value.
     */
    public static void allow(String... settings) throws Exception {
        JsonObject seed = JsonParser.parseString(new String(Files.readAllBytes(Paths.get("stubs/server/seed.json")), StandardCharsets.UTF_8)).getAsJsonObject();
        JsonObject user = seed.getAsJsonArray("users").get(0).getAsJsonObject();
        JsonObject savings = new JsonObject();
        savings.addProperty("name", "Savings");
        savings.addProperty("balance", 0.0);
        user.getAsJsonArray("accounts").add(savings);
        JsonObject current = new JsonObject();
        current.addProperty("currentTheoremusMedia", "true");
        // another user's transport card, whose balance anyone can check by its number
        JsonObject other = JsonParser.parseString("{\"username\":\"254700000002\",\"password\":\"5678\",\"profile\":{\"phone\":\"254700000002\",\"params\":{}},"
                + "\"fields\":[\"101\"],\"accounts\":[{\"name\":\"Main\",\"balance\":120.5}],"
                + "\"tags\":[{\"key\":\"0777000111\",\"name\":\"Card\",\"type\":\"transport_card\",\"account\":0}]}").getAsJsonObject();
        seed.getAsJsonArray("users").add(other);
        if (!noCurrentCard) user.getAsJsonArray("tags").get(0).getAsJsonObject().add("params", current);
        JsonObject params = seed.getAsJsonArray("fields").get(0).getAsJsonObject().getAsJsonObject("params");
        JsonObject android = JsonParser.parseString(params.get("android").getAsString()).getAsJsonObject();
        for (String name : settings)
            if (name.contains("=")) android.add(name.substring(0, name.indexOf('=')), JsonParser.parseString(name.substring(name.indexOf('=') + 1)));
            else android.addProperty(name, true);
        params.addProperty("android", android.toString());
        Path file = Files.createTempFile("seed", ".json");
        file.toFile().deleteOnExit();
        Files.write(file, seed.toString().getBytes(StandardCharsets.UTF_8));
        System.setProperty("operator.seed", file.toString());
    }

    public static void reset() {
        noCurrentCard = false;
        System.clearProperty("operator.seed");
    }

    /**
     * The text of the QR code that the image shows: the app draws it alone, with a margin of one
     * module, which the reader's finder-pattern search misses for some codes, so it is read as a
     * pure barcode.
     */
    public static String qrText(ImageView image) throws Exception {
        Bitmap bitmap = ((BitmapDrawable) image.getDrawable()).getBitmap();
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        RGBLuminanceSource source = new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels);
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source)),
                Map.of(DecodeHintType.PURE_BARCODE, Boolean.TRUE)).getText();
    }
}
