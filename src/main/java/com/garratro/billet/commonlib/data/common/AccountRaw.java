package com.garratro.billet.commonlib.data.common;

import androidx.annotation.Keep;

/**
 * An account as the server sends and takes it (v2/accounts). status 1 means valid.
 */
@Keep
public class AccountRaw {
    public String id;
    public String name;
    public double balance;
    public String balanceCurrency;
    public Boolean current;
    public Integer status;
}
