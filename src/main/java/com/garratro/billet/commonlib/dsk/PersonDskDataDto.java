/*
 * One entry in a person's data list; getDates turns its start and expiry strings into dates.
 */
package com.garratro.billet.commonlib.dsk;

import androidx.annotation.Keep;

import app.util.LocaleFormats;
import app.util.NullSafePair;

import java.util.Date;

@Keep
class PersonDskDataDto {

    String personId;
    String id;
    String name;
    boolean active;
    String expiryDate;
    String startDate;
    String dentryKey;
    String dkey;

    /**
     * Returns the parsed start and expiry dates, or null when either is null after parsing or
     * parsing throws. The thrown Exception routes the null case into the same catch.
     */
    NullSafePair<Date, Date> getDates() {
        try {
            Date start = LocaleFormats.parseIso8601(startDate);
            Date end = LocaleFormats.parseIso8601(expiryDate);
            if (start == null || end == null) {
                throw new Exception();
            }

            return NullSafePair.of(start, end);

        } catch (Exception ex) {
            return null;
        }
    }


}
