/*
 * Holds the string keys under which values are stored through PrefsManager.
 */
package com.RalneRia.prefs;

public class PrefsKeys {
    public static final String BACKGROUND_NOTIFICATION_DATA = "BACKGROUND_NOTIFICATION_DATA";
    public static final String DEVICE_TOKEN = "DEVICE_TOKEN";
    public static final String RADIO_CHANNEL_ACTIVE_URL = "RADIO_CHANNEL_ACTIVE_URL";
}
