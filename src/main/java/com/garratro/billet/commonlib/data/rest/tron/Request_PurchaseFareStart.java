/*
 * Request body that starts a ticket purchase for one fare on an identifier range. The constructor
 * fills every field and fixes actionType to TICKET_PURCHASE, while url and failUrl come from
 * AppUtils at creation.
 */
package com.garratro.billet.commonlib.data.rest.tron;

import androidx.annotation.Keep;

import app.util.AppUtils;
import app.util.LocaleFormats;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

@Keep
public class Request_PurchaseFareStart {

    String url = AppUtils.getSuccessPath();
    String failUrl = AppUtils.getFailPath();
    List<Fare> tickets;
    String actionType;
    IdTag idtag;

    public Request_PurchaseFareStart(long rangeId, long fareId) {
        idtag = new IdTag(rangeId);
        tickets = new ArrayList<>();
        tickets.add(new Fare(fareId));
        actionType = "TICKET_PURCHASE";
    }

    @Keep
    static class Fare {
        FareId fare;

        Fare(long fareId) {
            fare = new FareId(fareId);
        }

        @Keep
        static class FareId {
            String id;

            public FareId(long id) {
                this.id = "" + id;
            }
        }
    }

    @Keep
    static class IdTag {
        String id; // rangeId
        String expiry;

        IdTagId idtag;

        /**
         * Both id and the nested idtag id hold rangeId as a decimal string. expiry is the current
         * time, formatted with milliseconds and zone, taken when the tag is built.
         */
        public IdTag(long rangeId) {
            this.id = "" + rangeId;
            this.expiry = LocaleFormats.formatIsoMillisZone(new Date());

            this.idtag = new IdTagId(rangeId);
        }

        @Keep
        static class IdTagId {
            String id;

            public IdTagId(long id) {
                this.id = "" + id;
            }
        }

    }
}
