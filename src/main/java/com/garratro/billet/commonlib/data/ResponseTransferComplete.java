package com.garratro.billet.commonlib.data;

import androidx.annotation.Keep;

/**
 * Reply to v2/accounts/transfer/complete: responseCode 0 is success.
 */
@Keep
public class ResponseTransferComplete {
    public int responseCode;
    public int errorCode;
}
