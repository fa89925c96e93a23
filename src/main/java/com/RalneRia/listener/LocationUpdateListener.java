/*
 * Callback for location changes; the call carries no location data.
 */
package com.RalneRia.listener;

public interface LocationUpdateListener
{
    public void onLocationUpdate();
}
