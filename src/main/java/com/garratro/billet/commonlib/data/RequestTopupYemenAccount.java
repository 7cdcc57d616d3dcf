/*
 * Builds a top-up request body for an account. The success and failure paths are read from
 * AppUtils when the object is created. The tag id, amount and account id are each wrapped in a
 * small object holding one string value.
 */
package com.garratro.billet.commonlib.data;

import androidx.annotation.Keep;

import app.util.AppUtils;

@Keep
public class RequestTopupYemenAccount {


   String url = AppUtils.getSuccessPath();
   String failUrl = AppUtils.getFailPath();
   IdTagBody idtag;
   EventBody event;
   String actionType;
   AccountBody account;


   public RequestTopupYemenAccount(long amountCents, String tagId, long accountId) {
      this.idtag = new IdTagBody(tagId);
      this.event = new EventBody(amountCents);
      this.actionType = "TOPUP_BY_THREEDS";
      this.account = new AccountBody(accountId);
   }

   static class IdTagBody {

      IdTagBody(String tagId) {
         this.value = tagId;
      }

      String value;
   }

   static class EventBody {

      EventBody(long amountCents) {
         // The amount is sent as text, so 2500 becomes "2500".
         value = "" + amountCents;
      }

      String value;
   }

   static class AccountBody {

      AccountBody(long accountId) {
         this.value = "" + accountId;
      }

      String value;
   }
}
