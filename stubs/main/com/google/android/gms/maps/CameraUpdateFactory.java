/*
 * Stand-in, in stubs/: the map renderer (the served one needs AndroidX). A plain stand-in that
 * keeps the camera, the my-location flag and the markers that the app gives the map, and shows
 * them as plain text where tiles would be.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

public final class CameraUpdateFactory {
    public static CameraUpdate newLatLngZoom(LatLng latLng, float zoom) {
        return new CameraUpdate(latLng, zoom);
    }
}
