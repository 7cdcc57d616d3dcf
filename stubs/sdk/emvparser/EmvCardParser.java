package emvparser;

import com.github.devnied.emvnfccard.model.EmvCard;
import com.github.devnied.emvnfccard.model.EmvTrack1;
import com.github.devnied.emvnfccard.parser.EmvTemplate;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Locale;

import emvcard.CardData;
import emvreader.EmvCardReader;

/**
 * Adapter of the EMV card parser that the app calls onto the served EMV library
 * (com.github.devnied.emvnfccard): reads the card through its EmvTemplate and gives the result in
 * the form the app reads (expiry as "MM/yy", the track's holder name).
 */
public class EmvCardParser {

    private final EmvCardReader reader;
    private final boolean contactLess;

    public EmvCardParser(EmvCardReader reader, boolean contactLess) {
        this.reader = reader;
        this.contactLess = contactLess;
    }

    public CardData readCard() throws IOException {
        EmvTemplate template = EmvTemplate.Builder()
                .setProvider(reader)
                .setConfig(EmvTemplate.Config().setContactLess(contactLess).setReadTransactions(false).setReadAt(false).setReadCplc(false))
                .build();
        EmvCard card;
        try {
            card = template.readEmvCard();
        } catch (IOException e) {
            throw reader.getFailure() != null ? reader.getFailure() : e;
        }
        if (reader.getFailure() != null) {
            throw reader.getFailure();
        }
        String expiry = card.getExpireDate() == null ? "" : new SimpleDateFormat("MM/yy", Locale.US).format(card.getExpireDate());
        EmvTrack1 track1 = card.getTrack1();
        String trackName = track1 == null ? null : join(track1.getHolderFirstname(), track1.getHolderLastname());
        return new CardData(card.getCardNumber(), expiry, null, card.getHolderFirstname(), card.getHolderLastname(),
                new CardData.TrackData(trackName));
    }

    private static String join(String first, String last) {
        if (first == null || first.isEmpty()) return last;
        if (last == null || last.isEmpty()) return first;
        return first + " " + last;
    }
}
