/*
 * Persists train searches (station ids, dates and day offsets) as ObjectBox entities and maintains
 * the stored set. saveSearch replaces any saved search on the same route with a fresh one built by
 * createSearch. removeStaleSearches deletes searches whose stations are absent from a given
 * station map. Both methods work on the box store returned by App.getBoxStore().
 */
package com.garratro.billet.commonlib.data.dto;

import app.util.DateRanges;

import com.garratro.billet.commonlib.App;
import com.garratro.billet.commonlib.data.dtotrain.Station;

import io.objectbox.annotation.Entity;
import io.objectbox.query.QueryBuilder;

import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

@Entity
public class TrainSavedSearch {
    public long id;
    public String departureId;
    public String destinationId;
    public Date departureDate;
    public boolean searchBothWays;
    public Date backDate;
    public int diffDeparture;
    public int diffBack;
    public long lastUsed;

    /**
     * Because this field is transient, it is left out of the stored record, and
     * TrainSavedSearchCursor.put never writes it.
     */
    public transient boolean isEven;

    public TrainSavedSearch(){}

    public TrainSavedSearch(long id, String departureId, String destinationId, Date departureDate,
                            boolean searchBothWays, Date backDate,
                            int diffDeparture, int diffBack,
                            long lastUsed) {
        this.id = id;
        this.departureId = departureId;
        this.destinationId = destinationId;
        this.departureDate = departureDate;
        this.searchBothWays = searchBothWays;
        this.backDate = backDate;
        this.diffDeparture = diffDeparture;
        this.diffBack = diffBack;
        this.lastUsed = lastUsed;
    }

    /**
     * departureDate must be non-null because getTime is called on it. A null backDate gives a
     * one-way search with searchBothWays false and diffBack 0. An id of 0 makes put assign a new
     * key.
     */
    public static TrainSavedSearch createSearch(String departureId, String destinationId,
                                                Date departureDate, Date backDate) {
        TrainSavedSearch search = new TrainSavedSearch();
        search.id = 0;
        search.departureId = departureId;
        search.destinationId = destinationId;
        search.departureDate = departureDate;
        search.searchBothWays = backDate != null;
        search.backDate = backDate;
        // Counts whole days from DateRanges.atDayBoundary(now) to departure, and integer division
        // truncates toward zero. For example, 36 hours later gives 129600000 / 86400000 = 1, and
        // 12 hours earlier gives 0, not -1.
        search.diffDeparture = (int) ((departureDate.getTime()-DateRanges.atDayBoundary(new Date(), true).getTime())/86400000L);
        search.diffBack = backDate != null ? (int) ((backDate.getTime() - DateRanges.atDayBoundary(new Date(), true).getTime()) / 86400000L) : 0;
        search.lastUsed = new Date().getTime();
        return search;
    }

    public static void removeStaleSearches(Map<String, Station> stations) {
        List<TrainSavedSearch> existingSearches = App.getBoxStore().boxFor(TrainSavedSearch.class).getAll();
        // An empty station map also returns early, since otherwise every search would look stale
        // and be deleted.
        if (existingSearches.size() == 0 || stations.size() == 0)
            return;
        List<TrainSavedSearch> outdatedEntities = new LinkedList<>();
        for (TrainSavedSearch entity : existingSearches) {
            if (stations.get(entity.departureId) == null || stations.get(entity.destinationId) == null)
                outdatedEntities.add(entity);
        }
        if (outdatedEntities.size() > 0) {
            App.getBoxStore().boxFor(TrainSavedSearch.class).remove(outdatedEntities);
        }

    }

    public static void saveSearch(String departureId, String destinationId, Date departureDate, Date backDate) {
        // Matches both station ids ignoring case and regardless of dates. Any earlier search on
        // this route is deleted before the new one is put, in two separate store calls.
        List<TrainSavedSearch> sameRoute = App.getBoxStore().boxFor(TrainSavedSearch.class).query()
                .equal(TrainSavedSearchEntityInfo.departureId, departureId, QueryBuilder.StringOrder.CASE_INSENSITIVE)
                .and()
                .equal(TrainSavedSearchEntityInfo.destinationId, destinationId, QueryBuilder.StringOrder.CASE_INSENSITIVE)
                .build()
                .find();
        if (sameRoute.size() > 0)
            App.getBoxStore().boxFor(TrainSavedSearch.class).remove(sameRoute);
        TrainSavedSearch newSearch = createSearch(departureId, destinationId, departureDate, backDate);
        App.getBoxStore().boxFor(TrainSavedSearch.class).put(newSearch);
    }

}
