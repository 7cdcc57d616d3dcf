/*
 * Holds an email and a phone for an edit-code body, stored exactly as given, including nulls.
 */
package com.garratro.billet.commonlib.data;

import androidx.annotation.Keep;

@Keep
public class RequestEditCode {
    String email;
    String phone;

    public RequestEditCode(String email, String phone) {
        this.email = email;
        this.phone = phone;
    }
}
