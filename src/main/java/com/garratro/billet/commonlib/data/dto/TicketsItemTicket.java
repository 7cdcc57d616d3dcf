/*
 * Holds one purchased ticket as an ObjectBox entity, with route, times, price, passenger, train,
 * coach and seat details, a returned flag and two delays. compareTo orders tickets by purchase
 * date, newest first. Apart from setId the class only exposes getters, which
 * TicketsItemTicketCursor reads when writing a ticket.
 */
package com.garratro.billet.commonlib.data.dto;

import io.objectbox.annotation.Entity;

import java.util.Date;

@Entity
public class TicketsItemTicket implements Comparable<TicketsItemTicket> {
    /**
     * 0 until the cursor's put writes back the stored id through setId.
     */
    private long id;
    private String departureName;
    private String destinationName;
    private double amount;
    private String currency;
    private Date departureDate;
    private Date destinationDate;
    private String coachClass;
    private String trainType;
    private String profile;
    private String seatClass;
    private Date purchaseDate;
    /**
     * The cursor stores this as 1 or 0 in an int slot.
     */
    private boolean returned;
    private String personNameFull;
    private String personIdAndNumber;
    private String trainNumber;
    private String ticketNumber;
    private String coachNumber;
    private String seatNumber;
    /**
     * Both delays travel in the cursor's int slots.
     */
    private int departureDelay;
    private int arrivalDelay;

    public String getPersonIdAndNumber() {
        return personIdAndNumber;
    }

    public String getPersonNameFull() {
        return personNameFull;
    }

    public String getProfile() {
        return profile;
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

    public String getTrainNumber() {
        return trainNumber;
    }

    public String getTrainType() {
        return trainType;
    }

    public boolean isReturned() {
        return returned;
    }

    public void setId(long id) {
        this.id = id;
    }

    @Override
    public int compareTo(TicketsItemTicket t) {
        // A null other, or one without a purchase date, sorts before this ticket.
        if (t == null || t.getPurchaseDate() == null)
            return 1;

        // The arguments are swapped to give descending order: this at 2000 and t at 1000 gives
        // compare(1000, 2000) = -1, so the later purchase comes first.
        return Long.compare(t.getPurchaseDate().getTime(), getPurchaseDate().getTime());
    }

    public double getAmount() {
        return amount;
    }

    public int getArrivalDelay() {
        return arrivalDelay;
    }

    public String getCoachClass() {
        return coachClass;
    }

    public String getCoachNumber() {
        return coachNumber;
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
