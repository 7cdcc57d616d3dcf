/*
 * Decodes the getFares body into an ArrayList of FareRaw through a TypeToken. The enclosing client
 * comes from client.super(), and an empty or unparseable body gives an empty list instead of an
 * error.
 */
package com.garratro.billet.commonlib.transport.retrofit;

import com.google.gson.reflect.TypeToken;

import com.google.gson.stream.JsonReader;

import com.garratro.billet.commonlib.data.common.FareRaw;

import java.util.ArrayList;
import java.util.List;

import com.google.gson.Gson;

class FareListParser extends TransportApiClient.ResponseParser<List<FareRaw>> {

    FareListParser(TransportApiClient client) {
        client.super();
    }

    @Override
    protected List<FareRaw> parse(JsonReader json, Gson gson) {
        return gson.fromJson(json, new TypeToken<ArrayList<FareRaw>>() {
        }.getType());
    }

    @Override
    protected List<FareRaw> createEmpty() {
        return new ArrayList<>();
    }
}
