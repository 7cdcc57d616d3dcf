/*
 * A stored bus ticket holding route names, departure, destination and purchase dates, passenger
 * and seat details, an amount with its currency, delays and a returned flag. It is read through
 * getters, with setId as its only setter, and compareTo sorts the newest purchases first.
 */
package com.garratro.billet.commonlib.data.dto;

import io.objectbox.annotation.Entity;

import java.util.Date;

@Entity
public class TicketsBusTicket implements Comparable<TicketsBusTicket>{

    private long id;

    private String departureName;
    private String destinationName;
    private Date departureDate;
    private Date destinationDate;
    private Date purchaseDate;
    private String personNameFull;
    private String personIdAndNumber;
    private String coachClass;
    private String seatClass;
    private String seatNumber;
    private String busNumber;
    private double amount;
    private String currency;
    private String ticketNumber;
    private int departureDelay;
    private int arrivalDelay;
    private boolean returned;

    public String getPersonIdAndNumber() {
        return personIdAndNumber;
    }

    public String getPersonNameFull() {
        return personNameFull;
    }

    public Date getPurchaseDate() {
        return purchaseDate;
    }

    public String getSeatClass() {
        return seatClass;
    }

    public String getSeatNumber() {
        return seatNumber;
    }

    public String getTicketNumber() {
        return ticketNumber;
    }

    public boolean isReturned() {
        return returned;
    }

    public void setId(long id) {
        this.id = id;
    }

    @Override
    public int compareTo(TicketsBusTicket o) {
        // A null o, or one without a purchase date, returns 1 and so places this ticket after it.
        // This ticket's own purchaseDate is dereferenced without a check, so it must be set
        // whenever o's is.
        if (o == null || o.getPurchaseDate() == null) return 1;
        // The arguments are swapped so later purchases sort first: this ticket bought at 1000 ms
        // and o at 2000 ms gives Long.compare(2000, 1000) = 1, which places this ticket after o.
        return Long.compare(o.getPurchaseDate().getTime(), this.getPurchaseDate().getTime());
    }

    public double getAmount() {
        return amount;
    }

    public int getArrivalDelay() {
        return arrivalDelay;
    }

    public String getBusNumber() {
        return busNumber;
    }

    public String getCoachClass() {
        return coachClass;
    }

    public String getCurrency() {
        return currency;
    }

    public Date getDepartureDate() {
        return departureDate;
    }

    public int getDepartureDelay() {
        return departureDelay;
    }

    public String getDepartureName() {
        return departureName;
    }

    public Date getDestinationDate() {
        return destinationDate;
    }

    public String getDestinationName() {
        return destinationName;
    }

    public long getId() {
        return id;
    }

}
