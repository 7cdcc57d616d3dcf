/*
 * Produces short hash strings tied to this app's identity. For each signing certificate the
 * package reports, computeHash joins the package name and the certificate's character form with a
 * space, hashes that with SHA-256 and keeps an 11-character Base64 prefix. getSignatureHashes
 * gathers these into a list.
 */
package app.util;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.util.Base64;
import android.util.Log;

import androidx.annotation.Nullable;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Computes 11-character hashes from the package name and the app's signing certificates.
 */
public class AppSignatureHelper extends ContextWrapper {

    public static final String TAG = "a";

    public AppSignatureHelper(Context context) {
        super(context);
    }

    /**
     * Get the hashes of all the app signatures for the current package
     *
     * @return an arrayList of the signature hashes
     */
    public ArrayList<String> getSignatureHashes() {

        ArrayList<String> hashes = new ArrayList<>();
        try {
            String packageName = getPackageName();
            PackageManager packageManager = getPackageManager();
            // GET_SIGNATURES fills the signatures array of the returned PackageInfo; each
            // certificate adds at most one hash to the list.
            Signature[] signatures = packageManager.getPackageInfo(packageName, PackageManager.GET_SIGNATURES).signatures;
            for (Signature signature : signatures) {
                String hash = computeHash(packageName, signature.toCharsString());
                if (hash != null) {
                    hashes.add(String.format("%s", hash));
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            // The lookup throws before the loop starts, so in this case the returned list is
            // empty.
            Log.e(TAG, "Unable to find package to obtain hash.", e);
        }
        return hashes;
    }

    @Nullable
    private static String computeHash(String packageName, String signatureString) {
        signatureString = packageName + " " + signatureString;
        try {
            MessageDigest messageDigest = MessageDigest.getInstance("SHA-256");
            messageDigest.update(signatureString.getBytes(StandardCharsets.UTF_8));
            // Only the first 9 of the 32 digest bytes are encoded; 9 bytes are 72 bits, which
            // Base64 writes as exactly 12 characters, so NO_PADDING has nothing to drop here.
            String hash = Base64.encodeToString(Arrays.copyOfRange(messageDigest.digest(), 0, 9), Base64.NO_PADDING | Base64.NO_WRAP);
            // Cutting those 12 characters to 11 keeps 66 bits of the digest.
            return hash.substring(0, 11);
        } catch (NoSuchAlgorithmException e) {
            Log.e(TAG, "hash:NoSuchAlgorithm", e);
        }
        // Reached only when SHA-256 is unavailable; getSignatureHashes then skips this
        // certificate.
        return null;
    }

}
