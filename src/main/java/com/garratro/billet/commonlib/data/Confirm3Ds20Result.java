package com.garratro.billet.commonlib.data;

import androidx.annotation.Keep;

import java.util.Map;

/**
 * Reply to the second 3-D Secure confirmation.
 */
@Keep
public class Confirm3Ds20Result {
    public String url;
    public Map<String, String> paymentParams;
}
