/*
 * Holds one keyed configuration entry whose params carry the trains_available string through Gson
 * name mapping.
 */
package com.garratro.billet.commonlib.data.dtotrain;

import androidx.annotation.Keep;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

@Keep
public class TrainInstanceConfig {

    @Keep
    public static class Params{
        @Expose
        @SerializedName("trains_available")
        public String trainsAvailable;
    }

    public String key;

    public Params params;
}
