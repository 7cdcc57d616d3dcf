/*
 * Keeps searched places in the ObjectBox store: a recent list capped at twenty entries with no
 * repeated names, plus home and work places. Home and work are flagged rows that listRecent
 * filters out, so they never count toward the cap or the duplicate check. createHome and
 * createWork clear any earlier home or work row before storing a new one. Every static helper
 * reaches the store through App.getBoxStore.
 */
package com.garratro.billet.commonlib.data.dto;

import com.garratro.billet.commonlib.App;
import com.google.android.gms.maps.model.LatLng;

import io.objectbox.annotation.Entity;

import java.util.Date;
import java.util.List;

@Entity
public class RecentPlace {
    /**
     * Upper bound on the number of recent places once addRecent has stored a new one.
     */
    private static final int MAX_PLACE_COUNT = 20;

    public long id;
    public String name;
    public long stopId;

    double lat;
    double lng;

    public boolean isFavorite;
    boolean isHome;
    boolean isWork;

    /**
     * Set by the public constructor; compareByCreated reads it, so the time-sorted list needs it
     * non-null.
     */
    final Date created;

    RecentPlace(long id, String name, long stopId, double lat, double lng, boolean isFavorite, boolean isHome, boolean isWork, Date created) {
        this.id = id;
        this.name = name;
        this.stopId = stopId;
        this.lat = lat;
        this.lng = lng;
        this.isFavorite = isFavorite;
        this.isHome = isHome;
        this.isWork = isWork;
        this.created = created;
    }

    /**
     * Leaves id 0, so the first put inserts a new row, and leaves the favourite, home and work
     * flags false.
     */
    public RecentPlace(String name, LatLng location, long stopId) {
        this.created = new Date();
        this.name = name;
        this.lat = location.latitude;
        this.lng = location.longitude;
        this.stopId = stopId;
    }

    /**
     * Stores a new recent place unless one with the same name exists; returns null for a duplicate.
     */
    public static RecentPlace addRecent(String query, LatLng location, long stopId) {
        RecentPlace place = new RecentPlace(query, location, stopId);

        // The list is sorted newest first, and the trimming below relies on that order to drop the
        // oldest places.
        List<RecentPlace> placeList = listRecent(true);

        boolean duplicate = false;
        for (RecentPlace p : placeList) {
            // Names are matched exactly and case-sensitively, and only against recent places, so a
            // home or work place with the same name is not a duplicate.
            if (query.equals(p.name)) {
                duplicate = true;
                break;
            }
        }
        if (duplicate) {
            return null;
        } else {
            // Trims the list to nineteen before inserting, so it ends at twenty. With 20 stored,
            // index 19 (the oldest) is removed, and the new place brings the count back to 20.
            if (placeList.size() > MAX_PLACE_COUNT - 1) {
                App.getBoxStore().boxFor(RecentPlace.class).remove(placeList.subList(MAX_PLACE_COUNT - 1, placeList.size()));
            }

            App.getBoxStore().boxFor(RecentPlace.class).put(place);
        }
        return place;
    }

    public static void clearHome() {
        App.getBoxStore().boxFor(RecentPlace.class).query().equal(RecentPlaceEntityInfo.isHome, true).build().remove();
    }

    public static void clearWork() {
        App.getBoxStore().boxFor(RecentPlace.class).query().equal(RecentPlaceEntityInfo.isWork, true).build().remove();
    }

    /**
     * Excludes home and work rows. byTime sorts newest first; otherwise favourites come before
     * non-favourites.
     */
    public static List<RecentPlace> listRecent(boolean byTime) {
        return App.getBoxStore().boxFor(RecentPlace.class).query()
                .equal(RecentPlaceEntityInfo.isWork, false).and()
                .equal(RecentPlaceEntityInfo.isHome, false)
                .sort(byTime ?
                        (RecentPlace a, RecentPlace b) -> compareByCreated(a, b) :
                        (RecentPlace a, RecentPlace b) -> compareByFavorite(a, b)
                )
                .build()
                .find();
    }

    public static RecentPlace getHome() {
        return App.getBoxStore().boxFor(RecentPlace.class).query()
                .equal(RecentPlaceEntityInfo.isHome, true)
                .build()
                .findFirst();
    }

    public static RecentPlace getWork() {
        return App.getBoxStore().boxFor(RecentPlace.class).query()
                .equal(RecentPlaceEntityInfo.isWork, true)
                .build()
                .findFirst();
    }

    private static int compareByCreated(RecentPlace left, RecentPlace right) {
        return right.created.compareTo(left.created);
    }

    private static int compareByFavorite(RecentPlace left, RecentPlace right) {
        boolean leftFav = left.isFavorite;
        boolean rightFav = right.isFavorite;

        // Maps favourites to 0 and other places to 1, so favourites sort first.
        return Integer.compare(leftFav ? 0 : 1, rightFav ? 0 : 1);
    }

    public static RecentPlace createHome(String query, LatLng location, long stopId) {
        // Removing any earlier home first keeps a single home row for getHome's findFirst to
        // return.
        clearHome();

        RecentPlace place = new RecentPlace(query, location, stopId);
        place.isHome = true;
        App.getBoxStore().boxFor(RecentPlace.class).put(place);
        return place;
    }

    public static RecentPlace createWork(String query, LatLng location, long stopId) {
        clearWork();

        RecentPlace place = new RecentPlace(query, location, stopId);
        place.isWork = true;
        App.getBoxStore().boxFor(RecentPlace.class).put(place);
        return place;
    }

    public LatLng toLatLng() {
        return new LatLng(lat, lng);
    }

    public void save() {
        App.getBoxStore().boxFor(RecentPlace.class).put(this);
    }
}
