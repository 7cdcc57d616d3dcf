package com.garratro.billet.commonlib.data.dtotrain;

import androidx.annotation.Keep;

/**
 * One ticket locked through api/v2/tickets/lock_ticket.
 */
@Keep
public class LockedTicketResultMoja {
    public String id;
}
