/*
 * Decodes the getTags body into an ArrayList of TagRaw through a TypeToken. client.super() ties it
 * to a TransportApiClient, and an empty or unparseable body becomes an empty list.
 */
package com.garratro.billet.commonlib.transport.retrofit;

import com.google.gson.reflect.TypeToken;

import com.google.gson.stream.JsonReader;

import com.garratro.billet.commonlib.data.common.TagRaw;

import java.util.ArrayList;
import java.util.List;

import com.google.gson.Gson;

class TagListParser extends TransportApiClient.ResponseParser<List<TagRaw>> {

    TagListParser(TransportApiClient client) {
        client.super();
    }

    @Override
    protected List<TagRaw> parse(JsonReader json, Gson gson) {
        return gson.fromJson(json, new TypeToken<ArrayList<TagRaw>>() {
        }.getType());
    }

    @Override
    protected List<TagRaw> createEmpty() {
        return new ArrayList<>();
    }
}
