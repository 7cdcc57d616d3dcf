package nfc;

/**
 * A payment event of the HCE service as the user sees it, posted on the EventBus by
 * HceStateReceiver: the message to show and whether the payment passed (true), failed (false)
 * or is still going on (null).
 */
public class NfcResult {

    public final int message;

    public final Boolean success;

    public NfcResult(int message, Boolean success) {
        this.message = message;
        this.success = success;
    }
}
