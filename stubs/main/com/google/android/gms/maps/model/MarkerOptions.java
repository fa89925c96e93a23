/*
 * Stand-in, in stubs/: the map renderer (the served one needs AndroidX). A plain stand-in that
 * keeps the camera, the my-location flag and the markers that the app gives the map, and shows
 * them as plain text where tiles would be.
 */
package com.google.android.gms.maps.model;

public final class MarkerOptions {
    private String title;
    private LatLng position;

    public MarkerOptions title(String title) {
        this.title = title;
        return this;
    }

    public MarkerOptions position(LatLng position) {
        this.position = position;
        return this;
    }

    public String getTitle() {
        return title;
    }

    public LatLng getPosition() {
        return position;
    }
}
