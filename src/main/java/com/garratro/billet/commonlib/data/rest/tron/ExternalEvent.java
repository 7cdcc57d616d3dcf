package com.garratro.billet.commonlib.data.rest.tron;

import androidx.annotation.Keep;

import java.util.Map;

/**
 * An event from the external events list.
 */
@Keep
public class ExternalEvent {
    public Attributes attributes;

    @Keep
    public static class Attributes {
        public Map<String, String> params;
        public String amount;
        public String amountCurrency;
        public String status;
        public String action;
        public String description;
        public String paymentDate;
        public String eventDate;
    }
}
