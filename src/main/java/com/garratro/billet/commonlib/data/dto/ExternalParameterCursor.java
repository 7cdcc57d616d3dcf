/*
 * Writes an ExternalParameter into its ObjectBox box in a single native collect call, using
 * localId as the key and writing the resulting id back. Property ids are read from
 * ExternalParameterEntityInfo once, and the nested factory lets the store create this cursor for
 * each transaction.
 */
package com.garratro.billet.commonlib.data.dto;

import io.objectbox.BoxStore;
import io.objectbox.Cursor;
import io.objectbox.Transaction;
import io.objectbox.converter.StringMapConverter;
import io.objectbox.internal.CursorFactory;

import java.util.Map;

/**
 * Cursor for {@link ExternalParameter}.
 */
public final class ExternalParameterCursor extends Cursor<ExternalParameter> {
    /**
     * Encodes localizationMap into the byte value stored for its column.
     */
    private final StringMapConverter localizationConverter = new StringMapConverter();

    static final class ExternalParameterCursorFactory implements CursorFactory<ExternalParameter> {
        @Override
        public Cursor<ExternalParameter> createCursor(Transaction tx, long cursor, BoxStore boxStore) {
            return new ExternalParameterCursor(tx, cursor, boxStore);
        }
    }

    private static final ExternalParameterEntityInfo.ExternalParameterIdGetter idGetter = ExternalParameterEntityInfo.idGetter;

    private final static int serverIdProperty = ExternalParameterEntityInfo.serverIdProperty.id;
    private final static int keyProperty = ExternalParameterEntityInfo.keyProperty.id;
    private final static int valueProperty = ExternalParameterEntityInfo.valueProperty.id;
    private final static int typeProperty = ExternalParameterEntityInfo.typeProperty.id;
    private final static int localizationMapProperty = ExternalParameterEntityInfo.localizationMapProperty.id;

    public ExternalParameterCursor(Transaction tx, long cursor, BoxStore boxStore) {
        super(tx, cursor, ExternalParameterEntityInfo.instance, boxStore);
    }

    @Override
    public long getId(ExternalParameter entity) {
        return idGetter.getId(entity);
    }

    /**
     * Puts an object into its box.
     *
     * @return The ID of the object within its box.
     */
    @Override
    public long put(ExternalParameter entity) {
        // A null field gives property id 0, so its slot is skipped and nothing is written for that
        // column.
        String serverId = entity.serverId;
        int __id1 = serverId != null ? serverIdProperty : 0;
        String key = entity.key;
        int __id2 = key != null ? keyProperty : 0;
        String value = entity.value;
        int __id3 = value != null ? valueProperty : 0;
        String type = entity.type;
        int __id4 = type != null ? typeProperty : 0;
        Map<String, String> localizationMap = entity.localizationMap;
        int __id5 = localizationMap != null ? localizationMapProperty : 0;

        // Flag 3 marks the call as both first and complete, since all five values fit one call:
        // four strings plus the converted map in the first byte-array slot, with the last two
        // slots empty. A localId of 0 makes the store assign a new id.
        long __id = collect430000(this.cursor, entity.localId,
                3, __id1, __id1 != 0 ? serverId : null, __id2, __id2 != 0 ? key : null, __id3, __id3 != 0 ? value : null, __id4,
                __id4 != 0 ? type : null, __id5, __id5 != 0 ? localizationConverter.convertToDatabaseValue(localizationMap) : null, 0, null,
                0, null);
        // Writing the id back lets the next put of this object overwrite the stored row instead of
        // adding another.
        entity.localId = __id;
        return __id;
    }
}
