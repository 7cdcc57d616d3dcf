/*
 * Reads the completion response's nested status and description, returning null for both when data
 * is missing. The description getter is package-private.
 */
package com.garratro.billet.commonlib.data;

import androidx.annotation.Keep;

@Keep
public class ResponseWithdrawComplete {

   CompleteData data;

   public Integer getStatus() {
      return data == null ? null : data.status;
   }

   String getStatusDescription() {
      return data == null ? null : data.description;
   }

   static class CompleteData {
      int status;
      String description;
   }
}
