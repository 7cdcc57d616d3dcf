/*
 * Builds a transfer request body from an amount and two account ids. The ids become strings while
 * the amount stays a number, and the creation time is stamped as terminalDate.
 */
package com.garratro.billet.commonlib.data;

import androidx.annotation.Keep;

import app.util.LocaleFormats;

import java.util.Date;

@Keep
public class RequestTransferStart {

   long amount;
   String sourceAccountId;
   String targetAccountId;
   String terminalDate;

   public RequestTransferStart(long sum, long sourceId, long targetId) {
      this.amount = sum;
      this.sourceAccountId = "" + sourceId;
      this.targetAccountId = "" + targetId;
      terminalDate = LocaleFormats.formatIsoMillisZone(new Date());
   }
}
