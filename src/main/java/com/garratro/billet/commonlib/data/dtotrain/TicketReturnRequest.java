package com.garratro.billet.commonlib.data.dtotrain;

import androidx.annotation.Keep;

/**
 * Body of v2/tickets/{id}/return: apply false asks for the refund value only, true returns the
 * ticket.
 */
@Keep
public class TicketReturnRequest {
    public boolean apply;
}
