/*
 * Turns one attendee of a DemoEvent into display strings, joining date and time in the same format
 * as describeEvent in EventsFragment.
 */
package com.garratro.billet.clientv2.events;

class TicketSummary
{
    String dateTime;
    String seat;
    String sector;
    String eventName;
    String personName;

    TicketSummary(DemoEvent event, DemoEvent.Person person)
    {
        dateTime = event.month + " " + event.day + ", " + event.year + "  " + event.time;
        eventName = event.name;
        personName = person.name;
        sector = person.sector;
        seat = person.seat;
    }
}
