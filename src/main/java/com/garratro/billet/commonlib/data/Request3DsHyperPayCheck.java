/*
 * Builds a top-up check with a fixed action type, the return paths, the amount as text and the
 * payment method. It then picks one owner: an idtag wrapper when idtag is positive, otherwise an
 * account. Exactly one of those two fields is set and the other stays null.
 */
package com.garratro.billet.commonlib.data;

import androidx.annotation.Keep;

import app.util.AppUtils;

@Keep
public class Request3DsHyperPayCheck {
    String url = AppUtils.getSuccessPath();
    String failUrl = AppUtils.getFailPath();

    String actionType = "TOPUP_BY_THREEDS";

    Event event;

    PaymentParams paymentParams;

    // either this
    Idtag idtag;

    // or this
    Account account;

    public Request3DsHyperPayCheck(
            String paymentMethod,
            long amount,
            long accountId,
            long idtag
    ) {
        this.event = new Event();
        this.event.amount = ""  + amount;
        this.paymentParams = new PaymentParams();
        this.paymentParams.paymentMethod = paymentMethod;
        // An idtag of zero or below takes the account branch. For example, idtag 0 with accountId
        // 77 gives account id "77" and a null idtag.
        if (idtag > 0) {
            this.idtag = new Idtag(idtag);
        } else {
            this.account = new Account(accountId);
        }
    }

    @Keep
    static class IdtagId {
        String id;

        IdtagId(long id) {
            this.id = "" + id;
        }
    }

    @Keep
    static class Idtag {
        /**
         * The key is fixed text rather than taken from the caller.
         */
        String key = "0";
        IdtagId idtag;
        Idtag(long id) {
            this.idtag = new IdtagId(id);
        }
    }

    @Keep
    static class Event {
        String amount;
    }

    @Keep
    static class PaymentParams {
        String paymentMethod;
    }

    @Keep
    static class Account {
        String id;

        Account(long id) {
            this.id = "" + id;
        }
    }
}
