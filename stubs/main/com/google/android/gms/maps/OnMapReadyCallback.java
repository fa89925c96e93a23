/*
 * Stand-in, in stubs/: the map renderer (the served one needs AndroidX). A plain stand-in that
 * keeps the camera, the my-location flag and the markers that the app gives the map, and shows
 * them as plain text where tiles would be.
 */
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
