/*
 * Person record with a list of data entries, checked for an active student benefit.
 */
package com.garratro.billet.commonlib.dsk;

import androidx.annotation.Keep;

import java.util.List;

@Keep
public class PersonDskDto {
    String id;
    List<PersonDskDataDto> personDatas;

    /**
     * True on the first entry that is active, has dkey benefit and dentryKey student, and whose
     * dates both parse; a null list gives false.
     */
    public boolean isStudentBenefit() {
        if (personDatas == null) {
            return false;
        }

        for (PersonDskDataDto d : personDatas) {
            if (d.active && "benefit".equals(d.dkey) && "student".equals(d.dentryKey)) {
                if (d.getDates() != null) {
                    return true;
                }
            }
        }

        return false;
    }
}
