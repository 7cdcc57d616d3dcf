/*
 * Clippie entity with a name and a single link to a bus, bound to this object in both
 * constructors. The cursor fills __boxStore on put.
 */
package com.garratro.billet.commonlib.data.dto;

import io.objectbox.BoxStore;
import io.objectbox.annotation.Entity;
import io.objectbox.relation.ToOne;

@Entity
public class DummyClippie {

    transient BoxStore __boxStore;

    public long id;

    public String name;

    public ToOne<DummyBus> bus;

    public DummyClippie() {
        this(null);
    }

    public DummyClippie(String name) {
        bus = new ToOne<>(this, DummyClippieEntityInfo.bus);

        this.name = name;
    }
}
