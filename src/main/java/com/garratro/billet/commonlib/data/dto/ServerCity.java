/*
 * Stores server cities by English name and resolves the city chosen in AppSettings to its stored
 * id.
 */
package com.garratro.billet.commonlib.data.dto;

import android.text.TextUtils;

import com.garratro.billet.commonlib.App;
import com.garratro.billet.commonlib.model.settings.AppSettings;

import io.objectbox.annotation.Entity;
import io.objectbox.query.QueryBuilder;

@Entity
public class ServerCity {
    public long id;
    public String nameEn;

    public ServerCity(long id,  String nameEn){
        this.id = id;
        this.nameEn = nameEn;
    }

    /**
     * Maps the selected city's second value to an English name through AppSettings, then finds the
     * first stored city with that name, ignoring case. An empty name, no match or an id below 1
     * all yield 0.
     */
    public static long getCurrentCityId() {
        AppSettings settings = AppSettings.getInstance();
        String s = settings.getNameEnFromSelection((String) AppSettings.getInstance().getSelectedCity().second);
        if(TextUtils.isEmpty(s))
            return 0;

        ServerCity city = App.getBoxStore().boxFor(ServerCity.class)
                .query().equal(ServerCityEntityInfo.nameEnProperty,s, QueryBuilder.StringOrder.CASE_INSENSITIVE)
                .build().findFirst();
        if(city != null && city.id >= 1)
            return city.id;
        else
            return 0L;
    }
}
