/*
 * Writes an EventEntry into its ObjectBox box by spreading the entity's values over a chain of
 * native collect calls on one cursor. The static constants look up each column's property id from
 * EventEntryEntityInfo once. put reads the entity through getters and public fields, converts
 * maps, locations and dates into storable forms, and sends them in batches grouped by value type.
 * The first batch opens the record and the last one completes it, returns the id and writes it
 * back to the entity, so the calls must keep this order. The nested factory lets the store create
 * this cursor for each transaction.
 */
package com.garratro.billet.commonlib.data.dto;

import com.google.android.gms.maps.model.LatLng;

import io.objectbox.BoxStore;
import io.objectbox.Cursor;
import io.objectbox.Transaction;
import io.objectbox.converter.StringMapConverter;
import io.objectbox.internal.CursorFactory;

import java.util.Date;
import java.util.Map;

/**
 * Cursor for {@link EventEntry}.
 */
public final class EventEntryCursor extends Cursor<EventEntry> {
    /**
     * Each location has its own converter instance: put passes position through the first and
     * position2 through the second.
     */
    private final EventEntry.LocationConverter startLocationConverter = new EventEntry.LocationConverter();
    private final EventEntry.LocationConverter endLocationConverter = new EventEntry.LocationConverter();
    /**
     * Turns the parameters map into the byte value stored for parametersProperty.
     */
    private final StringMapConverter parametersConverter = new StringMapConverter();

    /**
     * Given to the store so it can wrap a native cursor handle in an EventEntryCursor inside a
     * transaction.
     */
    static final class EventEntryCursorFactory implements CursorFactory<EventEntry> {
        @Override
        public Cursor<EventEntry> createCursor(Transaction tx, long cursor, BoxStore boxStore) {
            return new EventEntryCursor(tx, cursor, boxStore);
        }
    }

    /**
     * getId delegates to this getter to read the id from an entity.
     */
    private static final EventEntryEntityInfo.EventEntryIdGetter idGetter = EventEntryEntityInfo.idGetter;

    /**
     * Many constant names differ from the EventEntryEntityInfo property they read; for example,
     * cardNumberProperty holds amountCurrency's id. put pairs each constant with the entity value
     * that matches the right-hand side, so the right-hand side decides which column gets written.
     */
    private final static int accountIdProperty = EventEntryEntityInfo.accountIdProperty.id;
    private final static int eventDateProperty = EventEntryEntityInfo.eventDateProperty.id;
    private final static int paymentDateProperty = EventEntryEntityInfo.paymentDateProperty.id;
    private final static int terminalDateProperty = EventEntryEntityInfo.terminalDateProperty.id;
    private final static int amountProperty = EventEntryEntityInfo.amountProperty.id;
    private final static int cardNumberProperty = EventEntryEntityInfo.amountCurrencyProperty.id;
    private final static int actionProperty = EventEntryEntityInfo.actionProperty.id;
    private final static int secondaryTokenProperty = EventEntryEntityInfo.statusProperty.id;
    private final static int amountCurrencyProperty = EventEntryEntityInfo.serviceIdProperty.id;
    private final static int panHashProperty = EventEntryEntityInfo.serviceNameProperty.id;
    private final static int deviceNumProperty = EventEntryEntityInfo.fareNameProperty.id;
    private final static int serviceIdProperty = EventEntryEntityInfo.transportTypeIdProperty.id;
    private final static int fareNameProperty = EventEntryEntityInfo.transportNameProperty.id;
    private final static int transportNameProperty = EventEntryEntityInfo.idTagNameProperty.id;
    private final static int statusProperty = EventEntryEntityInfo.idTagIdProperty.id;
    private final static int ordernumberProperty = EventEntryEntityInfo.ticketNumberProperty.id;
    private final static int lastActionDateProperty = EventEntryEntityInfo.sortDateProperty.id;
    private final static int paramsRawProperty = EventEntryEntityInfo.paramsProperty.id;
    private final static int idtagNameProperty = EventEntryEntityInfo.actionTypeProperty.id;
    private final static int serviceNameProperty = EventEntryEntityInfo.panHashProperty.id;
    private final static int latlon1Property = EventEntryEntityInfo.positionProperty.id;
    private final static int latlon2Property = EventEntryEntityInfo.position2Property.id;
    private final static int amountStringProperty = EventEntryEntityInfo.orderNumberProperty.id;
    private final static int paramsProperty = EventEntryEntityInfo.deviceNumberProperty.id;
    private final static int sessionStatusProperty = EventEntryEntityInfo.parentIdProperty.id;
    private final static int parametersQrProperty = EventEntryEntityInfo.parametersQrProperty.id;
    private final static int transportTypeProperty = EventEntryEntityInfo.transportTypeProperty.id;
    private final static int fareShortNameProperty = EventEntryEntityInfo.fareShortNameProperty.id;
    private final static int depIdProperty = EventEntryEntityInfo.depIdProperty.id;
    private final static int regIdProperty = EventEntryEntityInfo.regIdProperty.id;
    private final static int merchantNameProperty = EventEntryEntityInfo.merchantNameProperty.id;
    private final static int merchantLoginProperty = EventEntryEntityInfo.merchantLoginProperty.id;
    private final static int stpId1Property = EventEntryEntityInfo.stpId1Property.id;
    private final static int stpId2Property = EventEntryEntityInfo.stpId2Property.id;
    private final static int idtagTypeProperty = EventEntryEntityInfo.idtagTypeProperty.id;
    private final static int parametersProperty = EventEntryEntityInfo.parametersProperty.id;
    private final static int sourceAmountProperty = EventEntryEntityInfo.sourceAmountProperty.id;

    private final static int deviceAmountProperty = EventEntryEntityInfo.deviceAmountProperty.id;
    private final static int lastNameProperty = EventEntryEntityInfo.lastNameProperty.id;
    private final static int firstNameProperty = EventEntryEntityInfo.firstNameProperty.id;

    /**
     * Binds the native cursor handle to EventEntry's entity info and to the owning store.
     */
    public EventEntryCursor(Transaction tx, long cursor, BoxStore boxStore) {
        super(tx, cursor, EventEntryEntityInfo.instance, boxStore);
    }

    @Override
    public long getId(EventEntry entity) {
        return idGetter.getId(entity);
    }

    /**
     * Puts an object into its box.
     *
     * @return The ID of the object within its box.
     */
    @Override
    public long put(EventEntry entity) {
        // A zero property id leaves its slot unused, so each nullable value is written only when
        // present. For example, a null amountCurrency gives __id2 = 0, the string slot is skipped
        // and nothing is written for that column.
        String amountCurrency = entity.getAmountCurrency();
        int __id2 = amountCurrency != null ? cardNumberProperty : 0;
        String action = entity.action;
        int __id3 = action != null ? actionProperty : 0;
        String status_ = entity.getStatus();
        int __id4 = status_ != null ? secondaryTokenProperty : 0;
        String serviceName = entity.getServiceName();
        int __id5 = serviceName != null ? panHashProperty : 0;
        Map<String, String> parameters = entity.parameters;
        int __id22 = parameters != null ? parametersProperty : 0;
        // Flag 1 marks this as the first batch of a multi-call put and starts a new record; the
        // key is 0 because the id is passed only with the final batch. The four strings fill the
        // string slots and the converted parameters map fills the first byte-array slot; the last
        // two pairs stay empty.
        collect430000(this.cursor, 0, 1,
                __id2, __id2 != 0 ? amountCurrency : null,
                __id3, __id3 != 0 ? action : null,
                __id4, __id4 != 0 ? status_ : null,
                __id5, __id5 != 0 ? serviceName : null,
                __id22, __id22 != 0 ? parametersConverter.convertToDatabaseValue(parameters) : null,

                0, null,
                0, null);

        String fareName = entity.getFareName();
        int __id9 = fareName != null ? deviceNumProperty : 0;
        String transportName = entity.getTransportName();
        int __id10 = transportName != null ? fareNameProperty : 0;
        String idTagName = entity.getIdTagName();
        int __id11 = idTagName != null ? transportNameProperty : 0;
        String ticketNumber = entity.getTicketNumber();
        int __id16 = ticketNumber != null ? ordernumberProperty : 0;

        // Middle batches pass flag 0 and only add properties to the record opened above, up to
        // four strings per call.
        collect400000(this.cursor, 0, 0,
                __id9, __id9 != 0 ? fareName : null,
                __id10, __id10 != 0 ? transportName : null,
                __id11, __id11 != 0 ? idTagName : null,
                __id16, __id16 != 0 ? ticketNumber : null);

        String params = entity.getParams();
        int __id6 = params != null ? paramsRawProperty : 0;
        String panHash = entity.getPanHash();
        int __id7 = panHash != null ? serviceNameProperty : 0;
        LatLng position = entity.getPosition();
        int __id8 = position != null ? latlon1Property : 0;
        LatLng position2 = entity.getPosition2();
        int __id13 = position2 != null ? latlon2Property : 0;

        // Positions go through LocationConverter before storage; a null position sends no value at
        // all, not a converted null.
        collect400000(this.cursor, 0, 0,
                __id6, __id6 != 0 ? params : null,
                __id7, __id7 != 0 ? panHash : null,
                __id8, __id8 != 0 ? startLocationConverter.convertToDatabaseValue(position) : null,
                __id13, __id13 != 0 ? endLocationConverter.convertToDatabaseValue(position2) : null);

        String orderNumber = entity.getOrderNumber();
        int __id18 = orderNumber != null ? amountStringProperty : 0;
        String deviceNumber = entity.getDeviceNumber();
        int __id24 = deviceNumber != null ? paramsProperty : 0;

        String parametersQr = entity.parametersQr;
        int __id25 = parametersQr != null ? parametersQrProperty : 0;
        String transportType = entity.transportType;
        int __id26 = transportType != null ? transportTypeProperty : 0;

        collect400000(this.cursor, 0, 0,
                __id18, __id18 != 0 ? orderNumber : null,
                __id24, __id24 != 0 ? deviceNumber : null,
                __id25, __id25 != 0 ? parametersQr : null,
                __id26, __id26 != 0 ? transportType : null);

        String fareShortName = entity.fareShortName;
        int __id27 = fareShortName != null ? fareShortNameProperty : 0;

        String depId = entity.depId;
        int __id28 = depId != null ? depIdProperty : 0;

        String regId = entity.regId;
        int __id29 = regId != null ? regIdProperty : 0;

        String merchantName = entity.merchantName;
        int __id30 = merchantName != null ? merchantNameProperty : 0;

        collect400000(this.cursor, 0, 0,
                __id27, __id27 != 0 ? fareShortName : null,
                __id28, __id28 != 0 ? depId : null,
                __id29, __id29 != 0 ? regId : null,
                __id30, __id30 != 0 ? merchantName : null);

        String merchantLogin = entity.merchantLogin;
        int __id31 = merchantLogin != null ? merchantLoginProperty : 0;

        String idtagType = entity.idtagType;
        int __id20 = idtagType != null ? idtagTypeProperty : 0;

        String lastName = entity.lastName;
        int __id32 = lastName != null ? lastNameProperty : 0;
        String firstName = entity.firstName;
        int __id33 = firstName != null ? firstNameProperty : 0;

        collect400000(this.cursor, 0, 0,
            __id31, __id31 != 0 ? merchantLogin : null,
            __id20, __id20 != 0 ? idtagType : null,
            __id32, __id32 != 0 ? lastName : null,
            __id33, __id33 != 0 ? firstName : null);

        // Primitive values have no null case, so their property ids are always passed, and an
        // amount or id of zero is stored as 0.
        double __id15 = entity.getAmount();
        long __id17 = entity.accountId;
        long __id12 = entity.getServiceId();
        long __id14 = entity.getTransportTypeId();
        int __id19 = entity.getActionType();
        long __id23 = entity.getParentId();
        long __id17b = entity.getIdTagId();
        long __id29b = entity.stpId1;

        // The slots in order are three empty string slots and one empty byte-array slot, then
        // three longs (account, service and transport type), the action type as the first int, two
        // empty ints, an empty float, and the amount as the double.
        collect313311(this.cursor, 0, 0,
            0, null,
            0, null,
            0, null,
            0, null,

            accountIdProperty, __id17,
            amountCurrencyProperty, __id12,
            serviceIdProperty, __id14,
            idtagNameProperty, __id19,

            0, 0,
            0, 0,
            0, 0,
            amountProperty, __id15
            );

        // In the second numeric batch, idTagId, parentId and stpId1 fill the three long slots and
        // every other slot stays empty.
        collect313311(this.cursor, 0, 0,
            0, null,
            0, null,
            0, null,
            0, null,
            statusProperty, __id17b,
            sessionStatusProperty, __id23,
            stpId1Property, __id29b,
            0, 0,

            0,0,
            0,0,
            0,0,
            0,0);

        // Boxed numbers and dates can be null. Because the property id is checked first, the
        // ternary below never unboxes a null Long.
        Long __id34 = entity.sourceAmount;
        int __id35 = __id34 != null ? sourceAmountProperty : 0;
        Long __id36 = entity.deviceAmount;
        int __id37 = __id36 != null ? deviceAmountProperty : 0;
        Date __id38 = entity.eventDate;
        int __id39 = __id38 != null ? eventDateProperty : 0;

        long __id3b = entity.stpId2;
        // Fills four long slots: stpId2, sourceAmount, deviceAmount, and eventDate as milliseconds
        // since the epoch from Date.getTime.
        collect004000(this.cursor, 0,
            0,
            stpId2Property, __id3b,

            __id35, __id35 != 0 ? __id34 : 0,
            __id37, __id37 != 0 ? __id36 : 0,
            __id39, __id39 != 0 ? __id38.getTime() : 0);


        Date paymentDate = entity.paymentDate;
        int __id40 = paymentDate != null ? paymentDateProperty : 0;
        Date terminalDate = entity.terminalDate;
        int __id41 = terminalDate != null ? terminalDateProperty : 0;
        Date lastActionDate = entity.getSortDate();
        int __id42 = lastActionDate != null ? lastActionDateProperty : 0;
        // Flag 2 completes the record, and this call passes entity.id as the key. With id 0 the
        // store assigns a new id; otherwise the stored object with that id is overwritten. The
        // call returns the final id.
        long __id = collect004000(this.cursor, entity.id,
            2,
            __id40, __id40 != 0 ? paymentDate.getTime() : 0,
            __id41, __id41 != 0 ? terminalDate.getTime() : 0,
            __id42, __id42 != 0 ? lastActionDate.getTime() : 0,
            0, 0);
        // Writing the id back makes a later put of the same object update it instead of inserting
        // a copy.
        entity.id = __id;

        return __id;
    }
}
