/*
 * Builds the body for a ticket request in one of three shapes. Each static factory calls the
 * single private constructor and passes null for the fields its case does not use. The constructor
 * stamps the current time and turns the ids and the amount into strings.
 */
package com.garratro.billet.commonlib.data;

import androidx.annotation.Keep;

import app.util.LocaleFormats;

import com.garratro.billet.commonlib.data.dto.LatLonRaw;

import java.util.Date;

@Keep
public class RequestQrTicket {

   String code;
   String terminalId;
   String terminalDate;
   IdTag idtag;
   LatLonRaw latlon;
   String amount;
   String fareId;

   /**
    * The location is narrowed from double to float, so coordinates lose precision beyond roughly
    * seven significant digits.
    */
   private RequestQrTicket(long cardKeyId, Long fareId, Long amount, String code, String terminalId, double lat, double lot) {
      this.code = code;
      this.terminalId = terminalId;
      this.terminalDate = LocaleFormats.formatIsoMillisZone(new Date());
      this.idtag = new IdTag(cardKeyId);
      this.latlon = new LatLonRaw((float) lat, (float) lot);
      // A null amount stays null rather than becoming the text "null"; a value of 150 becomes
      // "150".
      this.amount = amount == null ? null : "" + amount;
      this.fareId = fareId == null ? null : "" + fareId;
   }

   /**
    * Request for a scanned code, with the location of the scan
    */
   public static RequestQrTicket forCode(long cardKeyId, Long fareId, Long amount, String code, double lat, double lot) {
      return new RequestQrTicket(cardKeyId, fareId, amount, code, null, lat, lot);
   }

   /**
    * Request for a fare at a terminal
    */
   public static RequestQrTicket forDevice(long cardKeyId, long fareId, String terminalId) {
      // Location is passed as 0, 0, so the body still carries a latlon object with zero
      // coordinates.
      return new RequestQrTicket(cardKeyId, fareId, null, null, terminalId, 0, 0);
   }

   public static RequestQrTicket forMpesaFromAccount(long cardKeyId, long amount, String terminalId) {
      return new RequestQrTicket(cardKeyId, null, amount, null, terminalId, 0, 0);
   }

   @Keep
   public static class IdTag {
      public String id;

      public IdTag(long cardKeyId) {
         this.id = "" + cardKeyId;
      }
   }

}
