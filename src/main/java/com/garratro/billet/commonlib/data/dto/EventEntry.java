/*
 * Holds one account event, such as a charge, refund, authorization or tap, as an ObjectBox entity,
 * built either from an ExternalEvent by fromExternal or from an EventEntryRaw record by fromRaw.
 * Both factories turn strings into numbers, dates and coordinates, then set sortDate, which
 * compareTo uses to order entries by time. The action string drives the is* predicates and three
 * lookups that turn action and actionType into string resource ids or localized text; each lookup
 * fills a field on its first call and reuses it afterwards. Static arrays pair raw action codes
 * with display labels by index, so fromDisplayAction can map a label back to its code.
 * LocationConverter writes a LatLng as "lat;lon" text and reads it back.
 */
package com.garratro.billet.commonlib.data.dto;

import android.content.Context;
import android.text.TextUtils;

import com.garratro.billet.commonlib.StringIds;
import com.garratro.billet.commonlib.data.rest.tron.ExternalEvent;
import com.google.android.gms.maps.model.LatLng;

import app.core.CurrencyUnit;
import app.util.AppUtils;
import app.util.LocaleFormats;

import io.objectbox.annotation.Entity;
import io.objectbox.converter.PropertyConverter;

import java.text.ParseException;
import java.util.Date;
import java.util.Map;

/**
 * Entity persisted through ObjectBox and ordered by sortDate; instances come from the static
 * factories fromExternal and fromRaw.
 */
@Entity
public class EventEntry implements Comparable<EventEntry> {

    /**
     * Raw action codes compared case-sensitively against the action field; the is* predicates and
     * the switches in the text lookups all key on these exact strings.
     */
    public static final String ACTION_CREDIT = "CREDIT";
    public static final String ACTION_DEBIT = "DEBIT";

    public static final String ACTION_AUTHORIZATION = "AUTHORIZATION";
    public static final String ACTION_REAUTH = "REPAYMENT_ATTEMPT";
    public static final String ACTION_TAP = "TAP";

    public static final String ACTION_REVERSAL = "REVERSAL";

    /**
     * Status codes; only an exact "CLOSED" counts as closed in isClosed and getStatusText, so any
     * other value, null included, reads as open.
     */
    public static final String STATUS_DONE = "CLOSED";
    public static final String STATUS_OPEN = "OPEN";

    /**
     * Lazily built, shared arrays; each getter returns the same instance on every call, so a
     * caller that writes into one changes it for all callers.
     */
    private static String[] actionsTopRaw = null;
    private static String[] actionsAllRaw = null;
    private static String[] actionsAllDisplay = null;

    public String action;
    private String status;
    /**
     * Stored in major units; fromExternal fills it through CurrencyUnit.toMajor, while fromRaw
     * parses a decimal string directly.
     */
    private double amount = 0.0;
    private String amountCurrency = "";
    public String actionBasic = null;
    public String fareShortName;
    private String fareName;
    private String transportName;
    public String depId;
    public String description;
    private long idTagId;
    private String idTagName;
    private String ticketNumber;
    private String orderNumber;
    private String panHash;
    protected long id;
    protected long accountId;
    private String deviceNumber;
    private long transportTypeId;
    private long serviceId;
    private String serviceName;
    public String merchantName;
    public String merchantLogin;
    private LatLng position;
    private LatLng position2;
    /**
     * Key for compareTo; fromRaw sets it from latestDate, fromExternal from eventDate or
     * paymentDate.
     */
    private Date sortDate;
    protected Date eventDate = null;      // время транзакции / события
    protected Date terminalDate = null;
    protected Date paymentDate = null;
    private String params;
    private long parentId;
    /**
     * Numeric sub-code that getActionDesc and getExtendedActionText combine with action to choose
     * a resource id.
     */
    private int actionType;         // код события
    /**
     * 0 means not yet computed for getExtendedActionText.
     */
    private int actionExtended = 0; // код расширенного описания действия из ресурсов
    /**
     * -1 means not yet computed; after getActionDesc runs, 0 means the action has no description.
     */
    private int actionDesc = -1;    // код подробного описания действия из ресурсов
    public boolean isOpenTapGroup = false;
    /**
     * Cache for isAuthorization; null means it has not been computed yet.
     */
    private Boolean ride = null;
    public String regId;
    public Map<String, String> parameters;
    public String transportType;
    /**
     * Set only by fromExternal, marking entries that came from an ExternalEvent.
     */
    public boolean isExternal = false;
    public long stpId1;
    public long stpId2;
    public Long sourceAmount;
    public Long deviceAmount;

    public String firstName;
    public String lastName;
    public String parametersQr;

    public String idtagType;

    /**
     * Builds an entry from an ExternalEvent, or returns null when the id, the amount or the
     * currency can't be read, or when neither date parses.
     */
    public static EventEntry fromExternal(ExternalEvent event) {
        EventEntry entry = new EventEntry();
        entry.isExternal = true;
        // Any exception in this block, such as a missing "id" key, a non-numeric amount or a
        // currency code that CurrencyUnit.of rejects, drops the whole event by returning null.
        try {
            entry.id = Long.parseLong(event.attributes.params.get("id"));

            final CurrencyUnit cu = CurrencyUnit.of(event.attributes.amountCurrency);
            // The amount arrives as a whole-number string; it is parsed as a long and converted by
            // the currency unit's toMajor, and the unit's symbol rather than its code is stored.
            entry.amount = cu.toMajor(Long.parseLong(event.attributes.amount));
            entry.amountCurrency = cu.getSymbol();
        } catch (Exception e) {
            return null;
        }

        // Normalises status: a case-insensitive "closed" becomes exactly STATUS_DONE, anything
        // else, null included, becomes STATUS_OPEN, so isClosed works on external entries.
        entry.status = STATUS_DONE.equalsIgnoreCase(event.attributes.status) ? STATUS_DONE : STATUS_OPEN;
        // A null action becomes an empty string, so the switch statements in getActionText and the
        // other lookups get a non-null value and fall to their default branches.
        entry.action = event.attributes.action != null ? event.attributes.action : "";
        entry.description = event.attributes.description;
        // A date that fails to parse is left null; the event survives as long as one of the two
        // dates parsed.
        try {
            entry.paymentDate = LocaleFormats.parseIso8601(event.attributes.paymentDate);
        } catch (Exception ignored) {

        }
        try {
            entry.eventDate = LocaleFormats.parseIso8601(event.attributes.eventDate);
        } catch (Exception ignored) {

        }
        // An event without any usable date can't be placed in time, so it is rejected.
        if (entry.paymentDate == null && entry.eventDate == null) {
            return null;
        }
        // eventDate is listed ahead of paymentDate; terminalDate is never set on external entries.
        entry.sortDate = AppUtils.firstNonNull(new Date[]{entry.eventDate, entry.paymentDate});

        return entry;
    }

    /**
     * Copies an EventEntryRaw field by field, turning numeric strings into numbers and ISO-8601
     * strings into dates.
     */
    public static EventEntry fromRaw(EventEntryRaw raw) {
        EventEntry entry = new EventEntry();
        // id is parsed without an emptiness check, so an empty or non-numeric raw id throws
        // NumberFormatException out of this method.
        entry.id = Long.parseLong(raw.id);
        // Optional numeric fields map an empty or null string to 0; a non-empty value that isn't a
        // number still throws.
        entry.accountId = TextUtils.isEmpty(raw.accountId) ? 0 : Long.parseLong(raw.accountId);
        entry.action = raw.action;
        entry.actionType = raw.actionType;
        entry.amount = TextUtils.isEmpty(raw.amount) ? 0 : Double.parseDouble(raw.amount);
        entry.amountCurrency = raw.amountCurrency;
        entry.depId = raw.depId;
        entry.deviceNumber = raw.deviceNum;
        // parseDate returns null for a missing or unparseable date, so one bad date does not abort
        // the whole record.
        entry.eventDate = parseDate(raw.eventDate, "eventDate", entry.id);
        entry.fareName = raw.fareName;
        entry.fareShortName = raw.fareShortName;
        entry.idTagId = TextUtils.isEmpty(raw.idtagId) ? 0 : Long.parseLong(raw.idtagId);
        entry.idTagName = raw.idtagName;
        // A missing point, or one whose latitude and longitude both lie within 0.001 of zero,
        // becomes null; for example (0.0004, -0.0002) is dropped, while (0.0004, 37.6) is kept
        // because only one coordinate is near zero.
        entry.position = raw.latlon1 == null || (Math.abs(raw.latlon1.x) < 0.001 && Math.abs(raw.latlon1.y) < 0.001) ? null : new LatLng(raw.latlon1.x, raw.latlon1.y);
        entry.position2 = raw.latlon2 == null || (Math.abs(raw.latlon2.x) < 0.001 && Math.abs(raw.latlon2.y) < 0.001) ? null : new LatLng(raw.latlon2.x, raw.latlon2.y);
        entry.merchantLogin = raw.merchantLogin;
        entry.merchantName = raw.merchantName;
        entry.orderNumber = raw.ordernumber;
        entry.panHash = raw.panHash;
        entry.params = raw.params;
        // Only the "qr" entry of the parameters map is pulled out here; the full map is kept in
        // parameters below.
        entry.parametersQr = raw.parameters != null ? raw.parameters.get("qr") : null;
        entry.paymentDate = parseDate(raw.paymentDate, "paymentDate", entry.id);
        entry.regId = raw.regId;
        entry.serviceId = TextUtils.isEmpty(raw.serviceId) ? 0 : Long.parseLong(raw.serviceId);
        entry.serviceName = raw.serviceName;
        // Status is copied as is, with no normalisation, so isClosed holds only if the raw value
        // is exactly "CLOSED".
        entry.status = raw.status;
        entry.terminalDate = parseDate(raw.terminalDate, "terminalDate", entry.id);
        entry.ticketNumber = raw.ticketNumber;
        entry.transportName = raw.transportName;
        entry.transportType = raw.transportType;
        entry.transportTypeId = TextUtils.isEmpty(raw.transportTypeId) ? 0 : Long.parseLong(raw.transportTypeId);
        // Missing stop ids become 0.
        entry.stpId1 = raw.stpId1 == null ? 0 : raw.stpId1;
        entry.stpId2 = raw.stpId2 == null ? 0 : raw.stpId2;
        // The sort key comes from latestDate, which lists eventDate, terminalDate and paymentDate
        // in that order, so it must run after all three dates are set above.
        entry.setSortDate(entry.latestDate());
        entry.parameters = raw.parameters;
        entry.idtagType = raw.idtagType;

        entry.sourceAmount = raw.sourceAmount;
        entry.deviceAmount = raw.deviceAmount;

        entry.firstName = raw.firstName;
        entry.lastName = raw.lastName;

        return entry;
    }

    /**
     * Parses an ISO-8601 string for fromRaw; fieldName and id are used only to build the log
     * message.
     */
    private static Date parseDate(String dateString, String fieldName, long id) {
        try {
            // Заполнение только при валидных данных
            return TextUtils.isEmpty(dateString) ? null : LocaleFormats.parseIso8601(dateString);
        } catch (ParseException | ArrayIndexOutOfBoundsException e) {
            // Parse and index errors are reported to the app log and to AuditEvent, e.g. "Invalid
            // eventDate in 42: abc", and then null is returned; any other exception type is not
            // caught and propagates to the caller.
            AppUtils.logError(e);
            AppUtils.logDebug("Invalid "+ fieldName + " in " + id + ": " + dateString);
            AuditEvent.logException(e);
            AuditEvent.log("log", "Invalid "+ fieldName + " in " + id + ": " + dateString);
        }
        return null;
    }

    /**
     * Returns the four codes REVERSAL, AUTHORIZATION, CREDIT and DEBIT, a subset of
     * getActionsAllRaw without REPAYMENT_ATTEMPT and TAP.
     */
    public static String[] getActionsTopRaw() {
        if (actionsTopRaw != null) {
            return actionsTopRaw;
        } else {
            actionsTopRaw = new String[]{
                    ACTION_REVERSAL,
                    ACTION_AUTHORIZATION,
                    ACTION_CREDIT,
                    ACTION_DEBIT};
            return actionsTopRaw;
        }
    }

    /**
     * Maps a localized action label back to its raw code by finding the label's index in
     * getActionsAllDisplay and taking the same index in getActionsAllRaw; returns null when no
     * label matches, including when displayAction is null.
     */
    public static String fromDisplayAction(Context context, String displayAction) {
        for (int i = 0; i < getActionsAllDisplay(context).length; i++) {
            if (getActionsAllDisplay(context)[i].equals(displayAction)) {
                // Works only because the display array and the raw array list the six actions in
                // the same order; reordering one without the other returns the wrong code.
                return getActionsAllRaw()[i];
            }
        }
        return null;
    }

    /**
     * Labels are resolved once, from the first Context passed in, and the cached array is returned
     * afterwards regardless of the context argument.
     */
    public static String[] getActionsAllDisplay(Context context) {
        if (actionsAllDisplay != null) {
            return actionsAllDisplay;
        } else {
            actionsAllDisplay = new String[]{
                    context.getString(StringIds.actionReversal),
                    context.getString(StringIds.actionAuthorization),
                    context.getString(StringIds.actionCredit),
                    context.getString(StringIds.actionDebit),
                    context.getString(StringIds.actionReauth),
                    context.getString(StringIds.actionTap)};
            return actionsAllDisplay;
        }
    }

    /**
     * The order here must match getActionsAllDisplay entry for entry, because fromDisplayAction
     * pairs the two arrays by index.
     */
    public static String[] getActionsAllRaw() {
        if (actionsAllRaw != null) {
            return actionsAllRaw;
        } else {
            actionsAllRaw = new String[]{
                    ACTION_REVERSAL,
                    ACTION_AUTHORIZATION,
                    ACTION_CREDIT,
                    ACTION_DEBIT,
                    ACTION_REAUTH,
                    ACTION_TAP
            };
            return actionsAllRaw;
        }
    }

    public double getAmount() {
        return amount;
    }

    public String getAmountCurrency() {
        return amountCurrency;
    }

    public String getDeviceNumber() {
        return deviceNumber;
    }

    /**
     * Combines the passenger's names: with both present returns "last, first", for example "L, F";
     * with one present returns just that one; with both empty or null returns null.
     */
    public String getPassengerName() {
        if(!TextUtils.isEmpty(lastName) || !TextUtils.isEmpty(firstName)) {
            if(TextUtils.isEmpty(lastName)) {
                return firstName;
            }
            if(TextUtils.isEmpty(firstName)) {
                return lastName;
            }
            else {
                return lastName + ", " + firstName;
            }
        }
        else
            return null;
    }

    public Date getEventDate() {
        return eventDate;
    }

    public String getFareName() {
        return fareName;
    }

    public long getId() {
        return id;
    }

    public long getIdTagId() {
        return idTagId;
    }

    public String getIdTagName() {
        return idTagName;
    }

    /**
     * Falls back from merchantName to merchantLogin, and to an empty string when both are empty or
     * null.
     */
    public String getMerchantDisplayName() {
        return !TextUtils.isEmpty(merchantName) ?
                merchantName : !TextUtils.isEmpty(merchantLogin) ?
                merchantLogin : "";
    }

    public String getOrderNumber() {
        return orderNumber;
    }

    public String getPanHash() {
        return panHash;
    }

    public String getParams() {
        return params;
    }

    public long getParentId() {
        return parentId;
    }

    public LatLng getPosition() {
        return position;
    }

    public LatLng getPosition2() {
        return position2;
    }

    long getServiceId() {
        return serviceId;
    }

    /**
     * Returns an empty string instead of null so callers can display it directly.
     */
    public String getServiceName() {
        return serviceName == null ? "" : serviceName;
    }

    public Date getSortDate() {
        return sortDate;
    }

    public String getStatus() {
        return status;
    }

    /**
     * Any status other than exactly "CLOSED" is shown with the open label.
     */
    public String getStatusText(Context context) {
        return STATUS_DONE.equals(status) ? context.getString(StringIds.statusClosed) :
                context.getString(StringIds.statusOpen);
    }

    public Date getTerminalDate() {
        return terminalDate;
    }

    public String getTicketNumber() {
        return ticketNumber;
    }

    /**
     * Orders entries by sortDate ascending, oldest first; getTime is called on both sides, so both
     * entries need a non-null sortDate.
     */
    @Override
    public int compareTo(EventEntry other) {
        return Long.compare(getSortDate().getTime(), other.getSortDate().getTime());
    }

    /**
     * Returns an empty string instead of null so callers can display it directly.
     */
    public String getTransportName() {
        return transportName == null ? "" : transportName;
    }

    long getTransportTypeId() {
        return transportTypeId;
    }

    public boolean isClosed() {
        return STATUS_DONE.equals(status);
    }

    public boolean isCredit() {
        return EventEntry.ACTION_CREDIT.equals(action);
    }

    /**
     * Candidate dates are passed in the order eventDate, terminalDate, paymentDate; fromRaw uses
     * this result as the sort key.
     */
    public Date latestDate() {
        return AppUtils.firstNonNull(new Date[]{eventDate, terminalDate, paymentDate});
    }

    public boolean isDebit() {
        return EventEntry.ACTION_DEBIT.equals(action);
    }

    /**
     * CHARGE/списание: собственно списание, авторизация и повтор списания
     */
    public boolean isCharge() {
        return isDebit() || isAuthorization() || isReauth();
    }

    /**
     * REFUND/возврат: возврат средств или отмена операции списания
     */
    public boolean isRefund() {
        return isCredit() || isReversal();
    }

    public boolean isReauth() {
        return EventEntry.ACTION_REAUTH.equals(action);
    }

    public boolean isReversal() {
        return EventEntry.ACTION_REVERSAL.equals(action);
    }

    public boolean isTap() {
        return EventEntry.ACTION_TAP.equals(action);
    }

    // A trip is the ride authorization (the field ride caches it).
    public boolean isTrip() {
        return isAuthorization();
    }

    // A payment is the debit.
    public boolean isPayment() {
        return isDebit();
    }

    // результат кэшируется в поле ride
    public boolean isAuthorization() {
        if (ride == null) {
            ride = EventEntry.ACTION_AUTHORIZATION.equals(action);
        }
        return ride;
    }

    public long getAccountId() {
        return accountId;
    }

    /**
     * Returns localized text for the basic action and stores it in actionBasic, so later calls
     * skip the lookup and ignore the context argument; codes outside the six known actions get the
     * generic "other" text.
     */
    public String getActionText(Context context) {
        if (actionBasic == null) {
            int res;
            // A switch on a String throws NullPointerException when action is null, so action must
            // be set before calling; fromExternal maps null to an empty string, fromRaw copies it
            // as is.
            switch (action) {
                case ACTION_DEBIT: {
                    res = StringIds.actionDebit;
                    break;
                }
                case ACTION_CREDIT: {
                    res = StringIds.actionCredit;
                    break;
                }
                case ACTION_REAUTH: {
                    res = StringIds.actionReauth;
                    break;
                }
                case ACTION_TAP: {
                    res = StringIds.actionTap;
                    break;
                }
                case ACTION_AUTHORIZATION: {
                    res = StringIds.actionAuthorization;
                    break;
                }
                case ACTION_REVERSAL: {
                    res = StringIds.actionReversal;
                    break;
                }
                default: {
                    res = StringIds.actionOther;
                    break;
                }
            }
            actionBasic = context.getString(res);
        }
        return actionBasic;
    }

    /**
     * Setting a new action does not clear ride, actionBasic, actionDesc or actionExtended, so
     * results already cached from the old action stay as they were.
     */
    @SuppressWarnings("unused")
    public void setAction(String action) {
        this.action = action;
    }

    /**
     * Stores a LatLng as "latitude;longitude" text built from Java's default double formatting,
     * e.g. LatLng(55.75, 37.62) becomes "55.75;37.62", and parses it back.
     */
    public static class LocationConverter implements PropertyConverter<LatLng, String> {
        @Override
        public LatLng convertToEntityProperty(String databaseValue) {
            if (databaseValue == null) {
                return null;
            } else {
                // Only the first two tokens are read; a value without ";" throws
                // ArrayIndexOutOfBoundsException and a non-numeric token throws
                // NumberFormatException.
                String[] tokens = databaseValue.split(";");
                double lat = Double.parseDouble(tokens[0]),
                        lon = Double.parseDouble(tokens[1]);
                return new LatLng(lat, lon);
            }
        }

        @Override
        public String convertToDatabaseValue(LatLng entityProperty) {
            return entityProperty == null ? null : entityProperty.latitude + ";" + entityProperty.longitude;
        }
    }

    /**
     * Returns a string resource id for a detailed description of the action, or 0 when there is
     * none; action must be non-null because it is switched on.
     */
    public int getActionDesc() {
        if (actionDesc == -1) {
            // CREDIT and DEBIT pick a description by actionType, AUTHORIZATION and REVERSAL have
            // one fixed description, and every other action, TAP and REPAYMENT_ATTEMPT included,
            // gets 0.
            switch (action) {
                case ACTION_CREDIT: {
                    switch (actionType) {
                        case 3: {
                            actionDesc = StringIds.creditType3Desc;
                            break;
                        }
                        case 32: {
                            actionDesc = StringIds.creditType32Desc;
                            break;
                        }
                        case 40: {
                            actionDesc = StringIds.creditType40Desc;
                            break;
                        }
                        case 43: {
                            actionDesc = StringIds.creditType43Desc;
                            break;
                        }
                        case 45: {
                            actionDesc = StringIds.creditType45Desc;
                            break;
                        }
                        case 41: {
                            actionDesc = StringIds.creditType41Desc;
                            break;
                        }
                        case 44: {
                            actionDesc = StringIds.creditType44Desc;
                            break;
                        }
                        case 42: {
                            actionDesc = StringIds.creditType42Desc;
                            break;
                        }
                        // An unlisted type stores 0, which differs from the -1 sentinel, so the
                        // lookup is not repeated; for example DEBIT with type 7 returns 0 on every
                        // call.
                        default: {
                            actionDesc = 0;
                            break;
                        }
                    }
                    break;
                }
                case ACTION_DEBIT: {
                    switch (actionType) {
                        case 1: {
                            actionDesc = StringIds.debitType1Desc;
                            break;
                        }
                        case 2: {
                            actionDesc = StringIds.debitType2Desc;
                            break;
                        }
                        case 3: {
                            actionDesc = StringIds.debitType3Desc;
                            break;
                        }
                        case 6: {
                            actionDesc = StringIds.debitType6Desc;
                            break;
                        }
                        case 54: {
                            actionDesc = StringIds.debitType54Desc;
                            break;
                        }
                        case 51: {
                            actionDesc = StringIds.debitType51Desc;
                            break;
                        }
                        case 52: {
                            actionDesc = StringIds.debitType52Desc;
                            break;
                        }
                        case 53: {
                            actionDesc = StringIds.debitType53Desc;
                            break;
                        }
                        case 30: {
                            actionDesc = StringIds.debitType30Desc;
                            break;
                        }
                        default: {
                            actionDesc = 0;
                            break;
                        }
                    }
                    break;
                }
                case ACTION_AUTHORIZATION: {
                    actionDesc = StringIds.authorizationDesc;
                    break;
                }
                case ACTION_REVERSAL: {
                    actionDesc = StringIds.reversalDesc;
                    break;
                }
                default:
                    actionDesc = 0;
                    break;
            }
        }
        return actionDesc;
    }

    /**
     * Lets callers override the key that compareTo orders by.
     */
    public void setSortDate(Date sortDate) {
        this.sortDate = sortDate;
    }

    /**
     * Returns a string resource id for a type-specific action label; each action falls back to its
     * basic label when actionType is not listed, and unknown actions get the "other" label.
     */
    public int getExtendedActionText() {
        // 0 marks the value as not yet computed; action must be non-null because it is switched
        // on.
        if (actionExtended == 0) {
            switch (action) {
                case ACTION_TAP: {
                    switch (actionType) {
                        // Example: TAP with type 72 gives tapType72, while TAP with type 10 falls
                        // back to actionTap.
                        case 72: {
                            actionExtended = StringIds.tapType72;
                            break;
                        }
                        case 73: {
                            actionExtended = StringIds.tapType73;
                            break;
                        }
                        default:
                            actionExtended = StringIds.actionTap;
                    }
                    break;
                }
                case ACTION_CREDIT: {
                    switch (actionType) {
                        case 42: {
                            actionExtended = StringIds.creditType42;
                            break;
                        }
                        case 41: {
                            actionExtended = StringIds.creditType41;
                            break;
                        }
                        // Type 90 maps to the shared actionType90 label under both CREDIT and
                        // DEBIT.
                        case 90: {
                            actionExtended = StringIds.actionType90;
                            break;
                        }
                        case 43: {
                            actionExtended = StringIds.creditType43;
                            break;
                        }
                        case 9: {
                            actionExtended = StringIds.creditType9;
                            break;
                        }
                        case 44: {
                            actionExtended = StringIds.creditType44;
                            break;
                        }
                        case 3: {
                            actionExtended = StringIds.creditType3;
                            break;
                        }
                        default:
                            actionExtended = StringIds.actionCredit;
                            break;
                    }
                    break;
                }
                case ACTION_REAUTH: {
                    actionExtended = StringIds.actionReauth;
                    break;
                }
                case ACTION_REVERSAL: {
                    actionExtended = StringIds.actionReversal;
                    break;
                }
                // AUTHORIZATION has its own labels for types 4 and 5; other types use the plain
                // authorization label.
                case ACTION_AUTHORIZATION: {
                    switch (actionType) {
                        case 4: {
                            actionExtended = StringIds.authorizationType4;
                            break;
                        }
                        case 5: {
                            actionExtended = StringIds.authorizationType5;
                            break;
                        }
                        default:
                            actionExtended = StringIds.actionAuthorization;
                    }

                    break;
                }
                case ACTION_DEBIT: {
                    switch (actionType) {
                        case 1: {
                            actionExtended = StringIds.debitType1;
                            break;
                        }
                        case 2: {
                            actionExtended = StringIds.debitType2;
                            break;
                        }
                        case 3: {
                            actionExtended = StringIds.debitType3;
                            break;
                        }
                        case 6: {
                            actionExtended = StringIds.debitType6;
                            break;
                        }
                        case 9: {
                            actionExtended = StringIds.debitType9;
                            break;
                        }
                        case 53: {
                            actionExtended = StringIds.debitType53;
                            break;
                        }
                        case 52: {
                            actionExtended = StringIds.debitType52;
                            break;
                        }
                        case 51: {
                            actionExtended = StringIds.debitType51;
                            break;
                        }
                        case 54: {
                            actionExtended = StringIds.debitType54;
                            break;
                        }
                        case 90: {
                            actionExtended = StringIds.actionType90;
                            break;
                        }
                        default:
                            actionExtended = StringIds.actionDebit;
                    }
                    break;
                }
                default: {
                    actionExtended = StringIds.actionOther;
                }
            }
        }

        return actionExtended;
    }

    /**
     * Raw numeric sub-code read by getActionDesc and getExtendedActionText; fromRaw copies it,
     * fromExternal leaves it at 0.
     */
    public int getActionType() {
        return actionType;
    }
}
