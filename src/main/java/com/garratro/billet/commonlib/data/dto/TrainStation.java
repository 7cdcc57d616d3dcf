/*
 * Stores a station as an ObjectBox entity with an id, a time-zone identifier and a name, all set
 * through its only constructor.
 */
package com.garratro.billet.commonlib.data.dto;

import androidx.annotation.Keep;

import io.objectbox.annotation.Entity;

@Keep
@Entity
public class TrainStation {

    public long id;
    /**
     * Текстовый идентификатор временной зоны станции
     */
    public String timeZone;

    /**
     * Название станции
     */
    public String name;

    public TrainStation(long id, String timeZone, String name) {
        this.id = id;
        this.timeZone = timeZone;
        this.name = name;
    }
}
