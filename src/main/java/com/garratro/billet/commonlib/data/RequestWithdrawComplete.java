/*
 * Builds the completion body for a withdrawal from the response of its registration step, so
 * registration has to finish first. The order id is parsed into an amount. CompletionDetails then
 * keeps a single field out of the amount and two references.
 */
package com.garratro.billet.commonlib.data;

import android.text.TextUtils;

import androidx.annotation.Keep;

@Keep
public class RequestWithdrawComplete {

   CompleteTransferData data;

   public RequestWithdrawComplete(ResponseWithdrawRegister registrationResponse) {
      this.data = new CompleteTransferData(registrationResponse);
   }

   static class CompleteTransferData {
      String type = "transfer";
      CompletionDetails completion;

      public CompleteTransferData(ResponseWithdrawRegister data) {
         Long amount = null;
         try {
            // A null or non-numeric order id makes Long.parseLong throw NumberFormatException,
            // which is swallowed so amount stays null.
            amount = Long.parseLong(data.data.orderId);
         } catch (NumberFormatException ignored) {
         }
         this.completion = new CompletionDetails(amount, data.data.payload.reference, data.data.payload.transactionId);
      }
   }

   static class CompletionDetails {
      Long amountCents;
      String primaryReference;
      String secondaryReference;

      public CompletionDetails(Long amountCents, String primaryReference, String secondaryReference) {
         // We "fallback" the request fields here - only 1 field out of the group possible:
         if (amountCents != null && amountCents > 0) {
            this.amountCents = amountCents;
         }
         else if (!TextUtils.isEmpty(primaryReference)) {
            this.primaryReference = primaryReference;
         }
         else if (!TextUtils.isEmpty(secondaryReference)) {
            this.secondaryReference = secondaryReference;
         }
      }
   }
}
