/*
 * Holds the payment reply's description text, read through getDescription.
 */
package com.garratro.billet.commonlib.data.dtotrain;

import androidx.annotation.Keep;

/**
 * Reply to v3/authorizations/do.
 */
@Keep
public class PaymentResultMoja {
    public String description;

    public String getDescription() {
        return description;
    }
}
