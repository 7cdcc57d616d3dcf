/*
 * Holds a top-up reply: the event entry, the tag data, and a paymentParams object whose only field
 * is never set here.
 */
package com.garratro.billet.commonlib.data;

import androidx.annotation.Keep;

import com.garratro.billet.commonlib.data.common.TagRaw;
import com.garratro.billet.commonlib.data.dto.EventEntryRaw;

@Keep
public class MojaTopupResponse {
    public EventEntryRaw event;

    public TagRaw idtag;

    // {"paymentParams": {}}
    public PaymentParams paymentParams;

    @Keep
    public static class PaymentParams {
        public String empty = null;
    }

}
