/*
 * Holds the withdrawal registration response and carries it between Android components as a
 * Parcelable, with each nested level writing its own fields. RequestWithdrawComplete reads the
 * order id and payload references from it. The balance getters parse numeric strings from the
 * payload's params map, and getters return null when any level of the nesting is missing.
 */
package com.garratro.billet.commonlib.data;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import androidx.annotation.Keep;

import app.util.AppUtils;

import java.util.Map;

@Keep
public class ResponseWithdrawRegister implements Parcelable {

   /**
    * Read and written as a whole parcelable, so a null data round-trips as null.
    */
   RegisterData data;

   protected ResponseWithdrawRegister(Parcel in) {
      data = in.readParcelable(RegisterData.class.getClassLoader());
   }

   /**
    * Required by Parcelable, and createFromParcel must read fields in the same order writeToParcel
    * writes them.
    */
   public static final Creator<ResponseWithdrawRegister> CREATOR = new Creator<ResponseWithdrawRegister>() {
      @Override
      public ResponseWithdrawRegister createFromParcel(Parcel in) {
         return new ResponseWithdrawRegister(in);
      }

      @Override
      public ResponseWithdrawRegister[] newArray(int size) {
         return new ResponseWithdrawRegister[size];
      }
   };

   public Long getBalanceAfterCents() {
      return getParamsLong("balance_after");
   }

   public Long getBalanceBeforeCents() {
      return getParamsLong("balance");
   }

   /**
    * Walks data, payload and params and returns null at the first missing level, for an empty
    * value, or when the text is not a whole number. For example, "1050" yields 1050 and "10.50"
    * yields null.
    */
   private Long getParamsLong(String key) {
      String cents = data == null || data.payload == null || data.payload.params == null ? null : data.payload.params.get(key);
      if (TextUtils.isEmpty(cents)) {
         return null;
      }
      try {
         return Long.parseLong(cents);
      }
      catch (NumberFormatException e) {
         return null;
      }
   }


   public Integer getStatus() {
      return data == null ? null : data.status;
   }

   public String getStatusDescription() {
      return data == null ? null : data.description;
   }

   @Override
   public int describeContents() {
      // No file descriptors are held, so the content flags are 0.
      return 0;
   }

   @Override
   public void writeToParcel(Parcel dest, int flags) {
      dest.writeParcelable(data, flags);
   }

   static class RegisterData implements Parcelable {

      int status;
      String orderId;
      String description;
      RegisterPayload payload;

      /**
       * Reads status, orderId, description and payload in exactly the order writeToParcel writes
       * them; changing one order without the other shifts every later field.
       */
      protected RegisterData(Parcel in) {
         status = in.readInt();
         orderId = in.readString();
         description = in.readString();
         payload = in.readParcelable(RegisterPayload.class.getClassLoader());
      }

      public static final Creator<RegisterData> CREATOR = new Creator<RegisterData>() {
         @Override
         public RegisterData createFromParcel(Parcel in) {
            return new RegisterData(in);
         }

         @Override
         public RegisterData[] newArray(int size) {
            return new RegisterData[size];
         }
      };

      @Override
      public int describeContents() {
         return 0;
      }

      @Override
      public void writeToParcel(Parcel dest, int flags) {
         dest.writeInt(status);
         dest.writeString(orderId);
         dest.writeString(description);
         dest.writeParcelable(payload, flags);
      }
   }

   static class RegisterPayload implements Parcelable {
      String reference;
      String transactionId;
      Map<String, String> params;

      protected RegisterPayload(Parcel in) {
         reference = in.readString();
         transactionId = in.readString();
         // The map is read through AppUtils.readStringMap, which has to mirror
         // AppUtils.writeStringMap used in writeToParcel.
         params = AppUtils.readStringMap(in);
      }

      public static final Creator<RegisterPayload> CREATOR = new Creator<RegisterPayload>() {
         @Override
         public RegisterPayload createFromParcel(Parcel in) {
            return new RegisterPayload(in);
         }

         @Override
         public RegisterPayload[] newArray(int size) {
            return new RegisterPayload[size];
         }
      };

      @Override
      public int describeContents() {
         return 0;
      }

      @Override
      public void writeToParcel(Parcel dest, int flags) {
         dest.writeString(reference);
         dest.writeString(transactionId);
         AppUtils.writeStringMap(params, dest);
      }
   }

}
