package com.garratro.billet.commonlib.data;

import androidx.annotation.Keep;

@Keep
public class ResponseWithdrawComplete {

   CompleteData data;

   public Integer getStatus() {
      return null;
   }

   String getStatusDescription() {
      return null;
   }

   static class CompleteData {
   }
}
