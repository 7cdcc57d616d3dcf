/*
 * A purchased train ticket with stations, train, coach, seat, route, passenger and a Params block
 * of server-provided strings. Helpers build the passenger's display name, decide from the finish
 * time and status whether the ticket still counts as active, and check a status-2 ticket against a
 * list of locked tickets.
 */
package com.garratro.billet.commonlib.data.dtotrain;

import android.text.TextUtils;

import androidx.annotation.Keep;

import util.DateUtils;
import app.util.NullSafePair;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

@Keep
public class TrainTicket {

    public Station from;
    public Station to;

    public String id;
    public Double amount;
    public String amountCurrency;
    public String expiryDate;
    public String createdDate;
    public int act_status;
    public Params params;
    public Train train;
    public String timeStart;
    public String timeFinish;
    public Coach coach;
    public Place seat;
    public List<Station> route;
    public int distance;
    public int duration;
    public TrainPerson person;

    /**
     * String fields for the ticket; getPersonFullName prefers the name fields here over the
     * attached person.
     */
    @Keep
    public static class Params {
        public String first_name;
        public String second_name;
        public String patronymic_name;
        public String qr;
        public String cost;
        public String distance;
        public String duration;
    }

    /**
     * Uses the params names only when both first and second names are non-empty, otherwise the
     * person's full name, otherwise an empty string.
     */
    public String getPersonFullName() {
        if (params != null &&
                !TextUtils.isEmpty(params.first_name) &&
                !TextUtils.isEmpty(params.second_name)) {
            return params.first_name +
                    (TextUtils.isEmpty(params.patronymic_name) ? "" : (" " + params.patronymic_name)) +
                    " " + params.second_name;
        }
        if (person != null) {
            return person.getNameFull();
        }
        return "";
    }

    public boolean isActiveTicket(List<Integer> lockedStatuses) {
        try {
            // The ticket stays usable for one hour (3,600,000 ms) after timeFinish, read as
            // ISO-8601 UTC. For example, a 10:00 UTC finish stays active until 11:00 UTC.
            long endOfTicketValidityPeriod = DateUtils.fromISO8601UTC(timeFinish).getTime() + 3_600_000L;
            boolean isNotExpired = endOfTicketValidityPeriod > new Date().getTime();
            // A null status list accepts any status; otherwise act_status must be in the list.
            boolean contains = lockedStatuses == null || lockedStatuses.contains(act_status);
            return isNotExpired && contains;
        } catch (ParseException ex) {
            // An unparsable timeFinish makes the ticket inactive.
            return false;
        }
    }

    public boolean isValidTicket(NullSafePair<TrainTrip, ArrayList<LockedTicket>> pair) {
        // Any status other than 2 is valid without further checks.
        if (this.act_status != 2) {
            return true;
        }

        // A status-2 ticket is valid only when its id matches one of the locked ticket ids in the
        // pair's second list. A null pair or an empty list gives false.
        if (pair != null && pair.second.size() != 0) {
            for (LockedTicket ticketId : pair.second) {
                if (ticketId.id.equals(id)) {
                    return true;
                }
            }
        }
        return false;
    }
}
