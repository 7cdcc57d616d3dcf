/*
 * Builds a top-up request body for a tag. The success and failure paths are read from AppUtils at
 * creation, and the action type is fixed. The tag is sent as a key holding its type plus a nested
 * id object.
 */
package com.garratro.billet.commonlib.data;

import androidx.annotation.Keep;

import app.util.AppUtils;

@Keep
public class RequestTopupYemenTag {


   String url = AppUtils.getSuccessPath();
   String failUrl = AppUtils.getFailPath();
   TagIdTagBody idtag;
   TagEventBody event;
   String actionType;


   public RequestTopupYemenTag(long amountCents, String tagTypeId, long tagId) {
      this.idtag = new TagIdTagBody(tagTypeId, tagId);
      this.event = new TagEventBody(amountCents);
      this.actionType = "TOPUP_BY_THREEDS";
   }

   /**
    * These are inner, non-static classes, so each instance needs and keeps a reference to an
    * enclosing request.
    */
   class TagIdTagBody {

      TagIdTagBody(String tagType, long tagId) {
         this.key = tagType;
         this.tagValue = new TagIdBody(tagId);
      }

      String key;
      TagIdBody tagValue;
   }

   class TagEventBody {

      TagEventBody(long amountCents) {
         amount = "" + amountCents;
      }

      String amount;
   }

   class TagIdBody {

      TagIdBody(long cardKeyId) {
         this.id = "" + cardKeyId;
      }

      String id;
   }
}
