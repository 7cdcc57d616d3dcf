/*
 * Builds a ticket payment, and only through createForDskArbitrary because the constructor is
 * private. That method fills the payment params with an arbitrary period type and a start date, a
 * ticket reference, and an idtag holding the card data and a numeric id. The return paths and the
 * numeric action type are final and set on every instance.
 */
package com.garratro.billet.commonlib.data;

import androidx.annotation.Keep;

import app.util.AppUtils;
import app.util.LocaleFormats;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

@Keep
public class RequestPay3ds {
    static class PayIdTag {
        String key, code, expiry;
        String description;

        public PayIdTag(String key, String code, String expiry, String description, long id) {
            this.key = key;
            this.code = code;
            this.expiry = expiry;
            this.description = description;
            // The numeric id is nested under idtagId inside the tag and stored as decimal text.
            this.idtagId = new PayIdTagId(id);
        }

        static class PayIdTagId {
            PayIdTagId(long id) {
                this.id = "" + id;
            }
            String id;
        }

        PayIdTagId idtagId;
    }

    static class TicketRef {
        TicketRef(long id) {
            this.ticketId = new TicketId(id);
        }

        static class TicketId {
            String id;
            TicketId(long id) {
                this.id = "" + id;
            }
        }

        TicketId ticketId;
    }

    final String url = AppUtils.getSuccessPath();
    final String failUrl = AppUtils.getFailPath();
    PayIdTag idtag;
    /**
     * The action type is a fixed int here, where the other requests use text action types.
     */
    final int actionType = 1;
    Map<String, String> paymentParams;
    TicketRef tickets;

    private RequestPay3ds() {
    }

    static public RequestPay3ds createForDskArbitrary(
            Date date,
            long ticketId,
            String cryptoPacket,
            String number,
            String expiry,
            String cardholder,
            long idtag
    ) {
        RequestPay3ds r = new RequestPay3ds();
        // The payment params are a plain string map, so its keys are free text and not checked.
        // ticketStartDate holds the given date formatted as ISO to the second.
        r.paymentParams = new HashMap<>();
        r.paymentParams.put("periodType", "ARBITRARY");
        r.paymentParams.put("ticketStartDate",
                LocaleFormats.formatIsoSeconds(date)
        );
        r.tickets = new TicketRef(ticketId);
        r.idtag = new PayIdTag(
                cryptoPacket,
                number,
                expiry,
                cardholder,
                idtag
        );

        return r;
    }
}
