/*
 * Writes CityConfig objects into ObjectBox. All four properties are strings, so put uses the
 * four-string collect400000 call alone and copies the returned id onto the config. Factory
 * provides this cursor for each transaction.
 */
package com.garratro.billet.commonlib.data.dto;

import io.objectbox.BoxStore;
import io.objectbox.Cursor;
import io.objectbox.Transaction;
import io.objectbox.internal.CursorFactory;

/**
 * Cursor that writes entities of class CityConfig to the database.
 */
public final class CityConfigCursor extends Cursor<CityConfig> {



    public CityConfigCursor(Transaction tx, long cursor, BoxStore boxStore) {
        super(tx, cursor, CityConfigEntityInfo.instance, boxStore);
    }


    @Override
    public long getId(CityConfig entity) {
        return idProperty.getId(entity) ;
    }

    @Override
    public long put(CityConfig entity) {
        String countryCode = entity.countryCode;
        // Each null string gets property id 0, so the call skips it.
        int __id1 = countryCode != null ? countryCodeProperty : 0;
        String cityNameEn = entity.cityNameEn;
        int __id2 = cityNameEn != null ? cityNameEnProperty : 0;
        String cityNameSelect = entity.cityNameSelect;
        int __id3 = cityNameSelect != null ? cityNameSelectProperty : 0;
        String configJson = entity.configJson;
        int __id4 = configJson != null ? configJsonProperty : 0;

        // Flag 3 makes this single call both the first and the final one. In BankCardCursor, by
        // contrast, collect400000 only opens the put.
        long id = Cursor.collect400000(cursor, entity.id, 3, __id1, countryCode, __id2, cityNameEn, __id3, cityNameSelect, __id4, configJson);
        // Keeping the id means a later put of the same config overwrites its row.
        entity.id = id;
        return id;
    }



    private static final CityConfigEntityInfo.CityConfigIdGetter idProperty = CityConfigEntityInfo.__ID_GETTER;
    private static final int countryCodeProperty = CityConfigEntityInfo.countryCode.id;
    private static final int cityNameEnProperty = CityConfigEntityInfo.cityNameEn.id;
    private static final int cityNameSelectProperty = CityConfigEntityInfo.cityNameSelect.id;
    private static final int configJsonProperty = CityConfigEntityInfo.configJson.id;

    static final class Factory implements CursorFactory<CityConfig> {
        @Override
        public Cursor<CityConfig> createCursor(Transaction tx, long cursor, BoxStore boxStore) {
            return new CityConfigCursor(tx, cursor, boxStore);
        }
    }
}
