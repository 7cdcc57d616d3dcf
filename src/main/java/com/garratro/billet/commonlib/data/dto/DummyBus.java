/*
 * Bus entity with a number, single links to a route and a merchant, and a list of clippies. Both
 * constructors bind each relation to this object so the cursor can read and update them on put.
 */
package com.garratro.billet.commonlib.data.dto;

import io.objectbox.BoxStore;
import io.objectbox.annotation.Entity;
import io.objectbox.relation.ToMany;
import io.objectbox.relation.ToOne;

@Entity
public class DummyBus {

    /**
     * Set by the cursor's put after storing. It is transient, so it is not a stored property.
     */
    transient BoxStore __boxStore;

    public long id;

    public String number;

    public ToOne<DummyRoute> route;

    public ToOne<DummyMerchant> merchant;

    public ToMany<DummyClippie> clippies;

    public DummyBus() {
        this(null);
    }

    public DummyBus(String number) {
        clippies = new ToMany<>(this, DummyBusEntityInfo.clippiesRelation);
        route = new ToOne<>(this, DummyBusEntityInfo.routeRelation);
        merchant = new ToOne<>(this, DummyBusEntityInfo.merchantRelation);

        this.number = number;
    }
}
