/*
 * Carries the refund value of a returned ticket as a string.
 */
package com.garratro.billet.commonlib.data.dtotrain;

import androidx.annotation.Keep;

@Keep
public class TicketReturnResponse {

    public String refundValue;

    public TicketReturnResponse() {
    }
}
