package com.garratro.billet.commonlib.data;

import androidx.annotation.Keep;

/**
 * Reply to v2/saptco/balance: a card's balance in minor units, as text.
 */
@Keep
public class ResponseTagBalance {
    public String currency;
    public String balance;
}
