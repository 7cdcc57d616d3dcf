/*
 * Builds a QR payment from an amount, a bill name, an account number and coordinates. The account
 * number becomes the terminal id, the bill name becomes the idtag key, and the terminal date is
 * stamped when the object is built.
 */
package com.garratro.billet.commonlib.data;

import androidx.annotation.Keep;

import app.util.LocaleFormats;

import com.garratro.billet.commonlib.data.dto.LatLonRaw;

import java.util.Date;

@Keep
public class RequestQrPayMpesa {
    String amount;
    String terminalId;
    IdTagKey idtag;
    String terminalDate;
    LatLonRaw latlon;

    @Keep
    static class IdTagKey {
        String key;
    }

    public RequestQrPayMpesa(long amount, String billName, String accountNumber, double lat, double lon) {
        this.amount = "" + amount;
        this.terminalId = accountNumber;
        this.idtag = new IdTagKey();
        this.idtag.key = billName;
        this.terminalDate = LocaleFormats.formatIsoMillisZone(new Date());
        // The coordinates are narrowed from double to float, which keeps only about seven
        // significant digits.
        this.latlon = new LatLonRaw((float) lat, (float) lon);
    }
}
