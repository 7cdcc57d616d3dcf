/*
 * Request body for a 3-D Secure check on a ticket purchase. It holds a fixed action type, the
 * locked tickets, success and failure URLs from AppUtils, and an id tag whose key the constructor
 * sets to "0".
 */
package com.garratro.billet.commonlib.data;

import androidx.annotation.Keep;

import app.util.AppUtils;

import com.garratro.billet.commonlib.data.dtotrain.LockedTicket;

import java.util.List;

@Keep
@SuppressWarnings({"WeakerAccess", "CanBeFinal", "unused"})
public class Check3dsRequestENR {

    static @Keep
    class IdTag {
        String key;
    }

    String actionType = "TICKET_PURCHASE";

    List<LockedTicket> tickets;
    String url = AppUtils.getSuccessPath();
    String failUrl = AppUtils.getFailPath();
    IdTag idtag = new IdTag();

    public Check3dsRequestENR(List<LockedTicket> tickets) {
        idtag.key = "0";
        this.tickets = tickets;
    }
}
