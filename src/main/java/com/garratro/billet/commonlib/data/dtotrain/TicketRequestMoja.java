/*
 * Builds a ticket purchase request for a trip segment, holding quantity identical tickets. Each
 * ticket takes its seat and work order from the first seat of the segment's first coach, and its
 * trip points from the segment's step stations.
 */
package com.garratro.billet.commonlib.data.dtotrain;

import androidx.annotation.Keep;

import java.util.ArrayList;
import java.util.List;

@Keep
public class TicketRequestMoja {

    @Keep
    public static class EmptyPerson {
    }

    @Keep
    public static class TicketMoja {
        public String seatId;
        public String fareKind;
        public EmptyPerson person;
        public String workOrderId;
        public List<String> tripPoints;

        /**
         * The segment needs at least one coach with one seat, otherwise get(0) throws
         * IndexOutOfBoundsException; tripPoints refers to the segment's own list.
         */
        TicketMoja(TripSegment trip, String fareKindId) {
            seatId = trip.coaches.get(0).seats.get(0).placeId;
            fareKind = fareKindId;
            person = new EmptyPerson();
            workOrderId = trip.coaches.get(0).workOrderId;
            tripPoints = trip.stepStations;
        }
    }

    public List<TicketMoja> tickets;

    public TicketRequestMoja(TripSegment trip, String fareKind, int quantity) {
        tickets = new ArrayList<>();
        // A quantity of 0 or less leaves the ticket list empty.
        for (int i = 0; i < quantity; i++) {
            tickets.add(new TicketMoja(trip, fareKind));
        }
    }
}
