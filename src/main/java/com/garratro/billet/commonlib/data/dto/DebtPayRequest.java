package com.garratro.billet.commonlib.data.dto;

import androidx.annotation.Keep;

/**
 * Body of v2/acl/reauth: pays the debt with the given id.
 */
@Keep
public class DebtPayRequest {
    public String id;

    public DebtPayRequest(String id) {
        this.id = id;
    }
}
