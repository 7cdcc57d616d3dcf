/*
 * Builds the lock_ticket request body from a found trip. It collects the ids of the available
 * places on the first coach of the first step, and the ids of that step's route points. It then
 * makes one ticket per requested unit, all sharing the fare kind, the coach's work order and the
 * route list.
 */
package com.garratro.billet.commonlib.data.dtotrain;

import androidx.annotation.Keep;

import java.util.ArrayList;
import java.util.List;

/**
 * Body of api/v2/tickets/lock_ticket for a found trip: quantity tickets on the first coach of the
 * trip's first step, each on the next free place.
 */
@Keep
public class LockTicketRequestMoja {

    @Keep
    public static class Ticket {
        public String seatId;
        public String fareKind;
        public TicketRequestMoja.EmptyPerson person;
        public String workOrderId;
        public List<String> tripPoints;
    }

    public List<Ticket> tickets;

    /**
     * trip.steps and the train's servicePoints must be non-empty, or get(0) throws.
     */
    public LockTicketRequestMoja(SearchResultMoja trip, String fareKind, int quantity) {
        tickets = new ArrayList<>();
        SearchResultMoja.Step step = trip.steps.get(0);
        SearchResultMoja.ServicePoint coach = step.train.servicePoints.get(0);
        List<String> freeSeatIds = new ArrayList<>();
        if (coach.places != null) {
            for (SearchResultMoja.Place place : coach.places) {
                if (place.available) {
                    freeSeatIds.add(place.id);
                }
            }
        }
        List<String> tripPoints = new ArrayList<>();
        if (step.route != null) {
            for (SearchResultMoja.RoutePoint point : step.route) {
                tripPoints.add(point.id);
            }
        }
        for (int i = 0; i < quantity; i++) {
            Ticket ticket = new Ticket();
            // Free places are handed out in list order; with two free places and quantity 3, the
            // third ticket gets a null seatId.
            ticket.seatId = i < freeSeatIds.size() ? freeSeatIds.get(i) : null;
            ticket.fareKind = fareKind;
            ticket.person = new TicketRequestMoja.EmptyPerson();
            ticket.workOrderId = coach.workOrderId;
            // Every ticket points to the same tripPoints list.
            ticket.tripPoints = tripPoints;
            tickets.add(ticket);
        }
    }
}
