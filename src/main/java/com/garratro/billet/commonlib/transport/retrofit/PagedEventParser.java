/*
 * Decodes a Paged of EventEntryRaw for getEventEntries, using a TypeToken because the element type
 * is generic. It attaches to a client through client.super(), and an empty or unparseable body
 * yields a new Paged instead of an error.
 */
package com.garratro.billet.commonlib.transport.retrofit;

import com.google.gson.reflect.TypeToken;

import com.google.gson.stream.JsonReader;

import com.garratro.billet.commonlib.data.Paged;
import com.garratro.billet.commonlib.data.dto.EventEntryRaw;

import com.google.gson.Gson;

class PagedEventParser extends TransportApiClient.ResponseParser<Paged<EventEntryRaw>> {

    PagedEventParser(TransportApiClient client) {
        client.super();
    }

    @Override
    protected Paged<EventEntryRaw> parse(JsonReader json, Gson gson) {
        return gson.fromJson(json, new TypeToken<Paged<EventEntryRaw>>() {
        }.getType());
    }

    @Override
    protected Paged<EventEntryRaw> createEmpty() {
        return new Paged<>();
    }
}
