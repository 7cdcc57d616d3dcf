/*
 * Builds the body of a payment authorization: a data object of type "authorization" whose
 * attributes hold the amount, currency, pan, the current terminal time and the locked ticket ids.
 * create fills the whole nested tree in one call, so none of the inner objects are left null.
 */
package com.garratro.billet.commonlib.data.dtotrain;

import androidx.annotation.Keep;

import app.util.LocaleFormats;

import java.util.Date;
import java.util.List;

@Keep
public class PaymentRequestMoja {

    Data data;

    public static PaymentRequestMoja create(String pan, long amount, String currency, List<LockedTicketResultMoja> list) {
        PaymentRequestMoja request = new PaymentRequestMoja();
        request.data = new Data();
        request.data.attributes = new Attributes();
        // The amount is sent as the decimal text of the long with no scaling; 1500 becomes "1500".
        request.data.attributes.amount = String.valueOf(amount);
        request.data.attributes.pan = pan;
        request.data.attributes.amountCurrency = currency;
        // The terminal time is taken at the moment the request is created, not when it is sent.
        request.data.attributes.terminalDate = LocaleFormats.formatIsoMillis(new Date());
        request.data.attributes.params = new Params(list);
        return request;
    }

    @Keep
    static class Data {
        public String type = "authorization";
        public Attributes attributes;
    }

    @Keep
    static class Attributes {
        public String amount;
        public String amountCurrency;
        public String pan;
        public Params params;
        public String terminalDate;
    }

    @Keep
    static class Params {
        String ticketIds;

        /**
         * Joins the ticket ids with commas in list order, so ids a, b and c give "a,b,c". The list
         * must not be empty, because get(0) throws on an empty list.
         */
        Params(List<LockedTicketResultMoja> list) {
            ticketIds = list.get(0).id;
            for (int i=1;i<list.size();++i)
                ticketIds = ticketIds + ','+list.get(i).id;
        }
    }


}
