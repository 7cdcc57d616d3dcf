/*
 * Stores Dash objects through ObjectBox's native cursor, with the factory making one cursor per
 * transaction and handle. put sends the four leading strings in a first native call. It sends the
 * last three strings plus order in the completing call, whose result is the stored id and is
 * written back into entity.id. getId reads that same id through the entity info's getter.
 */
package com.garratro.billet.commonlib.data.dto;

import io.objectbox.BoxStore;
import io.objectbox.Cursor;
import io.objectbox.Transaction;
import io.objectbox.internal.CursorFactory;

public final class DashCursor extends Cursor<Dash> {

    /**
     * Each offset is a property id from DashEntityInfo. put pairs it with a value, or passes 0
     * when the value is null so nothing is written for that property.
     */
    private static final DashEntityInfo._DashIdGetter idGetter = DashEntityInfo.idGetter;
    private static final int descriptionOffset = DashEntityInfo.descriptionProperty.id;
    private static final int diagramTypeOffset = DashEntityInfo.diagramTypeProperty.id;
    private static final int groupingOffset  = DashEntityInfo.groupingProperty.id;
    private static final int aggregationOffset = DashEntityInfo.aggregationProperty.id;
    private static final int lastPeriodOffset = DashEntityInfo.lastPeriodProperty.id;
    private static final int axisXOffset = DashEntityInfo.axisXProperty.id;
    private static final int axisYOffset = DashEntityInfo.axisYProperty.id;
    private static final int orderOffset = DashEntityInfo.orderProperty.id;

    static final class DashCursorFactory implements CursorFactory<Dash> {
        @Override
        public Cursor<Dash> createCursor(Transaction tx, long cursor, BoxStore boxStore) {
            return new DashCursor(tx, cursor, boxStore);
        }
    }

    @Override
    public long getId(Dash entity) {
        return idGetter.getId(entity);
    }

    public DashCursor(Transaction tx, long cursor, BoxStore boxStore) {
        super(tx, cursor, DashEntityInfo.INSTANCE, boxStore);
    }

    @Override
    public long put(Dash entity) {
        String description = entity.description;
        // For example, a null description gives descriptionId 0, and the null string passed beside
        // it is ignored.
        int descriptionId = description != null ? descriptionOffset : 0;

        String diagramType = entity.diagramType;
        int diagramTypeId = diagramType != null ? diagramTypeOffset : 0;

        String grouping = entity.grouping;
        int groupingId = grouping != null ? groupingOffset : 0;

        String aggregation = entity.aggregation;
        int aggregationId = aggregation != null ? aggregationOffset : 0;

        // written in two native calls: a first part (flag 1), then the completing part (flag 2)
        collect400000(this.cursor, 0, 1, descriptionId, description, diagramTypeId, diagramType,
                groupingId, grouping, aggregationId, aggregation);

        String lastPeriod = entity.lastPeriod;
        int lastPeriodId = lastPeriod != null ? lastPeriodOffset : 0;
        String axisX = entity.axisX;
        int axisXId = axisX != null ? axisXOffset : 0;
        String axisY = entity.axisY;
        int axisYId = axisY != null ? axisYOffset : 0;

        // An entity.id of 0 asks for a new id, and an existing id updates that object. order is
        // passed with its property id on every put, unlike the nullable strings.
        long id = collect313311(this.cursor, entity.id, 2, lastPeriodId, lastPeriod,
                axisXId, axisX, axisYId, axisY,0,null,orderOffset, entity.order,0, 0,0,0,0,0,0,0,0,0,0, 0,0, 0.0d);
        // Kept on the entity so the next put of the same object updates it instead of inserting a
        // new one.
        entity.id = id;
        return id;
    }
}
