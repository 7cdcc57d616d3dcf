/*
 * Keeps server-supplied field descriptors in ObjectBox and answers lookups over them. storeLoaded
 * replaces the whole box with a new list, and the static methods then scan or query that box.
 * getByIdOrName matches an id, a raw name or any localized name, and it backs getLocalName,
 * getProfileTypeId and isRegular. getProfileTypeLocalNames and getPurchaseDelayMinutes read flags
 * from each field's params map.
 */
package com.garratro.billet.commonlib.data.dto;

import android.text.TextUtils;

import androidx.annotation.Keep;

import com.garratro.billet.commonlib.App;

import io.objectbox.Box;
import io.objectbox.BoxStore;
import io.objectbox.annotation.Entity;
import io.objectbox.query.QueryBuilder;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

@Entity
@Keep
public class SupportField {
    /**
     * Store key used by SupportFieldCursor, separate from the string id received in JSON.
     */
    long internalId;

    @com.google.gson.annotations.Expose
    @com.google.gson.annotations.SerializedName("id")
    public String id;

    @com.google.gson.annotations.Expose
    @com.google.gson.annotations.SerializedName("name")
    public String name;

    @com.google.gson.annotations.Expose
    @com.google.gson.annotations.SerializedName("params")
    public Map<String, String> params;

    @com.google.gson.annotations.Expose
    @com.google.gson.annotations.SerializedName("localizationMap")
    public Map<String, String> localizationMap;

    /**
     * Linear scan over every stored field in getAll order; the first field whose name, id or any
     * localization value equals idOrName wins. idOrName must not be null, since equals is called
     * on it.
     */
    private static SupportField getByIdOrName(String idOrName) {
        final BoxStore bs = App.getBoxStore();
        Box<SupportField> b = bs.boxFor(SupportField.class);
        for (SupportField sp : b.getAll()) {
            if (idOrName.equals(sp.name) || idOrName.equals(sp.id))
                return sp;
            if (sp.localizationMap == null)
                continue;

            for (String n: sp.localizationMap.values())
                if(idOrName.equals(n))
                    return sp;
        }
        return null;
    }

    /**
     * Falls back to name when there is no map or when the locale's entry is null or empty; for
     * example, the map {"en":""} with locale "en" returns name.
     */
    private String getLocalName(String locale) {
        if (this.localizationMap == null)
            return this.name;

        if (TextUtils.isEmpty(this.localizationMap.get(locale)))
            return this.name;

        return this.localizationMap.get(locale);
    }

    public static String getLocalName(String idOrRawName, String localeCode) {
        SupportField sp = getByIdOrName(idOrRawName);
        return sp == null ? null : sp.getLocalName(localeCode);
    }

    public static String getProfileTypeId(String idOrRawName) {
        SupportField sp = getByIdOrName(idOrRawName);
        return sp == null ? null : sp.id;
    }

    /**
     * @param locale -
     * @return localized names of the fields whose "used_in_obs" param is "1", the regular one first
     */
    public static List<String> getProfileTypeLocalNames(String locale) {
        // Regular fields are inserted at index 0, so a regular field comes first; if several are
        // regular, the last one scanned ends up first.
        List<String> ret = new ArrayList<>();
        final BoxStore bs = App.getBoxStore();
        Box<SupportField> b = bs.boxFor(SupportField.class);
        for (SupportField sp : b.getAll())
            if (sp.params != null && "1".equals(sp.params.get("used_in_obs"))) {
                if (sp.isRegular())
                    ret.add(0, sp.getLocalName(locale));
                else
                    ret.add(sp.getLocalName(locale));
            }
        return ret;
    }

    /**
     * Delay in minutes, taken from the "migrate_time" param of the "Obs" field
     *
     * @return default : 0
     */
    public static int getPurchaseDelayMinutes() {
        final BoxStore bs = App.getBoxStore();
        Box<SupportField> b = bs.boxFor(SupportField.class);
        SupportField f = b.query().equal(SupportFieldEntityInfo.nameProperty, "Obs", QueryBuilder.StringOrder.CASE_SENSITIVE)
                .build().findFirst();
        String s = (f != null && f.params != null
                ? f.params.get("migrate_time"): null);
        int ret = 0; // default
        // A missing field, params map or migrate_time entry gives "0". Text that is not an
        // integer, such as "15m", is caught and also gives 0, while "15" gives 15.
        if(s==null) s = "0";
        try {
            ret = Integer.parseInt(s);
        } catch (NumberFormatException ignored) {}
        return ret;
    }

    private boolean isRegular() {
        // Lower-cases with Locale.ROOT so that "Regular" and "REGULAR" match whatever the device
        // locale.
        return name != null && name.toLowerCase(Locale.ROOT).equals("regular");
    }

    public static boolean isRegular(String idOrRawName) {
        SupportField fld = getByIdOrName(idOrRawName);
        return fld != null && fld.isRegular();
    }

    public static void storeLoaded(List<SupportField> supportFields) {
        if (supportFields == null)
            return;
        // Descriptors without params are dropped before storing, and a null list returns before
        // the stored data is touched.
        List<SupportField> listFiltered = new ArrayList<>();
        for(SupportField sf: supportFields)
            if(sf.params!=null)
                listFiltered.add(sf);
        // Removal and insertion share one transaction, so a failing put does not leave the box
        // emptied.
        App.getBoxStore().runInTx(() -> {
            App.getBoxStore().boxFor(SupportField.class).removeAll();
            App.getBoxStore().boxFor(SupportField.class).put(listFiltered);
        });
    }
}
