package emvcard;

/**
 * Adapter's result of an EMV card read (see emvparser.EmvCardParser, on the served
 * com.github.devnied.emvnfccard library): the fields that the app reads.
 */
public class CardData {

    private final String cardNumber;
    private final String expireDate;
    private final String cardholderName;
    private final String holderFirstName;
    private final String holderLastName;
    private final TrackData trackData;

    public CardData(String cardNumber, String expireDate, String cardholderName, String holderFirstName,
                    String holderLastName, TrackData trackData) {
        this.cardNumber = cardNumber;
        this.expireDate = expireDate;
        this.cardholderName = cardholderName;
        this.holderFirstName = holderFirstName;
        this.holderLastName = holderLastName;
        this.trackData = trackData;
    }

    public String getCardNumber() {
        return cardNumber;
    }

    /**
     * "MM/yy".
     */
    public String getExpireDate() {
        return expireDate;
    }

    public String getCardholderName() {
        return cardholderName;
    }

    public String getHolderFirstName() {
        return holderFirstName;
    }

    public String getHolderLastName() {
        return holderLastName;
    }

    public TrackData getTrackData() {
        return trackData;
    }

    public static class TrackData {

        private final String holderName;

        public TrackData(String holderName) {
            this.holderName = holderName;
        }

        public String getHolderName() {
            return holderName;
        }
    }
}
