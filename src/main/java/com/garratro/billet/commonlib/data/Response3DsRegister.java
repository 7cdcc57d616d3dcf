package com.garratro.billet.commonlib.data;

import androidx.annotation.Keep;

/**
 * Reply to v3/payments/register: data.attributes.id names the registered payment.
 */
@Keep
public class Response3DsRegister {
    public Data data;

    @Keep
    public static class Data {
        public String type;
        public Attributes attributes;
    }

    @Keep
    public static class Attributes {
        public String id;
    }
}
