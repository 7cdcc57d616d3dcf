package com.garratro.billet.clientv2.events;

import androidx.annotation.Keep;

import java.util.List;

/**
 * An upcoming event of the demo list (raw demo_events). The same shape is stored in SecurePrefs
 * under purchasedIds (with the persons bought for) and notifyIds (with notifyDays); two events are
 * equal when their ids are, so a stored copy matches the event read from the file.
 */
@Keep
class DemoEvent {
    long id;
    String name;
    String description;
    String month;
    int day;
    int year;
    String time;

    /** Days before the event to notify, null while no notification is set. */
    Integer notifyDays;

    /** The bought tickets, one a person; null while none is bought. */
    List<Person> persons;

    /** Price of one ticket and the sector chosen in the purchase flow. */
    double ticketPrice;
    String sectorName;

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof DemoEvent)) return false;
        return id == ((DemoEvent) o).id;
    }

    @Override
    public int hashCode() {
        return Long.hashCode(id);
    }

    /** One ticket holder: name, sector and seat number. */
    @Keep
    static class Person {
        String name;
        String sector;
        String seat;
    }
}
