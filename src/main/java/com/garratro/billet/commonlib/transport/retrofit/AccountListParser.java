/*
 * Turns a JSON array body into an ArrayList of AccountRaw for getAccounts, using a TypeToken for
 * the generic type. As an inner ResponseParser it binds to a client through client.super(), and an
 * empty or unparseable body gives an empty list.
 */
package com.garratro.billet.commonlib.transport.retrofit;

import com.google.gson.reflect.TypeToken;

import com.google.gson.stream.JsonReader;

import com.garratro.billet.commonlib.data.common.AccountRaw;

import java.util.ArrayList;
import java.util.List;

import com.google.gson.Gson;

class AccountListParser extends TransportApiClient.ResponseParser<List<AccountRaw>> {

    AccountListParser(TransportApiClient client) {
        client.super();
    }

    @Override
    protected List<AccountRaw> parse(JsonReader json, Gson gson) {
        return gson.fromJson(json, new TypeToken<ArrayList<AccountRaw>>() {
        }.getType());
    }

    @Override
    protected List<AccountRaw> createEmpty() {
        return new ArrayList<>();
    }
}
