/*
 * Holds a top-up start reply (the 3-D Secure page URL, the order number and the parameters to post
 * there) and carries it between Android components as a Parcelable. PaymentParams is an
 * insertion-ordered map, so getParams emits the pairs in the order they were added, and the parcel
 * keeps that order too. The parcel holds url, then ordernumber, then a count followed by that many
 * key and value strings. The reading constructor must consume the fields in exactly this order.
 */
package com.garratro.billet.commonlib.data;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Keep;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Reply to a top-up start: the 3-D Secure page to open and the parameters to post to it.
 */
@Keep
public class ResponseTopupVictoria implements Parcelable {
    public String url;
    public String ordernumber;
    public PaymentParams paymentParams;

    /**
     * The parameters to post, as the server sends them (a JSON object).
     */
    @Keep
    public static class PaymentParams extends LinkedHashMap<String, String> {
        /**
         * The parameters as a form body: key=value pairs, URL-encoded, joined by '&'.
         */
        public String getParams() {
            StringBuilder sb = new StringBuilder();
            for (Map.Entry<String, String> e : entrySet()) {
                // The separator goes before every pair but the first; for example, {a=1, b=x y}
                // gives a=1&b=x+y, since URLEncoder turns a space into '+'.
                if (sb.length() > 0) sb.append('&');
                try {
                    // A null value is sent as an empty string, so the pair becomes "key=".
                    sb.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
                            .append(URLEncoder.encode(e.getValue() == null ? "" : e.getValue(), "UTF-8"));
                } catch (UnsupportedEncodingException ignored) {
                }
            }
            return sb.toString();
        }
    }

    public ResponseTopupVictoria() {
    }

    protected ResponseTopupVictoria(Parcel in) {
        url = in.readString();
        ordernumber = in.readString();
        int n = in.readInt();
        // A count of -1 means writeToParcel saw null parameters and leaves paymentParams null; 0
        // gives an empty map.
        if (n >= 0) {
            paymentParams = new PaymentParams();
            for (int i = 0; i < n; i++) {
                paymentParams.put(in.readString(), in.readString());
            }
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(url);
        dest.writeString(ordernumber);
        // -1 marks null parameters, so the reader can tell them apart from an empty map.
        dest.writeInt(paymentParams == null ? -1 : paymentParams.size());
        if (paymentParams != null) {
            for (Map.Entry<String, String> e : paymentParams.entrySet()) {
                dest.writeString(e.getKey());
                dest.writeString(e.getValue());
            }
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ResponseTopupVictoria> CREATOR = new Creator<ResponseTopupVictoria>() {
        @Override
        public ResponseTopupVictoria createFromParcel(Parcel in) {
            return new ResponseTopupVictoria(in);
        }

        @Override
        public ResponseTopupVictoria[] newArray(int size) {
            return new ResponseTopupVictoria[size];
        }
    };
}
