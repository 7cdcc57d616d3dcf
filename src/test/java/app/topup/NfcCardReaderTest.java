/*
 * Reads a card through NfcCardReader.readTransportCard, with IsoDep replaced by a shadow that
 * answers from a static id. A command that begins with the 12-byte select prefix is accepted only
 * when id is set. A read command gets a 23-byte reply with the id copied in from index 1. The test
 * checks that an 8-byte id becomes the alias and that a refused select yields null.
 */
package app.topup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.nfc.Tag;
import android.nfc.tech.IsoDep;
import android.os.Bundle;

import com.garratro.billet.commonlib.App;
import com.garratro.billet.commonlib.data.dto.NfcTag;

import java.util.Arrays;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowIsoDep;

/**
 * A transport card held to the phone: the reader selects the card application and reads the
 * card's id, which becomes the new card's alias. The card answers from the test's data.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = NfcCardReaderTest.TransportCard.class)
public class NfcCardReaderTest {

    /** The card in the field: answers the reader's commands from its id (null: no such application). */
    @Implements(IsoDep.class)
    public static class TransportCard extends ShadowIsoDep {
        /**
         * Static, so the test sets it before each read. Null makes the select answer the refusal
         * bytes.
         */
        static byte[] id;

        @Implementation
        @Override
        protected byte[] transceive(byte[] command) {
            byte[] select = {0x00, (byte) 0xA4, 0x04, 0x0C, 0x07, (byte) 0xD2, 0x76, 0x00, 0x00, (byte) 0x85, 0x01, 0x01};
            // The command must be longer than the prefix and match all 12 of its bytes. Anything
            // else falls through to the later checks.
            if (command.length > select.length && Arrays.equals(Arrays.copyOf(command, select.length), select)) {
                return id == null ? new byte[]{0x6A, (byte) 0x82} : new byte[]{(byte) 0x90, 0x00};
            }
            if (command[0] == (byte) 0x90 && command[1] == (byte) 0xAD) {
                // With the 8-byte id below, reply[1..8] holds the id, reply[21] is set and the
                // other bytes stay zero.
                byte[] reply = new byte[23];
                System.arraycopy(id, 0, reply, 1, id.length);
                reply[21] = (byte) 0x91;
                return reply;
            }
            return new byte[]{0x6D, 0x00};
        }
    }

    @After
    public void close() {
        App.getBoxStore().close();
        App.getBoxStore().deleteAllFiles();
    }

    @Test
    public void readsTransportCardIdAndRefusesOtherCards() throws Exception {
        // A mock tag with one technology entry, 3, and an empty extras Bundle for it, so the
        // reader can open IsoDep on it.
        Tag tag = Tag.createMockTag(new byte[]{4, 3, 2, 1}, new int[]{3 /* ISO-DEP */}, new Bundle[]{new Bundle()}, 0L);

        TransportCard.id = new byte[]{0x12, 0x34, 0x56, 0x78, (byte) 0x9A, (byte) 0xBC, (byte) 0xDE, (byte) 0xF0};
        NfcTag card = NfcCardReader.readTransportCard(tag);
        // The alias is the id's 8 bytes as 16 uppercase hex digits: 0x12 0x34 … 0xF0 gives
        // "123456789ABCDEF0".
        assertEquals("123456789ABCDEF0", card.getAlias());
        assertEquals(NfcTag.TAG_TYPE_TRANSPORT_CARD, card.getType());

        TransportCard.id = null;
        assertNull(NfcCardReader.readTransportCard(tag));
    }
}
