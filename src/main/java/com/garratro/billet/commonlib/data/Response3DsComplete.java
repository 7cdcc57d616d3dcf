/*
 * Completion reply that reuses the registration reply's data shape: type and attributes.
 */
package com.garratro.billet.commonlib.data;

import androidx.annotation.Keep;

/**
 * Reply to v3/payments/complete.
 */
@Keep
public class Response3DsComplete {
    public Response3DsRegister.Data data;
}
