package emvreader;

import android.nfc.tech.IsoDep;

import com.github.devnied.emvnfccard.exception.CommunicationException;
import com.github.devnied.emvnfccard.parser.IProvider;

import java.io.IOException;

/**
 * Adapter of the EMV card reader that the app calls onto the served EMV library
 * (com.github.devnied.emvnfccard): hands the library's commands to the card through IsoDep. The
 * last I/O failure is kept, so that the parser can hand the caller the card's own exception (a
 * removed card is a TagLostException).
 */
public class EmvCardReader implements IProvider {

    private IsoDep isoDep;
    private IOException failure;

    public void setIsoDep(IsoDep isoDep) {
        this.isoDep = isoDep;
    }

    @Override
    public byte[] transceive(byte[] command) throws CommunicationException {
        try {
            return isoDep.transceive(command);
        } catch (IOException e) {
            failure = e;
            throw new CommunicationException(e.getMessage());
        }
    }

    @Override
    public byte[] getAt() {
        byte[] at = isoDep.getHistoricalBytes();
        return at != null ? at : isoDep.getHiLayerResponse();
    }

    public IOException getFailure() {
        return failure;
    }
}
