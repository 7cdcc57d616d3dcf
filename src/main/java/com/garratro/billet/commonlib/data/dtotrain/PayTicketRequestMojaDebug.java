package com.garratro.billet.commonlib.data.dtotrain;

import androidx.annotation.Keep;

import java.util.ArrayList;
import java.util.List;

/**
 * Body of api/v2/tickets/buy_ticket_ext: buys the locked tickets by their ids.
 */
@Keep
public class PayTicketRequestMojaDebug {
    public List<String> ticketIds;

    public PayTicketRequestMojaDebug(List<LockedTicketResultMoja> locked) {
        ticketIds = new ArrayList<>();
        for (LockedTicketResultMoja ticket : locked) {
            ticketIds.add(ticket.id);
        }
    }
}
