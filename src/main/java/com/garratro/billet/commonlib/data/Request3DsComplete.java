/*
 * Builds a nested card payment. The outer data object has type "payment" and wraps attributes
 * holding the amount, the currency and an id. Those attributes also hold a card source with the
 * card fields and a user made of a phone and names. The final part is an idtag target carrying its
 * id and the return paths. The public constructor passes its eleven strings down through Data and
 * DataAttributes, which build each nested part, so the whole tree exists once construction ends.
 * Only targetId changes name on the way, arriving as idtag.
 */
package com.garratro.billet.commonlib.data;

import androidx.annotation.Keep;

import app.util.AppUtils;

@Keep
public class Request3DsComplete {
    Data data;

    public Request3DsComplete(
            String id,
            String amount, 
            String amountCurrency,
            String number,
            String cardholder,
            String expiry,
            String cvc,
            String phone,
            String firstName,
            String lastName,
            String targetId 
    ) {
        // All arguments are strings passed by position, so swapping two of them still compiles.
        // The order here must match Data's parameter list exactly.
        this.data = new Data(id, amount, amountCurrency, number, cardholder, expiry, cvc, phone, firstName, lastName, targetId);
    }

    @Keep
    static class Params {
        /**
         * Both paths are read from AppUtils each time a Params is created, which is once per
         * request.
         */
        String returnUrl = AppUtils.getSuccessPath();
        String failUrl = AppUtils.getFailPath();
    }

    @Keep
    static class DataAttributesSourceAttributesUser {
        String phone;
        String firstName;
        String lastName;

        DataAttributesSourceAttributesUser(String phone, String firstName, String lastName) {
            this.phone = phone;
            this.firstName = firstName;
            this.lastName = lastName;
        }
    }

    @Keep
    static class DataAttributesSourceAttributes {
        String number;
        String cardholder;
        String expiry;
        String cvc;
        DataAttributesSourceAttributesUser user;

        /**
         * The last three arguments are not kept here. They are passed on to build the user object
         * below.
         */
        DataAttributesSourceAttributes(
                String number, 
                String cardholder,
                String expiry,
                String cvc,
                 String phone,
                 String firstName,
                 String lastName
        ) {
            this.number = number;
            this.cardholder = cardholder;
            this.expiry = expiry;
            this.cvc = cvc;
            this.user = new DataAttributesSourceAttributesUser(
                    phone,
                    firstName,
                    lastName
            );
        }
    }

    @Keep
    static class DataAttributesSource {
        /**
         * A fixed type marker: every source built by this class is a card.
         */
        String type = "card";
        DataAttributesSourceAttributes attributes;

        DataAttributesSource(
                String number,
                String cardholder,
                String expiry, 
                String cvc,
                String phone,
                String firstName,
                String lastName
        ) {
            attributes = new DataAttributesSourceAttributes(
                        number,
                        cardholder,
                        expiry,
                        cvc,
                        phone,
                        firstName,
                        lastName
            );

        }
    }

    @Keep
    static class DataAttributesTargetAttributes {
        String id;
        Params params;

        DataAttributesTargetAttributes(String id) {
            this.id = id;
            // The return paths sit inside the target attributes, not at the top of the body.
            this.params = new Params();
        }
    }

    @Keep
    static class DataAttributesTarget {
        /**
         * A fixed marker naming the target kind.
         */
        String type = "idtag";
        DataAttributesTargetAttributes attributes;

        DataAttributesTarget(String id) {
            this.attributes = new DataAttributesTargetAttributes(id);
        }
    }

    @Keep
    static class DataAttributes {
        String amount;
        String amountCurrency;
        DataAttributesSource source;
        DataAttributesTarget target;
        String id;

        DataAttributes(
                String id,
                String amount,
                String amountCurrency,
                String number,
                String cardholder,
                String expiry,
                String cvc,
                String phone,
                String firstName,
                String lastName,
                String idtag
        ) {
            // The source, the target and the plain values are independent of each other, so the
            // order they are set in has no effect.
            this.source = new DataAttributesSource(
                    number,
                    cardholder,
                    expiry,
                    cvc,
                    phone,
                    firstName,
                    lastName
            );
            
            this.target = new DataAttributesTarget(idtag);

            this.amount = amount;
            this.amountCurrency = amountCurrency;
            
            // The id sits beside amount and currency at this level. Request3DsRegister has no such
            // field.
            this.id = id;
        }
    }

    @Keep
    static class Data {
        /**
         * The top-level type marker for the whole body.
         */
        String type = "payment";
        DataAttributes attributes;

        Data(
            String id,
            String amount,
            String amountCurrency,
            String number,
            String cardholder,
            String expiry,
            String cvc,
            String phone,
            String firstName,
            String lastName,
            String idtag
        ) {
            // Every argument is passed on unchanged in the order received, so idtag ends up as the
            // target id.
            this.attributes = new DataAttributes(
                    id,
                    amount,
                    amountCurrency,
                    number,
                    cardholder,
                    expiry,
                    cvc,
                    phone,
                    firstName,
                    lastName,
                    idtag
            );
        }
    }
}
