package com.garratro.billet.commonlib.data.dto;

import io.objectbox.annotation.Entity;
import io.objectbox.annotation.Id;

/**
 * A city's settings as received from the server, kept as JSON under its country code and name.
 */
@Entity
public class CityConfig {
    @Id
    public long id;
    public String countryCode;
    public String cityNameEn;
    public String cityNameSelect;
    public String configJson;

    public CityConfig() {
    }

    public CityConfig(long id, String countryCode, String cityNameEn, String cityNameSelect, String configJson) {
        this.id = id;
        this.countryCode = countryCode;
        this.cityNameEn = cityNameEn;
        this.cityNameSelect = cityNameSelect;
        this.configJson = configJson;
    }
}
