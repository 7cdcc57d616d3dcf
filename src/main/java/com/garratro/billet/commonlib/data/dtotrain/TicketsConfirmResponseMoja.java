package com.garratro.billet.commonlib.data.dtotrain;

import androidx.annotation.Keep;

/**
 * One ticket bought through api/v2/tickets/buy_ticket_ext.
 */
@Keep
public class TicketsConfirmResponseMoja {
    public String id;
    public String status;
}
