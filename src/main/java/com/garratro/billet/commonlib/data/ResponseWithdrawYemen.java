/*
 * Withdrawal reply with read-only fields; nothing here sets them, so unfilled ones read as false
 * and null.
 */
package com.garratro.billet.commonlib.data;

import androidx.annotation.Keep;

/**
 * Reply to v2/accounts/withdrawal.
 */
@Keep
public class ResponseWithdrawYemen {
    private boolean success;
    private String error;

    public boolean isSuccess() {
        return success;
    }

    public String getError() {
        return error;
    }
}
