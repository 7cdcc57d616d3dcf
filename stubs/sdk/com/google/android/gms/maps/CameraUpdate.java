/*
 * Stand-in for the Google Maps Android SDK's CameraUpdate (play-services-maps draws through Google
 * Play services, which can't run here): a move of the camera, applied to the map's position.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

public final class CameraUpdate {

    interface Move {
        CameraPosition apply(CameraPosition from, GoogleMap map);
    }

    private final Move move;

    CameraUpdate(Move move) {
        this.move = move;
    }

    CameraPosition apply(CameraPosition from, GoogleMap map) {
        return move.apply(from, map);
    }
}
