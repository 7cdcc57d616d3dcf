/*
 * Builds the body of a ticket-lock request by flattening trip segments into one Ticket per seat
 * assignment, in segment order and then assignment order. The two factories choose between sending
 * the chosen seats as they are and an auto mode. Auto mode sends only the coach class and the
 * train's work order, leaving the seat to be picked.
 */
package com.garratro.billet.commonlib.data.dtotrain;

import androidx.annotation.Keep;

import java.util.ArrayList;
import java.util.List;

@Keep
public class LockTicketsRequest {

    private LockTicketsRequest(List<TripSegment> checks, boolean auto) {
        tickets = new ArrayList<>();
        for (TripSegment trip: checks) {
            // Two segments with 2 and 1 assignments give three tickets; a segment with no
            // assignments adds none.
            for (SeatAssignment assignment: trip.tickets) {
                Ticket ticket = new Ticket(trip,assignment);
                // Auto mode overwrites what the Ticket constructor filled in. Seat, coach class id
                // and coach work order are cleared, the coach class goes into coachClass instead,
                // and trip.workOrderId fills trainWorkOrderId.
                if (auto) {
                    ticket.coachClassId = null;
                    ticket.coachClass = assignment.coach.coachClassId;
                    ticket.seatId = null;
                    ticket.workOrderId = null;
                    ticket.trainWorkOrderId = trip.workOrderId;
                }
                tickets.add(ticket);
            }
        }
    }
    public List<Ticket> tickets;

    public static LockTicketsRequest autoSeats(List<TripSegment> checks) {
        return new LockTicketsRequest(checks,true);
    }

    public static LockTicketsRequest manualSeats(List<TripSegment> checks) {
        return new LockTicketsRequest(checks,false);
    }

    @Keep
    public static class Ticket {
        public String coachClassId;
        public String coachClass;
        public String workOrderId;
        public String trainWorkOrderId;
        public String seatId;
        public Boolean withoutSeat;
        public Person person;
        public String profileId;
        public String[] tripPoints;
        Ticket(TripSegment trip, SeatAssignment assignment) {
            TSeat seat;
            // A booked assignment sends its coach's class id; otherwise withoutSeat copies the
            // seat's booked flag. Both branches need assignment.seat to be set.
            if (assignment.booked) {
                coachClassId = assignment.coach.coachClassId;
                seat = assignment.seat;
            } else {
                seat = assignment.seat;
                withoutSeat = seat.booked;
            }
            seatId = seat.placeId;
            // With no person, both person and profileId stay null.
            if (assignment.person!=null) {
                person = new Person(assignment.person);
                profileId = assignment.person.getProfileTypeId();
            }
            workOrderId = assignment.coach.workOrderId;
            // Station ids of the segment are copied into a new array in their list order.
            tripPoints = trip.stepStations.toArray(new String[0]);
        }
    }

    @Keep
    public static class Person {
        public String id;

        public Person(TrainPerson person) {
            id = person.id;
        }

    }

}
