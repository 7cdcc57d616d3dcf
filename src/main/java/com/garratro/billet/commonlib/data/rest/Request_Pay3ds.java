/*
 * Builds the body of a payment request for one fare with an arbitrary start date. The only way to
 * get an instance is createForDskArbitrary, which fills a parameter map, a one-item ticket list
 * and an identifier tag. The url and failUrl fields are read from AppUtils each time an instance
 * is created.
 */
package com.garratro.billet.commonlib.data.rest;

import androidx.annotation.Keep;

import app.util.AppUtils;
import app.util.LocaleFormats;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@Keep
public class Request_Pay3ds {

    /**
     * Private, so instances come only from the factory method; actionType is always 1.
     */
    private Request_Pay3ds() {
        actionType = 1;
    }

    Map<String, String> paymentParams;
    List<Tickets> tickets;
    Idtag idtag;

    final String url = AppUtils.getSuccessPath();
    final String failUrl = AppUtils.getFailPath();
    final int actionType;


    /**
     * The period type is fixed to ARBITRARY and the start date is formatted to second precision.
     * fareId and dskTicketRangeId become decimal strings, so 42 becomes "42".
     */
    public static Request_Pay3ds createForDskArbitrary(Date date, long fareId, String name,
                                                       String email, String phone, String key, long dskTicketRangeId) {
        Request_Pay3ds sent = new Request_Pay3ds();
        sent.paymentParams = new HashMap<>();
        sent.paymentParams.put("periodType", "ARBITRARY");
        sent.paymentParams.put("ticketStartDate", LocaleFormats.formatIsoSeconds(date));
        sent.tickets = new ArrayList<>();
        sent.tickets.add(new Tickets(fareId));
        sent.idtag = new Idtag(name, email, phone, key, dskTicketRangeId);
        return sent;
    }

    @Keep
    static class Tickets {
        Fare fare;

        Tickets(long fareId) {
            fare = new Fare(fareId);
        }

        @Keep
        static class Fare {
            String id;

            Fare(long fareId) {
                id = "" + fareId;
            }

        }
    }

    @Keep
    static class Idtag {
        String code;
        String description;
        String expiry;
        String key;
        Idtag2 idtag;

        /**
         * Copies name into code, email into description and phone into expiry, and wraps the range
         * id in a nested tag.
         */
        public Idtag(String name, String email, String phone, String key, long dskTicketRangeId) {
            this.code = name;
            this.description = email;
            this.expiry = phone;
            this.key = key;
            idtag = new Idtag2(dskTicketRangeId);
        }

        @Keep
        static class Idtag2 {
            String id;

            Idtag2(long dskTicketRangeId) {
                id = "" + dskTicketRangeId;
            }

        }
    }


}
