package com.garratro.billet.commonlib.data;

import androidx.annotation.Keep;

@Keep
public class ResponseWithdrawAtmRegister {

   AtmRegisterData data;

   public String getSMdOrder() {
      return null;
   }


   public Integer getStatus() {
      return null;
   }
   public String getStatusDescription() {
      return null;
   }

   static class AtmRegisterData {
   }

}
