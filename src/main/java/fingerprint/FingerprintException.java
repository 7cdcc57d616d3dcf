package fingerprint;

/**
 * The fingerprint key or cipher could not be made ready.
 */
public class FingerprintException extends Exception {
    public FingerprintException(String message, Throwable cause) {
        super(message, cause);
    }
}
