/*
 * Holds a two-field request body, copying the constructor's number into keyHash and lock into
 * description.
 */
package com.garratro.billet.commonlib.data;

import androidx.annotation.Keep;

@Keep
public class RequestTagBlocking {

   public String keyHash;
   public String description;

   public RequestTagBlocking(String number, String lock) {
      this.keyHash = number;
      this.description = lock;
   }

}
