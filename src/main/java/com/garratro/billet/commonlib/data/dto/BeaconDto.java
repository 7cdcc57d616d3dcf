package com.garratro.billet.commonlib.data.dto;

import io.objectbox.annotation.Entity;
import io.objectbox.annotation.Id;

/**
 * A beacon seen by the app: when it was last visible and last paid at.
 */
@Entity
public class BeaconDto {
    @Id
    private long id;
    private String uniqueId;
    private long lastVisible;
    private long lastPayed;

    public BeaconDto() {
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getUniqueId() {
        return uniqueId;
    }

    public long getLastVisible() {
        return lastVisible;
    }

    public long getLastPayed() {
        return lastPayed;
    }
}
