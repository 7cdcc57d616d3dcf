/*
 * Builds a request with alias "qr" and amount "0". It is either tied to the given NFC tag through
 * idtag, or, with no tag, it carries type "USERNAME". Each instance gets a fresh random order
 * number and the current time as terminal date.
 */
package com.garratro.billet.commonlib.data.common;

import androidx.annotation.Keep;

import app.util.LocaleFormats;

import com.garratro.billet.commonlib.data.dto.NfcTag;

import java.util.Date;
import java.util.UUID;

@Keep
public class QrRequest {

    public String type; // "USERNAME"
    public IdTag idtag;
    public String alias = "qr";
    public String extOrderNumber;
    public String amount = "0";
    public String terminalDate;

    @Keep
    static class IdTag {
        public String id;
        public IdTag(final NfcTag tag) {
            // Concatenating with "" turns the numeric id into its decimal text.
            id = "" + tag.getId();
        }
    }

    public QrRequest(final NfcTag nfcTag) {
        // Exactly one of type and idtag is non-null.
        this.type = (nfcTag == null)? "USERNAME": null;
        this.idtag = (nfcTag != null)? new IdTag(nfcTag): null;
        this.extOrderNumber = UUID.randomUUID().toString();
        this.terminalDate = LocaleFormats.formatIsoMillisZone(new Date());
    }
}
