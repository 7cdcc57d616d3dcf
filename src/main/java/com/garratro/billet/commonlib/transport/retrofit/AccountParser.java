package com.garratro.billet.commonlib.transport.retrofit;

import ca.JsonReader;

import com.garratro.billet.commonlib.data.common.AccountRaw;

import u9.Gson;

/**
 * An empty or unparseable body yields a blank AccountRaw rather than an error for the caller.
 */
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
