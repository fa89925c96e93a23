/*
 * Holds shared string constants in public static fields: short identifier-style strings such as
 * status_code, title and the event_ names, and English message sentences. There are no methods or
 * other state. Most fields are not final, so any code can reassign one at runtime and every later
 * reader sees the new value.
 */
package com.RalneRia.utils;

public class CommonParam {

    /**
     * LIVE_VIDEO and LIVE_VIDEOLINK both hold "live_video", so either name yields the same text.
     */
    public static String  LIVE_VIDEO = "live_video";
    public static String  LIVE_RADIO = "live_radio";
    /**
     * Same text as CommonParams.STATUS_CODE while neither field is reassigned.
     */
    public static String  STATUS = "status_code";
    public static String  SETTINGS = "SETTINGS";
    /**
     * Ends with a space, so appending a name directly gives "You are listening live " followed by
     * that name.
     */
    public static String  LISTENING = "You are listening live ";
    public static String  TITLE="title";
    public static String  LIVE="Live";
    public static String  CHANNEL_NOT_STREAMING_ALERT="This channel is currently not streaming";
    public static String  BROWSER_ALERT="There is no browser installed.";
    public static String  OPERATION_FAILED="Operation failed";
    public static String  EMAIL_ALERT="There is no email client installed.";
    public static String  INTERNET_ALERT="Please Turn on your internet connection";
    public static String VIDEO_CRYPTOPASSWORD="YOUR_VIDEO_CRYPTO_PASSWORD";
    public static String ALLOW_PERMISSION="Please Allow the Permissions";
    public static String CANCEL="CANCEL";
    public static String YOUTUBE="youtube";
    /**
     * Same text as ALLOW_PERMISSION.
     */
    public static String ALLOW_PERMISSIONS="Please Allow the Permissions";

    public static String EVENT_NAME="event_name";
    public static String EVENT_START_DATE="event_start_date";
    public static String EVENT_END_DATE="event_end_date";
    public static String EVENT_LOCATION="event_location";
    public static String EVENT_IMAGE="event_image";
    public static String SERVER_ERROR="Server Error";
    public static String SEE_EVENT_DETAIL="See Event Detail!";
    public static String DO_U_WANT_TO_SEE_DETAIL="Do you want to See Event Detail!";
    public static String EVENT_DESCRIPTION="event_description";
    public static String EVENT_ID="event_id";
    public static String EVENT_LATT="event_latt";
    /**
     * Holds "event_longe"; string comparisons are exact, so only that spelling matches.
     */
    public static String EVENT_LONG="event_longe";
    public static String LIVE_VIDEOLINK="live_video";
    public static String CHANNEL_ID="channel_id";
    public static String CHANNEL_TYPE="channelType";
    public static String IMAGE_NOT_AVAILABLE="Image is not available";
    public static String HIGH_URL="high_url";
    /**
     * These two are the only final fields in the class, so they alone are compile-time constants
     * that cannot be reassigned.
     */
    public static final String IS_FROM_NOTIFICATION = "IS_FROM_NOTIFICATION";
    public static final String INTENT_NOTIFICATION_DATA= "INTENT_NOTIFICATION_DATA";
    public static String SHORT_DESCRPTIOn= "SHORT_DESCRPTIOn";
    public static String URL_TYPE="url_type";
    public static String URL="url";
    public static String IMAGE_NOT_SAVED="Failed to save Image";
    public static String IMAGE_SAVED="Image saved successfully";

}
