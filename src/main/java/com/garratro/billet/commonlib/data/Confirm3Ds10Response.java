package com.garratro.billet.commonlib.data;

import androidx.annotation.Keep;

import com.garratro.billet.commonlib.data.common.TagRaw;

/**
 * Reply to the first 3-D Secure confirmation: where to post the second step, and the card added.
 */
@Keep
public class Confirm3Ds10Response {
    public String url;
    public String ordernumber;
    public ResponseTopupVictoria.PaymentParams paymentParams;
    public TagRaw idtag;
}
