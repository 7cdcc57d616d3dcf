/*
 * Writes SupportField objects into ObjectBox with a single native collect430000 call. The string
 * id and name go in string slots, and params and localizationMap are each turned into bytes by
 * their own StringMapConverter. Flag 3 makes that one call both open and complete the put, and the
 * returned key is stored in internalId.
 */
package com.garratro.billet.commonlib.data.dto;

import io.objectbox.BoxStore;
import io.objectbox.Cursor;
import io.objectbox.Transaction;
import io.objectbox.converter.StringMapConverter;
import io.objectbox.internal.CursorFactory;

import java.util.Map;

public final class SupportFieldCursor extends Cursor<SupportField> {
    private static final SupportFieldEntityInfo.IdExtractor ID_GETTER = SupportFieldEntityInfo.idGetter;

    private static final int __ID_id = SupportFieldEntityInfo.idProperty.id;
    private static final int __ID_name = SupportFieldEntityInfo.nameProperty.id;
    private static final int __ID_params = SupportFieldEntityInfo.paramsProperty.id;
    private static final int __ID_localizationMap = SupportFieldEntityInfo.localizationMapProperty.id;

    private final StringMapConverter paramsConverter = new StringMapConverter();
    private final StringMapConverter localizationMapConverter = new StringMapConverter();

    @Override
    public long getId(SupportField entity) {
        return ID_GETTER.getId(entity);
    }

    /**
     * A null string or map passes property id 0 with a null value, so that property is skipped;
     * the unused string and byte slots are passed the same way. An internalId of 0 stores a new
     * object, and the new key is written back.
     */
    @Override
    public long put(SupportField entity) {
        String id = entity.id;
        int __id1 = id != null ? __ID_id : 0;
        String name = entity.name;
        int __id2 = name != null ? __ID_name : 0;
        Map map = entity.params;
        int bet10 = map != null ? __ID_params : 0;
        byte[] bet11 = map != null ? paramsConverter.convertToDatabaseValue(map) : null;

        Map map1 = entity.localizationMap;
        int bet20 = map1 != null ? __ID_localizationMap : 0;
        byte[] bet21 = map1 != null ? localizationMapConverter.convertToDatabaseValue(map1) : null;
        entity.internalId = collect430000(
                cursor,
                entity.internalId,
                3,
                __id1,
                id,
                __id2,
                name,
                0,
                null,
                0,
                null,
                bet10,
                bet11,
                bet20,
                bet21,
                0,
                null
        );
        return entity.internalId;
    }

    public SupportFieldCursor(Transaction tx, long cursor, BoxStore boxStoreForEntities) {
        super(tx, cursor, SupportFieldEntityInfo.instance, boxStoreForEntities);
    }

    static final class SupportFieldCursorFactory implements CursorFactory<SupportField> {
        @Override
        public Cursor<SupportField> createCursor(Transaction tx, long cursorHandle, BoxStore boxStoreForEntities) {
            return new SupportFieldCursor(tx, cursorHandle, boxStoreForEntities);
        }
    }
}
