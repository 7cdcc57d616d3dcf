package com.garratro.billet.clientv2.uzdash;

import java.util.List;

/**
 * One object of the event statistics (its type and name, such as a merchant or a route), with the
 * counters of each payment channel, its count of passes, and the objects one level below it.
 */
public class EventCountSet {

    public String objectType;

    public String objectName;

    public long passCount;

    public PaymentCounts bankCard;

    public PaymentCounts byCash;

    public PaymentCounts transportCard;

    public PaymentCounts undefined;

    public List<EventCountSet> eventCountSet;
}
