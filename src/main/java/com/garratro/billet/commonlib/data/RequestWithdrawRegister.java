/*
 * Builds a withdrawal registration body that nests a "transfer" type and details with the amount
 * and username.
 */
package com.garratro.billet.commonlib.data;

import androidx.annotation.Keep;

@Keep
public class RequestWithdrawRegister {

   RegisterTransferData data;

   public RequestWithdrawRegister(long amountCents, String username) {
      this.data = new RegisterTransferData(amountCents, username);
   }

   static class RegisterTransferData {
      String type = "transfer";
      RegisterDetails details;

      RegisterTransferData(long amountCents, String username) {
         this.details = new RegisterDetails(amountCents, username);
      }
   }

   static class RegisterDetails {
      long amount;
      String username;

      /**
       * The parameters are stored as given, with no check on a null username or a negative amount.
       */
      public RegisterDetails(long accountAmount, String accountNumber) {
         this.amount = accountAmount;
         this.username = accountNumber;
      }
   }


}
