/*
 * Writes ServiceStopRaw entities into the ObjectBox store in two native collect calls, with a
 * nested factory that builds a cursor for a given transaction and cursor handle. The first call
 * carries the four object-valued fields, one of them the latlon turned into its stored form by a
 * converter this cursor owns. The second call carries the remaining strings, the numeric fields
 * and the entity id. Each offset is a property id, and a slot with offset 0 is skipped, which is
 * how null fields are left out. The id returned by the second call is written back to the entity.
 */
package com.garratro.billet.commonlib.data.dto;

import io.objectbox.BoxStore;
import io.objectbox.Cursor;
import io.objectbox.Transaction;
import io.objectbox.internal.CursorFactory;

public final class ServiceStopRawCursor extends Cursor<ServiceStopRaw> {
    static final ServiceStopRawEntityInfo.ServiceStopRawIdGetter FACTORY = ServiceStopRawEntityInfo.ID_GETTER;

    static final class ServiceStopRawCursorFactory implements CursorFactory<ServiceStopRaw> {
        @Override
        public Cursor<ServiceStopRaw> createCursor(Transaction tx, long cursorHandle, io.objectbox.BoxStore boxStoreForEntities) {
            return new ServiceStopRawCursor(tx, cursorHandle, boxStoreForEntities);
        }
    }

    private static final int shortNameOffset = ServiceStopRawEntityInfo.SHORT_NAME.id;
    private static final int nameOffset = ServiceStopRawEntityInfo.NAME.id;
    private static final int latlonOffset = ServiceStopRawEntityInfo.LATLON.id;
    private static final int addressOffset = ServiceStopRawEntityInfo.ADDRESS.id;
    private static final int placeIdOffset = ServiceStopRawEntityInfo.PLACE_ID.id;
    private static final int descriptionOffset = ServiceStopRawEntityInfo.DESCRIPTION.id;
    private static final int typeOffset = ServiceStopRawEntityInfo.TYPE.id;
    private static final int seqnoOffset = ServiceStopRawEntityInfo.SEQNO.id;
    private static final int activeOffset = ServiceStopRawEntityInfo.ACTIVE.id;

    /**
     * One converter per cursor, used only when latlon is non-null.
     */
    private final LatLonRaw.DbConverter latlonConverter = new LatLonRaw.DbConverter();

    public ServiceStopRawCursor(Transaction tx, long cursor, BoxStore boxStore) {
        super(tx, cursor, ServiceStopRawEntityInfo.INSTANCE, boxStore);
    }

    @Override
    public long getId(ServiceStopRaw entity) {
        return FACTORY.getId(entity);
    }

    @Override
    public long put(ServiceStopRaw entity) {
        String shortName = entity.shortName;
        int __id3 = shortName != null ? shortNameOffset : 0;
        String name = entity.name;
        int __id4 = name != null ? nameOffset : 0;
        LatLonRaw latlon = entity.latlon;
        int __id5 = latlon != null ? latlonOffset : 0;
        String address = entity.address;
        int __id6 = address != null ? addressOffset : 0;

        // Flag 1 starts the put with id 0. shortName, name, the converted latlon and address fill
        // the four object slots, and each is dropped when its source is null.
        collect400000(
                this.cursor,
                0,
                1,
                __id3,
                shortName,
                __id4,
                name,
                __id5,
                __id5 != 0 ? latlonConverter.convertToDatabaseValue(latlon) : null,
                __id6,
                address);
        String placeId = entity.placeId;
        int __id = placeId != null ? placeIdOffset : 0;
        String description = entity.description;
        int __id2 = description != null ? descriptionOffset : 0;
        long tempId = entity.id;
        int type = entity.type;
        // The boolean is stored in a long slot as 1 for true and 0 for false.
        long active = entity.active ? 1 : 0;
        // Flag 2 finishes the put for the entity's id. placeId and description go in the string
        // slots, and seqno, type and active go in the three long slots; the int, float and double
        // slots stay unused.
        long __id7 = collect313311(
                this.cursor,
                tempId,
                2,
                __id,
                placeId,
                __id2,
                description,
                0,
                null,
                0,
                null,
                seqnoOffset,
                entity.seqno,
                typeOffset,
                type,
                activeOffset,
                active,
                0,
                0,
                0,
                0,
                0,
                0,
                0,
                0,
                0,
                0);
        entity.id = __id7;

        return __id7;
    }
}
