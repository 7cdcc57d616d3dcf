/*
 * Builds a nested withdrawal registration body. Its data holds a "transfer" type and a payment
 * with the amount and a string map of parameters.
 */
package com.garratro.billet.commonlib.data;

import android.text.TextUtils;

import androidx.annotation.Keep;

import java.util.HashMap;
import java.util.Map;

@Keep
public class RequestWithdrawAtmRegister {

   AtmTransferData data;

   public RequestWithdrawAtmRegister(long amountCents, String username) {
      this.data = new AtmTransferData(amountCents, username);
   }

   static class AtmTransferData {
      String type = "transfer";
      AtmPaymentParams payment;

      AtmTransferData(long amountCents, String username) {
         this.payment = new AtmPaymentParams(amountCents, username);
      }
   }

   static class AtmPaymentParams {

      long amount;
      Map<String, String> params;

      public AtmPaymentParams(long amountCents, String username) {
         this.amount = amountCents;
         this.params = new HashMap<>();
         params.put("paymentType", "ATM");
         // The username entry is added only when it is non-null and non-empty, so an empty name
         // leaves the map with just the payment type.
         if (!TextUtils.isEmpty(username)) {
            params.put("username", username);
         }
      }
   }

}
