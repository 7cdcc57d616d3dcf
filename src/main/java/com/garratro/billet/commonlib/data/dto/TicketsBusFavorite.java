/*
 * A stored route favourite (departure, destination, coach class) with a use counter; compareTo
 * orders favourites by useCount ascending, and the fields start as empty strings and 0 rather than
 * null.
 */
package com.garratro.billet.commonlib.data.dto;

import io.objectbox.annotation.Entity;

@Entity
public class TicketsBusFavorite implements Comparable<TicketsBusFavorite>{

    private long id = 0;

    private String departureName = "";
    private String destinationName = "";
    private String coachClass = "";
    private int useCount = 0;

    @Override
    public int compareTo(TicketsBusFavorite o) {
        // A null argument ranks below any favourite.
        if (o == null) return 1;
        return Integer.compare(this.getUseCount(), o.getUseCount());
    }

    public String getCoachClass() {
        return coachClass;
    }

    public String getDepartureName() {
        return departureName;
    }

    public String getDestinationName() {
        return destinationName;
    }

    public long getId() {
        return id;
    }

    public int getUseCount() {
        return useCount;
    }

    public void setId(long id) {
        this.id = id;
    }
}
