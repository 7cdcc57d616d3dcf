/*
 * Plain data holder with public fields for the redirect url, the payment parameter map, the order
 * number and a ticket list.
 */
package com.garratro.billet.commonlib.data;

import androidx.annotation.Keep;

import com.garratro.billet.commonlib.data.common.TicketRaw;

import java.util.List;
import java.util.Map;

/**
 * Response type, when need to redirect to 3dSecure
 */
@SuppressWarnings("WeakerAccess")
@Keep
public class Response3DsCheck {

   public String url;
   public Map<String, String> paymentParams;
   public String ordernumber;
   public List<TicketRaw> tickets;

}
