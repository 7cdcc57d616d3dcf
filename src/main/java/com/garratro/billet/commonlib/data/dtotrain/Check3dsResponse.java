package com.garratro.billet.commonlib.data.dtotrain;

import androidx.annotation.Keep;

import java.util.Map;

/**
 * Reply to a 3-D Secure ticket payment check, read by TransportApiClient's own deserializer:
 * paymentParams holds keys and values already URL-encoded, and isParsed tells whether url,
 * ordernumber and paymentParams all came.
 */
@Keep
public class Check3dsResponse {
    public String url;
    public String ordernumber;
    public Map<String, String> paymentParams;
    public boolean isParsed;

    /**
     * The parameters as a form body, key=value pairs joined by '&'.
     */
    public String getParamsUrlEncoded() {
        StringBuilder sb = new StringBuilder();
        if (paymentParams != null) {
            for (Map.Entry<String, String> e : paymentParams.entrySet()) {
                if (sb.length() > 0) sb.append('&');
                sb.append(e.getKey()).append('=').append(e.getValue());
            }
        }
        return sb.toString();
    }
}
