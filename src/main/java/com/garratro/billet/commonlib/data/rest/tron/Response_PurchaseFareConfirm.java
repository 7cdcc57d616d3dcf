/*
 * Result of a fare purchase confirmation: a success flag, an event entry and the list of tickets
 * returned.
 */
package com.garratro.billet.commonlib.data.rest.tron;

import androidx.annotation.Keep;

import com.garratro.billet.commonlib.data.common.TicketRaw;
import com.garratro.billet.commonlib.data.dto.EventEntryRaw;

import java.util.List;

@Keep
public class Response_PurchaseFareConfirm {
    public boolean success;
    public EventEntryRaw event;
    public List<TicketRaw> tickets;

}
