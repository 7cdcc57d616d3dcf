package com.garratro.billet.clientv2.uzdash;

/**
 * The counters of one payment channel in the server's event statistics (GET /api/v2/uevents/counts):
 * events paid and not paid, and the paid sum in minor units (hundredths).
 */
public class PaymentCounts {

    public long paidCount;

    public long notPaidCount;

    public long paidSum;
}
