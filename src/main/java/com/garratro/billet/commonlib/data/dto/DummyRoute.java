/*
 * Route entity with a name and a list of buses, bound to this object in both constructors. The
 * cursor fills __boxStore on put.
 */
package com.garratro.billet.commonlib.data.dto;

import io.objectbox.BoxStore;
import io.objectbox.annotation.Entity;
import io.objectbox.relation.ToMany;

@Entity
public class DummyRoute {

    transient BoxStore __boxStore;

    public long id;

    public String name;

    public ToMany<DummyBus> buses;

    public DummyRoute() {
        this(null);
    }

    public DummyRoute(String name) {
        buses = new ToMany<>(this, DummyRouteEntityInfo.buses);

        this.name = name;
    }
}
