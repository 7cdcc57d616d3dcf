/*
 * Describes the Dash entity to ObjectBox: its class, the cursor factory used to read and write
 * rows, one Property descriptor per stored field, and an IdGetter that reads an object's id. The
 * store reaches all of these through the EntityInfo methods, which only return the static fields
 * built here. Java runs static initializers top to bottom, so INSTANCE must be assigned before any
 * Property that takes it, and every Property must exist before allProperties collects them.
 */
package com.garratro.billet.commonlib.data.dto;

public final class DashEntityInfo implements io.objectbox.EntityInfo<Dash> {

    public static final Class<Dash> entityClass = Dash.class;

    public static final io.objectbox.internal.CursorFactory<Dash> cursorFactory = new DashCursor.DashCursorFactory();

    static final _DashIdGetter idGetter = new _DashIdGetter();

    public final static DashEntityInfo INSTANCE = new DashEntityInfo();

    /**
     * Each Property takes INSTANCE, an ordinal, an id, the Java type and the field name. The
     * ordinal is the position in allProperties, while the id need not follow it: aggregation has
     * ordinal 4 but id 7.
     */
    public final static io.objectbox.Property<Dash> idProperty = new io.objectbox.Property<>(INSTANCE, 0, 1, long.class, "id", true, "id");

    public final static io.objectbox.Property<Dash> descriptionProperty = new io.objectbox.Property<>(INSTANCE, 1, 2, String.class, "description");

    public final static io.objectbox.Property<Dash> diagramTypeProperty = new io.objectbox.Property<>(INSTANCE, 2, 3, String.class, "diagramType");

    public final static io.objectbox.Property<Dash> groupingProperty = new io.objectbox.Property<>(INSTANCE, 3, 4, String.class, "grouping");

    public final static io.objectbox.Property<Dash> aggregationProperty = new io.objectbox.Property<>(INSTANCE, 4, 7, String.class, "aggregation");

    public final static io.objectbox.Property<Dash> lastPeriodProperty = new io.objectbox.Property<>(INSTANCE, 5, 9, String.class, "lastPeriod");

    public final static io.objectbox.Property<Dash> axisXProperty = new io.objectbox.Property<>(INSTANCE, 6, 5, String.class, "axisX");

    public final static io.objectbox.Property<Dash> axisYProperty = new io.objectbox.Property<>(INSTANCE, 7, 6, String.class, "axisY");

    public final static io.objectbox.Property<Dash> orderProperty = new io.objectbox.Property<>(INSTANCE, 8, 10, int.class, "order");

    /**
     * The order must follow the ordinals 0 through 8, so slot 4 holds aggregationProperty. A swap
     * would put a descriptor at an index that disagrees with its own ordinal.
     */
    @SuppressWarnings("unchecked")
    public final static io.objectbox.Property<Dash> [] allProperties = new io.objectbox.Property[] {
        idProperty,
        descriptionProperty,
        diagramTypeProperty,
        groupingProperty,
        aggregationProperty,
        lastPeriodProperty,
        axisXProperty,
        axisYProperty,
        orderProperty
    };

    public final static io.objectbox.Property<Dash> primaryKey = idProperty;

    @Override
    public io.objectbox.Property<Dash>[] getAllProperties() { return allProperties; }

    @Override
    public Class<Dash> getEntityClass() {
        return entityClass;
    }

    @Override
    public String getDbName() { return "Dash"; }

    @Override
    public io.objectbox.internal.CursorFactory<Dash> getCursorFactory() { return cursorFactory; }

    @Override
    public String getEntityName() { return "Dash"; }

    /**
     * This is a fixed value per class, and it differs from the values returned by the other entity
     * classes here.
     */
    @Override
    public int getEntityId() { return 29; }

    @Override

    public io.objectbox.Property<Dash> getIdProperty() {

        return idProperty;

    }


    @Override
    public io.objectbox.internal.IdGetter<Dash> getIdGetter() {
        return idGetter;
    }

    /**
     * Reads the id field directly, so a null object throws NullPointerException.
     */
    static final class _DashIdGetter implements io.objectbox.internal.IdGetter<Dash> {
        @Override
        public long getId(Dash object) {
            return object.id;
        }
    }

}
