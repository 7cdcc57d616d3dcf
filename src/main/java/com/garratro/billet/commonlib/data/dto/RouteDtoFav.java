/*
 * ObjectBox row that names one favourite route by routeId.
 */
package com.garratro.billet.commonlib.data.dto;

import io.objectbox.annotation.Entity;
import io.objectbox.annotation.Id;

/**
 * Marks a route as a favourite.
 */
@Entity
public class RouteDtoFav {
    @Id
    public long id;
    public long routeId;

    public RouteDtoFav() {
    }

    /**
     * The id is taken as given; passing 0 lets the store assign one.
     */
    public RouteDtoFav(long id, long routeId) {
        this.id = id;
        this.routeId = routeId;
    }
}
