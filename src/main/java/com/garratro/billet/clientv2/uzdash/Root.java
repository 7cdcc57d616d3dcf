package com.garratro.billet.clientv2.uzdash;

import java.util.List;

/**
 * The server's event statistics since a date (GET /api/v2/uevents/counts): the counters of each
 * payment channel over all events, and the objects at the top level of the drill-down.
 */
public class Root {

    public PaymentCounts bankCard;

    public PaymentCounts byCash;

    public PaymentCounts transportCard;

    public PaymentCounts undefined;

    public List<EventCountSet> eventCountSet;
}
