/*
 * Builds the body for adding a virtual card: a name, a fixed type, and the linked account and fare
 * ids as decimal text. It also holds a payment account whose id and currency come from an Account
 * object. payAccount must not be null, or the getId call throws.
 */
package com.garratro.billet.commonlib.data;

import androidx.annotation.Keep;

import com.garratro.billet.commonlib.data.dto.Account;

/**
 *
 * Тело:
 * {"name":"friend",
 * "account":{"id":"VAED"},
 * "fare":{"id":"VIBV"},
 * "type":"virtual_card",
 * "paymentAccount":{"id":"BEXW","balanceCurrency":643}}
 */
@Keep
public class RequestAddVirtualCard {
    @Keep
    static class PaymentAccount {
        String id;
        String balanceCurrency;
    }

    @Keep
    static class VirtualFare {
        String id;
    }

    @Keep
    static class LinkAccount {
        String id;
    }

    String name;
    String type;
    LinkAccount account;
    VirtualFare fare;
    PaymentAccount paymentAccount;

    public RequestAddVirtualCard(String name, long fareId, long accountId, Account payAccount) {
        this.name = name;
        type = "virtual_card";
        account = new LinkAccount();
        account.id = "" + accountId;
        fare = new VirtualFare();
        fare.id = "" + fareId;
        paymentAccount = new PaymentAccount();
        paymentAccount.id = "" + payAccount.getId();
        // The currency is copied exactly as getCurrency returns it, with no conversion here.
        paymentAccount.balanceCurrency = payAccount.getCurrency();
    }
}
