/*
 * Builds a nested card payment for registration. The outer data object has type "payment" and
 * wraps attributes holding the amount and currency. Those attributes also hold a card source with
 * number, holder, expiry, cvc and a user of phone and names, plus an idtag target with its id and
 * the return paths. The public constructor hands its ten strings through Data and DataAttributes,
 * which create every nested object. No part of the tree is null unless a caller passed null. The
 * shape matches Request3DsComplete except that there is no attributes id.
 */
package com.garratro.billet.commonlib.data;

import androidx.annotation.Keep;

import app.util.AppUtils;

@Keep
public class Request3DsRegister {
    Data data;

    public Request3DsRegister(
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
        // All ten parameters are strings matched by position. Data expects the same order, with
        // idtag last.
        this.data = new Data(amount, amountCurrency, number, cardholder, expiry, cvc, phone, firstName, lastName, idtag);
    }

    @Keep
    static class Params {
        /**
         * The paths are read from AppUtils once per Params, so each request takes the paths that
         * are current when it is created.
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
            // The user object is built here from the three trailing arguments, so callers never
            // create it themselves.
            this.user = new DataAttributesSourceAttributesUser(
                    phone,
                    firstName,
                    lastName
            );
        }
    }

    @Keep
    static class DataAttributesSource {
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
            // Each target gets its own Params instance, so return paths are not shared between
            // requests.
            this.params = new Params();
        }
    }

    @Keep
    static class DataAttributesTarget {
        /**
         * A fixed marker saying the target is an idtag.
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

        DataAttributes(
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
            this.source = new DataAttributesSource(
                    number,
                    cardholder,
                    expiry,
                    cvc,
                    phone,
                    firstName,
                    lastName
            );
            
            // The idtag string becomes the target id unchanged. A null stays null.
            this.target = new DataAttributesTarget(idtag);

            this.amount = amount;
            this.amountCurrency = amountCurrency;
        }
    }

    @Keep
    static class Data {
        /**
         * The fixed top-level type marker.
         */
        String type = "payment";
        DataAttributes attributes;

        Data(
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
            this.attributes = new DataAttributes(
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
