package com.garratro.billet.commonlib.data.dtotrain;

import androidx.annotation.Keep;

import java.util.List;

/**
 * Reply to a tickets confirmation: the tickets bought.
 */
@Keep
public class TicketsConfirmResponse {
    public boolean success;
    public List<TrainTicket> tickets;
}
