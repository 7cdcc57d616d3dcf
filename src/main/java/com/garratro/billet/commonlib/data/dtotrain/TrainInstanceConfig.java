package com.garratro.billet.commonlib.data.dtotrain;

import androidx.annotation.Keep;

import v9.a_2;
import v9.c_2;

/**
 * trainsAvailable is held as a string, not a boolean.
 */
@Keep
public class TrainInstanceConfig {

    @Keep
    public static class Params{
        @a_2
        @c_2("trains_available")
        public String trainsAvailable;
    }

    public String key;

    public Params params;
}
