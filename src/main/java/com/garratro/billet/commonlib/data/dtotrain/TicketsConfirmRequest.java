package com.garratro.billet.commonlib.data.dtotrain;

import androidx.annotation.Keep;

/**
 * Body of v2/payments/3ds/confirm for tickets.
 */
@Keep
public class TicketsConfirmRequest {
    public String ordernumber;

    public TicketsConfirmRequest(String ordernumber) {
        this.ordernumber = ordernumber;
    }
}
