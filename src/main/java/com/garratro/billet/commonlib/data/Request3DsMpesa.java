/*
 * Builds a top-up body with a fixed action type, success and fail paths read at construction, the
 * amount as decimal text, and an idtag that pairs the caller's key with the numeric target id as
 * text. It carries no payment parameters and has no account branch.
 */
package com.garratro.billet.commonlib.data;

import androidx.annotation.Keep;

import app.util.AppUtils;

@Keep
public class Request3DsMpesa {
    String url = AppUtils.getSuccessPath();
    String failUrl = AppUtils.getFailPath();

    String actionType = "TOPUP_BY_THREEDS";

    Event event;

    Idtag idtag;

    public Request3DsMpesa(
            long amount,
            String idtagKey,
            long targetId
    ) {
        this.event = new Event();
        this.event.amount = ""  + amount;
        this.idtag = new Idtag(idtagKey, targetId);
    }

    @Keep
    static class Event {
        String amount;
    }

    @Keep
    static class Idtag {
        String key;
        IdtagId idtag;

        Idtag(String key, long id) {
            this.key = key;
            this.idtag = new IdtagId(id);
        }
    }

    @Keep
    static class IdtagId {
        String id;

        IdtagId(long id) {
            this.id = "" + id;
        }
    }
}
