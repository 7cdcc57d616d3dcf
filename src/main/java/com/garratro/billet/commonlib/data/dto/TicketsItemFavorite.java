/*
 * Records a saved route and class choice together with a usage counter, stored as an ObjectBox
 * entity. compareTo orders favourites by useCount in ascending order. A natural sort therefore
 * lists the least used first.
 */
package com.garratro.billet.commonlib.data.dto;

import io.objectbox.annotation.Entity;

@Entity
public class TicketsItemFavorite implements Comparable<TicketsItemFavorite> {
    private long id;
    private String departureName;
    private String destinationName;
    private String coachClass;
    private String trainType;
    private String profile;
    private String seatClass;
    /**
     * The value compareTo sorts by; setUseCount replaces it outright.
     */
    private int useCount;

    @Override
    public int compareTo(TicketsItemFavorite t) {
        // A null other sorts before this one. Example: useCounts 3 and 5 give -1, so the favourite
        // with 3 sorts first.
        if (t == null)
            return 1;

        return Integer.compare(getUseCount(), t.getUseCount());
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

    public String getProfile() {
        return profile;
    }

    public String getSeatClass() {
        return seatClass;
    }

    public String getTrainType() {
        return trainType;
    }

    public int getUseCount() {
        return useCount;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setUseCount(int useCount) {
        this.useCount = useCount;
    }
}
