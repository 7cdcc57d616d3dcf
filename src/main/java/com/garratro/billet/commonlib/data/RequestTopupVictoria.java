/*
 * Builds a top-up request body when constructed. It holds a nested idtag wrapper, the fixed action
 * type, the amount, and the success and failure paths taken from AppUtils.
 */
package com.garratro.billet.commonlib.data;

import androidx.annotation.Keep;

import app.util.AppUtils;

@Keep
public class RequestTopupVictoria {

   Idtag idtag;
   String actionType;
   Event event;
   String url;
   String failUrl;

   public RequestTopupVictoria(long cardKeyId, double amountSum) {
      this.idtag = new Idtag(cardKeyId);
      this.actionType = "TOPUP_BY_THREEDS";
      this.event = new Event(amountSum);
      this.url = AppUtils.getSuccessPath();
      this.failUrl = AppUtils.getFailPath();
   }

   @Keep
   static class Idtag {
      /**
       * The key is fixed at "0"; only the nested id varies between requests.
       */
      String key = "0";
      IdtagId idtag;

      Idtag(long cardKeyId) {
         this.idtag = new IdtagId(cardKeyId);
      }
   }

   @Keep
   static class Event {
      String amount;

      Event(double amountSum) {
         // The cast truncates toward zero, so 12.99 is sent as "12".
         amount = "" + (int) amountSum;
      }
   }

   @Keep
   static class IdtagId {
      String id;

      IdtagId(long cardKeyId) {
         this.id = "" + cardKeyId;
      }
   }
}
