/*
 * Stand-in for the Google Maps Android SDK's MapsInitializer (play-services-maps draws through Google
 * Play services, which can't run here). 0 is ConnectionResult.SUCCESS.
 */
package com.google.android.gms.maps;

import android.content.Context;

public final class MapsInitializer {

    private MapsInitializer() {
    }

    public static synchronized int initialize(Context context) {
        return 0;
    }
}
