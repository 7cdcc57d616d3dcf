/*
 * Carries 23 upper-case named payment parameters along three paths. fromUrl reads them from a URL
 * query string. getParams writes the non-null ones back out as an ampersand-joined query with
 * URL-encoded values. The Parcel constructor and writeToParcel let the object pass between Android
 * components. Every field is a nullable String, and all three paths list the same 23 fields, so a
 * new field must be added to each path.
 */
package com.garratro.billet.commonlib.data;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Keep;

import app.util.AppUtils;

import com.garratro.billet.commonlib.data.dto.AuditEvent;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

@Keep
public class PaymentParams0 implements Parcelable {
    public String ORDER;
    public String COUNTRY;
    public String MERCH_ADDRESS;
    public String AMOUNT;
    public String P_SIGN;
    public String BACKREF;
    public String LANG;
    public String APPROVAL;
    public String EMAIL;
    public String CURRENCY;
    public String TIMESTAMP;
    public String ACTION;
    public String TRTYPE;
    public String MERCH_GMT;
    public String INT_REF;
    public String RRN;
    public String MERCH_NAME;
    public String NONCE;
    public String MERCH_URL;
    public String RC;
    public String DESC;
    public String MERCHANT;
    public String TERMINAL;

    public static PaymentParams0 fromUrl(String url) {
        Uri params = Uri.parse(url);
        PaymentParams0 p = new PaymentParams0();

        p.CURRENCY = params.getQueryParameter("CURRENCY");
        p.RC = params.getQueryParameter("RC");
        p.ORDER = params.getQueryParameter("ORDER");
        p.TERMINAL = params.getQueryParameter("TERMINAL");
        p.ACTION = params.getQueryParameter("ACTION");
        p.AMOUNT = params.getQueryParameter("AMOUNT");
        p.TIMESTAMP = params.getQueryParameter("TIMESTAMP");
        p.APPROVAL = params.getQueryParameter("APPROVAL");
        p.P_SIGN = params.getQueryParameter("P_SIGN");
        p.TRTYPE = params.getQueryParameter("TRTYPE");
        p.INT_REF = params.getQueryParameter("INT_REF");
        p.NONCE = params.getQueryParameter("NONCE");
        p.RRN = params.getQueryParameter("RRN");
        p.MERCH_ADDRESS = params.getQueryParameter("MERCH_ADDRESS");
        p.EMAIL = params.getQueryParameter("EMAIL");
        p.MERCH_NAME = params.getQueryParameter("MERCH_NAME");
        p.LANG = params.getQueryParameter("LANG");
        p.DESC = params.getQueryParameter("DESC");
        p.MERCHANT = params.getQueryParameter("MERCHANT");
        p.MERCH_URL = params.getQueryParameter("MERCH_URL");
        p.MERCH_GMT = params.getQueryParameter("MERCH_GMT");
        p.COUNTRY = params.getQueryParameter("COUNTRY");
        p.BACKREF = params.getQueryParameter("BACKREF");

        return p;
    }

    /**
     * Null values are skipped, so absent parameters never appear in the output. Values are
     * form-encoded as UTF-8, so "a b&c" is stored as "a+b%26c". The catch is required because the
     * exception is checked, but UTF-8 is always supported by Java.
     */
    private void add(Map<String, String> params, String name, String value) {
        if (null != value) {
            try {
                params.put(name, URLEncoder.encode(value, StandardCharsets.UTF_8.name()));
            } catch (UnsupportedEncodingException e) {
                AuditEvent.logException(e);
                AppUtils.logError(e);
            }
        }
    }

    /**
     * Entries go into a HashMap, so the pairs in the result follow hash iteration order, not the
     * order of the calls below. A repeated name would replace the earlier value. Names are written
     * unencoded.
     */
    public String getParams() {
        Map<String, String> params = new HashMap<>();
        add(params, "CURRENCY", CURRENCY);
        add(params, "RC", RC);
        add(params, "ORDER", ORDER);
        add(params, "TERMINAL", TERMINAL);
        add(params, "ACTION", ACTION);
        add(params, "AMOUNT", AMOUNT);
        add(params, "TIMESTAMP", TIMESTAMP);
        add(params, "APPROVAL", APPROVAL);
        add(params, "P_SIGN", P_SIGN);
        add(params, "TRTYPE", TRTYPE);
        add(params, "INT_REF", INT_REF);
        add(params, "NONCE", NONCE);
        add(params, "RRN", RRN);
        add(params, "MERCH_ADDRESS", MERCH_ADDRESS);
        add(params, "EMAIL", EMAIL);
        add(params, "MERCH_NAME", MERCH_NAME);
        add(params, "LANG", LANG);
        add(params, "DESC", DESC);
        add(params, "MERCHANT", MERCHANT);
        add(params, "MERCH_URL", MERCH_URL);
        add(params, "MERCH_GMT", MERCH_GMT);
        add(params, "COUNTRY", COUNTRY);
        add(params, "BACKREF", BACKREF);

        // Pairs are written as name=value. A separator is added only once the builder holds text,
        // so an object with every field null yields an empty string.
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<?, ?> prm : params.entrySet()) {
            if (sb.length() > 0) {
                sb.append("&");
            }
            sb.append(prm.getKey());
            sb.append("=");
            sb.append(prm.getValue());
        }
        return sb.toString();
    }

    public PaymentParams0() {
    }

    /**
     * Fields are read in exactly the order writeToParcel writes them. Parcel strings carry no
     * names, so reordering one side without the other shifts every value into the wrong field.
     */
    protected PaymentParams0(Parcel in) {
        CURRENCY = in.readString();
        RC = in.readString();
        ORDER = in.readString();
        TERMINAL = in.readString();
        ACTION = in.readString();
        AMOUNT = in.readString();
        TIMESTAMP = in.readString();
        APPROVAL = in.readString();
        P_SIGN = in.readString();
        TRTYPE = in.readString();
        INT_REF = in.readString();
        NONCE = in.readString();
        RRN = in.readString();
        MERCH_ADDRESS = in.readString();
        EMAIL = in.readString();
        MERCH_NAME = in.readString();
        LANG = in.readString();
        DESC = in.readString();
        MERCHANT = in.readString();
        MERCH_URL = in.readString();
        MERCH_GMT = in.readString();
        COUNTRY = in.readString();
        BACKREF = in.readString();
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(CURRENCY);
        dest.writeString(RC);
        dest.writeString(ORDER);
        dest.writeString(TERMINAL);
        dest.writeString(ACTION);
        dest.writeString(AMOUNT);
        dest.writeString(TIMESTAMP);
        dest.writeString(APPROVAL);
        dest.writeString(P_SIGN);
        dest.writeString(TRTYPE);
        dest.writeString(INT_REF);
        dest.writeString(NONCE);
        dest.writeString(RRN);
        dest.writeString(MERCH_ADDRESS);
        dest.writeString(EMAIL);
        dest.writeString(MERCH_NAME);
        dest.writeString(LANG);
        dest.writeString(DESC);
        dest.writeString(MERCHANT);
        dest.writeString(MERCH_URL);
        dest.writeString(MERCH_GMT);
        dest.writeString(COUNTRY);
        dest.writeString(BACKREF);
    }

    /**
     * Android uses this to rebuild single objects and arrays from a Parcel through the protected
     * constructor.
     */
    public static final Creator<PaymentParams0> CREATOR = new Creator<PaymentParams0>() {
        @Override
        public PaymentParams0 createFromParcel(Parcel in) {
            return new PaymentParams0(in);
        }

        @Override
        public PaymentParams0[] newArray(int size) {
            return new PaymentParams0[size];
        }
    };
}
