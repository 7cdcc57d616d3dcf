/*
 * Builds a card check with the fixed action type THREEDS_CHECK and the return paths. Its idtag
 * holds the cryptogram key, card number, holder and an expiry date assembled from year and month.
 * Its payment params hold a client info JSON string whose language comes from the saved locale
 * preference. All parts are created in the constructor.
 */
package com.garratro.billet.commonlib.data;

import androidx.annotation.Keep;

import app.core.SecurePrefs;
import app.util.AppUtils;

/**
 * "url": "{success-url}://",
 "failUrl": "{fail-url}://",
 "idtag": {
 "key": "{card-cryptogram-packet}",
 "code": "{card-number}",
 "expiry": "{card-expiry-date}",
 "description": "{card-holder}"
 },
 "actionType": "THREEDS_CHECK",
 "paymentParams": {
 "clientInfo": "{biin-data}"
 }
 */
@Keep
public class RequestCheck3Ds {
    @Keep
    static class IdTag {
        String key;
        String code;
        String expiry;
        String description;
        IdTag(String key, String number, String year, String month, String cardholder) {
            this.key = key;
            this.code = number;
            // The expiry is year-month with a fixed day of 03, so "2027" and "09" give
            // "2027-09-03". No padding is added, so month "9" gives "2027-9-03".
            this.expiry = year + "-" + month + "-03";
            this.description = cardholder;
        }
    }

    @Keep
    static class PaymentParams {
        String clientInfo;
        /**
         * "clientInfo": "{\"userAgent\":\"Mozilla/5.0 (Linux; Android 4.0.4; Galaxy Nexus Build/IMM76B) AppleWebKit/535.19 (KHTML, like Gecko) Chrome/18.0.1025.133 Mobile Safari/535.19\", \"browserLanguage\":\"en\"}"
         */

        PaymentParams() {
            // The user agent text is fixed and only browserLanguage varies. It is read from the
            // preference at construction, and a null preference is written as the text "null" by
            // %s.
            this.clientInfo = String.format("{\"userAgent\":\"Mozilla/5.0 (Linux; Android 4.0.4; Galaxy Nexus Build/IMM76B) AppleWebKit/535.19 (KHTML, like Gecko) Chrome/18.0.1025.133 Mobile Safari/535.19\", \"browserLanguage\":\"%s\"}", SecurePrefs.getStringPref("locale"));
        }
    }

    String url = AppUtils.getSuccessPath();
    String failUrl = AppUtils.getFailPath();
    String actionType;
    IdTag idtag;
    PaymentParams paymentParams;

    public RequestCheck3Ds(String cryptoPacket, String number, String year, String month, String cardholder) {
        this.idtag = new IdTag(cryptoPacket, number, year, month, cardholder);
        this.actionType = "THREEDS_CHECK";
        this.paymentParams = new PaymentParams();
    }

}
