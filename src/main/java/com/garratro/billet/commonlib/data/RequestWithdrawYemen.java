/*
 * Builds a withdrawal request body holding the amount as text, the username, a fresh random UUID
 * as extOrderNumber and the creation time. Each new instance therefore carries a different order
 * number.
 */
package com.garratro.billet.commonlib.data;

import androidx.annotation.Keep;

import app.util.LocaleFormats;

import java.util.Date;
import java.util.UUID;

@Keep
public class RequestWithdrawYemen {

   public String amount;
   public String username;
   public String extOrderNumber;
   public String terminalDate;

   public RequestWithdrawYemen(long amountCents, String username) {
      this.amount = "" + amountCents;
      this.username = username;
      this.extOrderNumber = UUID.randomUUID().toString();
      this.terminalDate = LocaleFormats.formatIsoMillisZone(new Date());
   }
}
