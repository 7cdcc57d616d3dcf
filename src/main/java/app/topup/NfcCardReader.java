/*
 * Reads a tapped NFC tag over IsoDep and turns it into an NfcTag, either as a transport card
 * through two raw commands or as a bank card through the EMV reader and parser. Both paths return
 * null when the card is not recognised or an IOException occurs. Both rethrow TagLostException so
 * the caller can tell a removed tag from an unknown card. Both close the connection in a finally
 * block.
 */
package app.topup;

import android.nfc.Tag;
import android.nfc.TagLostException;
import android.nfc.tech.IsoDep;
import android.text.TextUtils;

import app.util.AppUtils;

import com.garratro.billet.commonlib.data.dto.AuditEvent;
import com.garratro.billet.commonlib.data.dto.NfcTag;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import emvcard.CardData;

import emvparser.EmvCardParser;

import emvreader.EmvCardReader;

public final class NfcCardReader {

    /**
     * Returns null when the tag has no IsoDep, the select reply is not the expected status, or the
     * second reply is too short; the connection is closed on every exit.
     */
    public static NfcTag readTransportCard(Tag t) throws TagLostException {

        // ISO 7816 SELECT of the card application by its AID
        byte[] cmdAnfo = new byte[]{
                0x00, (byte) 0xA4, 0x04, 0x0C, 0x07, (byte) 0xD2, 0x76, 0x00, 0x00, (byte) 0x85, 0x01, 0x01, 0x00
        };

        // wrapped native read command; bytes 1..8 of the reply form the card id
        byte[] cmdPan = new byte[]{
                (byte) 0x90, (byte) 0xAD, 0x00, 0x00, 0x07, 0x02, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00
        };

        IsoDep dep = null;
        try {
            dep = IsoDep.get(t);

            if (dep == null) return null;

            // Each transceive below may wait up to 1000 ms before failing with an IOException.
            dep.setTimeout(1000);
            dep.connect();

            byte[] anfo = dep.transceive(cmdAnfo);

            // Only a reply of exactly the two bytes 0x90 0x00 counts as success, so a reply that
            // carries data is treated as a different card.
            if (anfo == null || anfo.length != 2 || anfo[0] != (byte) 0x90 || anfo[1] != (byte) 0x00) {
                return null;
            }

            byte[] pan = dep.transceive(cmdPan);

            // A reply must be longer than 20 bytes to be accepted, although only bytes 1 to 8 are
            // read from it.
            if (pan == null || pan.length <= 20) {
                return null;
            }

            // The end index is exclusive, so this takes the eight bytes at indices 1 through 8.
            byte[] v = Arrays.copyOfRange(pan, 1, 9);
            NfcTag tag = new NfcTag();
            tag.setAlias(AppUtils.toHexString(v));
            tag.setType("transport_card");
            return tag;

        } catch (TagLostException e) {
            throw e;
        } catch (IOException e) {
            AppUtils.logError(e);
        } finally {
            closeQuietly(dep);
        }
        return null;
    }

    /**
     * Failure to get IsoDep is logged to both the audit log and the app log, and the method
     * returns null before any connection is opened.
     */
    public static NfcTag readBankCard(Tag t) throws TagLostException {
        IsoDep dep = null;
        try {
            dep = IsoDep.get(t);

        } catch (Exception e) {
            AuditEvent.logException(e);
            AppUtils.logError(e);
            return null;
        }
        if (dep == null) return null;
        try {
            dep.connect();

            EmvCardReader reader = new EmvCardReader();

            reader.setIsoDep(dep);
            EmvCardParser parser = new EmvCardParser(reader, true);
            CardData card = parser.readCard();
            // A card whose parsed number is empty is not treated as a bank card.
            if (TextUtils.isEmpty(card.getCardNumber())) {
                return null;
            }

            NfcTag tag = new NfcTag();
            tag.setBankCardType();

            tag.setAlias(card.getCardNumber());
            // An expiry such as "08/27" splits into "08" and "27", giving the code "202708", which
            // is year first and then month.
            String[] exp = card.getExpireDate().split("/");
            tag.setCode("20" + exp[1] + exp[0]);

            // The full cardholder name is preferred, with the track data name as a fallback; first
            // and last names are added only when both are present. The list is joined with single
            // spaces, and an empty list gives "".
            List<String> namesArray = new ArrayList<>();
            if (!TextUtils.isEmpty(card.getCardholderName())) {
                namesArray.add(card.getCardholderName());
            } else if (!TextUtils.isEmpty(card.getTrackData().getHolderName())) {
                namesArray.add(card.getTrackData().getHolderName());
            }
            if (!TextUtils.isEmpty(card.getHolderFirstName()) && !TextUtils.isEmpty(card.getHolderLastName())) {
                namesArray.add(card.getHolderFirstName());
                namesArray.add(card.getHolderLastName());
            }

            tag.cardHolder = namesArray.stream().collect(Collectors.joining(" "));
            return tag;
        } catch (TagLostException e) {
            AppUtils.logError(e);
            throw e;
        } catch (IOException e) {
            AppUtils.logError(e);
            AppUtils.logDebug(e.getMessage());
        } finally {
            AppUtils.closeQuietly(dep);
        }
        return null;
    }

    /**
     * Closes only a connected IsoDep and swallows any Throwable, recording it in the audit log, so
     * closing never hides the method's own result.
     */
    private static void closeQuietly(IsoDep dep) {
        try {
            if (dep != null && dep.isConnected()) {
                dep.close();
            }
        } catch (Throwable e) {
            AuditEvent.logException(e);
        }
    }

}
