/*
 * Holds the ATM registration response's nested data and exposes its status, description and
 * sMdOrder. Each getter returns null when data is missing.
 */
package com.garratro.billet.commonlib.data;

import androidx.annotation.Keep;

@Keep
public class ResponseWithdrawAtmRegister {

   AtmRegisterData data;

   public String getSMdOrder() {
      return data == null ? null : data.sMdOrder;
   }


   public Integer getStatus() {
      return data == null ? null : data.status;
   }
   public String getStatusDescription() {
      return data == null ? null : data.description;
   }

   static class AtmRegisterData {
      int status;
      String description;
      String sMdOrder;
   }

}
