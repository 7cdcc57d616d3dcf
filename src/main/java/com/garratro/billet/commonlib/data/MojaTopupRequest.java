/*
 * Builds a top-up request with a fixed action type, success and fail paths read from AppUtils when
 * the object is made, an event with the amount, currency and a timestamp, an idtag wrapper holding
 * a key and numeric id, and an empty paymentParams object. The constructor creates all three
 * nested parts, so none of them is null after construction.
 */
package com.garratro.billet.commonlib.data;

import androidx.annotation.Keep;

import app.util.AppUtils;
import app.util.LocaleFormats;

import java.util.Date;

@Keep
public class MojaTopupRequest {
    public String actionType = "TOPUP_BY_THREEDS";
    public String failUrl = AppUtils.getFailPath();
    public String url = AppUtils.getSuccessPath();


    public Event event;

    public TagKey idtag;

    // {"paymentParams": {}}
    public PaymentParams paymentParams;

    /**
     * The int amount is stored as decimal text, so 1500 becomes "1500". TagKey does the same with
     * the long idTag.
     */
    public MojaTopupRequest(long idTag, int amount, String amountCurrency, String idTagKey) {
        this.paymentParams = new PaymentParams();
        this.event = new Event(amount, amountCurrency);
        this.idtag = new TagKey(idTag, idTagKey);
    }

    @Keep
    public static class PaymentParams {
        /**
         * This field is always null. The class only exists so that paymentParams is an object with
         * no values set.
         */
        public String empty = null;
    }

    @Keep
    public static class Event {
        public String amount;
        public int actionType = 40;
        public String action = "DEBIT";
        public String terminalDate;
        public String amountCurrency;

        private Event(int amount, String amountCurrency) {
            this.amount = "" + amount;
            // The timestamp is taken when the object is built, not when it is sent.
            this.terminalDate = LocaleFormats.formatIsoMillisZone(new Date());
            this.amountCurrency = amountCurrency;
        }
    }

    @Keep
    public static class TagKey {
        public String key;
        public TagId idtag;

        public TagKey(long id, String key) {
            this.key = key;
            this.idtag = new TagId();
            idtag.id = "" + id;
        }
    }

    @Keep
    public static class TagId {
        public String id;
    }

}
