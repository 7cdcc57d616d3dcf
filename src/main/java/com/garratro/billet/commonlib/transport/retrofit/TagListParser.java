package com.garratro.billet.commonlib.transport.retrofit;

import ba.TypeToken;

import ca.JsonReader;

import com.garratro.billet.commonlib.data.common.TagRaw;

import java.util.ArrayList;
import java.util.List;

import u9.Gson;

/**
 * Parses a JSON array of tags. An empty or unparseable body yields an empty list, not an error.
 */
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
