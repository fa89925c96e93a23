/*
 * Callback for request results, keyed by request type; the network manager takes its own nested
 * equivalent instead of this one.
 */
package com.RalneRia.listener;

import com.RalneRia.network.AkalLiveNetworkManager;

public interface NetworkResponceListener
{
    public void onSuccess(AkalLiveNetworkManager.URLTYPE urlType, String response);

    public void onFailure(AkalLiveNetworkManager.URLTYPE urlType);
}
