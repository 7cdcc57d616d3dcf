package com.garratro.billet.commonlib.data.dto;

import androidx.annotation.Keep;

import io.objectbox.annotation.Convert;
import io.objectbox.annotation.Entity;
import io.objectbox.annotation.Id;

/**
 * A stop of the operator's services as the server sends it (v2/services/stops), cached locally.
 */
@Keep
@Entity
public class ServiceStopRaw {
    @Id(assignable = true)
    public long id;
    public String shortName;
    public String name;
    @Convert(converter = LatLonRaw.DbConverter.class, dbType = String.class)
    public LatLonRaw latlon;
    public String address;
    public String placeId;
    public String description;
    public int type;
    public long seqno;
    public boolean active;

    public ServiceStopRaw() {
    }
}
