/*
 * Keeps the charge as text; getChargeCents parses it, returning null when it is null or not
 * numeric.
 */
package com.garratro.billet.commonlib.data;

import androidx.annotation.Keep;

@Keep
public class ResponseCommissionMpesa {

   String charge;

   public Long getChargeCents() {
      try {
         return Long.parseLong(charge);
      } catch (NumberFormatException e) {
         return null;
      }
   }
}
