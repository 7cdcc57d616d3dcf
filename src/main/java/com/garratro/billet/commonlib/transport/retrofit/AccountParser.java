/*
 * Decodes one AccountRaw from the body that getAccountDetails fetches. It is bound to a client
 * through client.super() and yields a new AccountRaw when the body is empty or fails to parse.
 */
package com.garratro.billet.commonlib.transport.retrofit;

import com.google.gson.stream.JsonReader;

import com.garratro.billet.commonlib.data.common.AccountRaw;

import com.google.gson.Gson;

class AccountParser extends TransportApiClient.ResponseParser<AccountRaw> {

    AccountParser(TransportApiClient client) {
        client.super();
    }

    @Override
    protected AccountRaw parse(JsonReader json, Gson gson) {
        return gson.fromJson(json, AccountRaw.class);
    }

    @Override
    protected AccountRaw createEmpty() {
        return new AccountRaw();
    }
}
