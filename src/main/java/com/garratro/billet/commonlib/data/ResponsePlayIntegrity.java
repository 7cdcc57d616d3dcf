/*
 * Maps an integrity verdict response, through Gson annotations, into three nested parts for
 * account, app and device. Null-safe getters sit over these parts. They turn a missing part or
 * missing verdict into an empty string or an empty list, so callers never receive null.
 */
package com.garratro.billet.commonlib.data;

import androidx.annotation.Keep;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@Keep
public class ResponsePlayIntegrity {

   /**
    * Licensing verdict of the account
    */
   @com.google.gson.annotations.Expose
   @com.google.gson.annotations.SerializedName("accountDetails")
   public AccountIntegrity account;


   /**
    * Recognition verdict of the application
    */
   @com.google.gson.annotations.Expose
   @com.google.gson.annotations.SerializedName("appIntegrity")
   public AppIntegrity app;


   /**
    * Recognition verdicts of the device
    */
   @com.google.gson.annotations.Expose
   @com.google.gson.annotations.SerializedName("deviceIntegrity")
   public DeviceIntegrity device;

   /**
    * Returns "" when either the account part or its verdict is absent.
    */
   public String getAcc() {
      return account != null && account.licensingVerdict != null ? account.licensingVerdict : "";
   }

   public String getApp() {
      return app != null && app.recognitionVerdict != null ? app.recognitionVerdict : "";
   }

   public List<String> getDevice() {
      // Arrays.asList gives a fixed-size list backed by the array, so adding to that result throws
      // UnsupportedOperationException. The empty fallback is a mutable ArrayList.
      return device != null && device.deviceVerdicts != null ? Arrays.asList(device.deviceVerdicts) : new ArrayList<>();
   }

   public static class AppIntegrity {
      @com.google.gson.annotations.Expose
      @com.google.gson.annotations.SerializedName("appRecognitionVerdict")
      public String recognitionVerdict;
   }

   public static class DeviceIntegrity {
      @com.google.gson.annotations.Expose
      @com.google.gson.annotations.SerializedName("deviceRecognitionVerdict")
      public String[] deviceVerdicts;
   }

   public static class AccountIntegrity {
      @com.google.gson.annotations.Expose
      @com.google.gson.annotations.SerializedName("appLicensingVerdict")
      public String licensingVerdict;
   }
}
