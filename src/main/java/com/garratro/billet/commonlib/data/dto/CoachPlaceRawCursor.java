/*
 * Writes CoachPlaceRaw objects into the ObjectBox store through a transaction's native cursor. The
 * factory builds one cursor per transaction and handle, and getId reads the entity's long database
 * id. put maps each field to its property id and converts the topLeft and params objects to
 * database values. It sends everything in two native calls, then stores the returned id back on
 * the entity.
 */
package com.garratro.billet.commonlib.data.dto;

import io.objectbox.BoxStore;
import io.objectbox.Cursor;
import io.objectbox.Transaction;
import io.objectbox.internal.CursorFactory;

public final class CoachPlaceRawCursor extends Cursor<CoachPlaceRaw> {
    /**
     * Turns a TopLeft value into its database form. put calls it only when entity.topLeft is
     * non-null.
     */
    private final CoachPlaceRaw.TopLeftConverter topLeftConverter = new CoachPlaceRaw.TopLeftConverter();


    /**
     * Turns a Params value into its database form. put calls it only when entity.params is
     * non-null.
     */
    private final CoachPlaceRaw.ParamsConverter paramsConverter = new CoachPlaceRaw.ParamsConverter();




    /**
     * Property ids, read once from the entity info. put passes one of them beside each value so
     * the native side knows which property the value fills.
     */
    private static final CoachPlaceRawEntityInfo.CoachPlaceRawIdGetter idGetter = CoachPlaceRawEntityInfo.__ID_GETTER;
    private static final int idOffset = CoachPlaceRawEntityInfo.id.id;
    private static final int coachIdOffset = CoachPlaceRawEntityInfo.coachId.id;
    private static final int numberOffset = CoachPlaceRawEntityInfo.number.id;
    private static final int topLeftOffset = CoachPlaceRawEntityInfo.topLeft.id;
    private static final int paramsOffset = CoachPlaceRawEntityInfo.params.id;
    private static final int lockedOffset = CoachPlaceRawEntityInfo.locked.id;
    private static final int soldOffset = CoachPlaceRawEntityInfo.sold.id;

    static final
    class CoachPlaceRawCursorFactory implements CursorFactory<CoachPlaceRaw> {
        @Override
        public Cursor<CoachPlaceRaw> createCursor(Transaction tx, long cursorHandle, BoxStore boxStoreDartPointer) {
            return new CoachPlaceRawCursor(tx, cursorHandle, boxStoreDartPointer);
        }
    }

    @Override
    public long getId(CoachPlaceRaw entity) {
        return idGetter.getId(entity);
    }

    public CoachPlaceRawCursor(Transaction tx, long cursor, BoxStore boxStoreDartPointer) {
        super(tx, cursor, CoachPlaceRawEntityInfo.instance, boxStoreDartPointer);
    }



    @Override
    public long put(CoachPlaceRaw entity) {
        String id = entity.id;
        // A 0 id with a null value leaves that slot unused, so a null id string is not written.
        // The same pattern holds for coachId, number, topLeft and params below.
        int idOffset2 = id != null ? idOffset : 0;
        String coachId = entity.coachId;
        int coachIdOffset2 = coachId != null ? coachIdOffset : 0;
        String number = entity.number;
        int numberOffset2 = number != null ? CoachPlaceRawCursor.numberOffset : 0;
        CoachPlaceRaw.TopLeft topLeft = entity.topLeft;
        int topLeftOffset2 = topLeft != null ? CoachPlaceRawCursor.topLeftOffset : 0;

        // written in two native calls: a first part (flag 1), then the completing part (flag 2)
        collect400000(this.cursor, 0, 1, idOffset2, id, coachIdOffset2, coachId,
                numberOffset2, number, topLeftOffset2, topLeftOffset2 != 0 ? topLeftConverter.convertToDatabaseValue(topLeft) : null);

        CoachPlaceRaw.Params params = entity.params;
        int paramsOffset2 = params != null ? CoachPlaceRawCursor.paramsOffset : 0;
        // This second call carries the database id, where 0 asks for a new one, along with params
        // and the two booleans as 1 or 0. For example, locked true and sold false go in as 1 and
        // 0. The result is the id the object was stored under.
        long val = collect313311(this.cursor, entity.dbId, 2,
                paramsOffset2, paramsOffset2 != 0 ? paramsConverter.convertToDatabaseValue(params) : null, 0, null,
                0, null, 0, null,
                lockedOffset, entity.locked ? 1 : 0, soldOffset, entity.sold ? 1 : 0,0,0,0,0,0,0,0,0,0, 0,0, 0.0d);
        // Written back so that a later put of the same object updates it instead of adding
        // another.
        entity.dbId = val;
        return val;
    }
}
