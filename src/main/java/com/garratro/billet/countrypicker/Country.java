/*
 * Models one selectable country: ISO code, display name, dial code, flag drawable id and a mask.
 * setDialCode splits the dial code into digit-only prefixes that matchesPrefix tests a number
 * against. loadFlagResId resolves the flag drawable by name on demand.
 */
package com.garratro.billet.countrypicker;

import android.content.Context;
import android.text.TextUtils;

import java.util.Locale;

public class Country {
    private String isoCode;
    private String dialCode;
    private String name;
    private int flagResId;

    private String[] dialCodePrefixes;

    private String mask;

    Country() {
    }

    Country(String isoCode, String name, String dialCode, int flagResId, String mask) {
        this.isoCode = isoCode;
        this.name = name;
        // Goes through setDialCode so the prefix array is built; a null dial code would fail in
        // split.
        setDialCode(dialCode);
        this.flagResId = flagResId;
        this.mask = mask;
    }

    public String getIsoCode() {
        return isoCode;
    }

    public String getDialCode() {
        return dialCode == null ? "" : dialCode;
    }

    public int getFlagResId() {
        return flagResId;
    }

    public String getName() {
        return name;
    }

    /**
     * Loads the flag's drawable resource id for the given country
     */
    public void loadFlagResId(Context context) {
        // The lookup only runs while the id is -1; any other value, including 0, is kept.
        // getIdentifier returns 0 when no drawable with that flag_ name exists, so a miss is not
        // retried.
        if (flagResId != -1) return;


        try {
            String tmp = "flag" + "_" + isoCode.toLowerCase(Locale.ENGLISH);

            flagResId = context.getResources()
                    .getIdentifier(tmp, "drawable", context.getPackageName());
        } catch (Exception e) {
            e.printStackTrace();
            flagResId = -1;
        }
    }

    public boolean matchesPrefix(String prefix) {
        // Requires setDialCode to have run. Example: dial code "+44,+44-1481" gives prefixes "44"
        // and "441481", so "447700" matches through "44". A prefix that sanitises to empty matches
        // every input.
        for (String dialPrefix : dialCodePrefixes) {
            if (prefix.startsWith(dialPrefix))
                return true;
        }
        return false;
    }

    public void setIsoCode(String isoCode) {
        this.isoCode = isoCode;

        // A name already set is kept; otherwise the name comes from the default locale's display
        // name for this ISO code.
        if (TextUtils.isEmpty(this.name))
            this.name = (new Locale("", this.isoCode)).getDisplayName();
    }

    public void setDialCode(String dialCode) {
        this.dialCode = dialCode;

        //dialCode can contain many prefixes split by ,
        dialCodePrefixes = dialCode.split(",");
        for (int i = 0; i < dialCodePrefixes.length; i++) {
            //sanitise prefix by removing anything except numbers
            dialCodePrefixes[i] = dialCodePrefixes[i].replaceAll("[^0-9]", "");
        }
    }
}
