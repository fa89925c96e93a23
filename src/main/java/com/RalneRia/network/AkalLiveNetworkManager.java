/*
 * Runs each backend call on its own AsyncTask. A non-cancelable progress dialog is shown on the UI
 * thread, the request parameters are collected in a map and sent through MyParsingClass on a
 * background thread, then the dialog is dismissed and the shared listener gets onSuccess with the
 * response text, or onFailure when that text is empty. Every request method has an overload that
 * passes a null loader message, which falls back to "Please wait...". The URLTYPE enum holds each
 * call's endpoint and also tags each callback, so one listener can tell the requests apart.
 */
package com.RalneRia.network;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import com.RalneRia.utils.MyParsingClass;

import java.util.LinkedHashMap;

public class AkalLiveNetworkManager {
    /**
     * Used only to build each progress dialog, so it has to be a context that can show a window.
     */
    private Context  context;
    /**
     * Single receiver for every request started through this instance; its callbacks run on the UI
     * thread from onPostExecute.
     */
    private AkalLiveNetworkResponceListener networkResponceListener;
    /**
     * Ends with a slash because the endpoint paths in URLTYPE are appended directly. The system
     * property akallive.domain points it elsewhere.
     */
    public static final String DOMAIN_URL = System.getProperty("akallive.domain", "https://app.livestream.example/");


    /**
     * Both arguments are kept for the life of the instance and are shared by every request it
     * starts, including ones still running.
     */
    public AkalLiveNetworkManager(Context context, AkalLiveNetworkResponceListener networkResponceListener)
    {
        this.context = context;
        this.networkResponceListener = networkResponceListener;
    }


    /**
     * A finished request calls one of these after its dialog is dismissed; urlType tells which
     * call it was, since several requests can be in flight on one listener.
     */
    public interface AkalLiveNetworkResponceListener
    {
        public void onSuccess(URLTYPE urlType, String response);

        public void onFailure(URLTYPE urlType);
    }

    /**
     * Passes a null loader message, so the dialog shows the default text.
     */
    public void deviceTokenForNotification(String action,String deviceToken,String deviceType)
    {
        deviceTokenForNotification(null,action,deviceToken,deviceType);
    }

    /**
     * Posts action, deviceToken and deviceType to the DEVICE_TOKEN endpoint, in that order, which
     * LinkedHashMap keeps. Like every request method here, it must be called on the UI thread, as
     * AsyncTask requires for execute.
     */
    public void deviceTokenForNotification(String loaderMessage, final String action, final String deviceToken, final String deviceType)
    {
        new AsyncTask<String, String, String>() {
            ProgressDialog dialog;

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                // Built in onPreExecute because that runs on the UI thread before doInBackground
                // starts. setCancelable(false) stops the back key from closing the dialog while
                // the request runs.
                dialog = new ProgressDialog(context);
                dialog.setMessage(loaderMessage==null?"Please wait...":loaderMessage);
                dialog.setCancelable(false);
                dialog.show();
            }

            @Override
            protected String doInBackground(String... params) {
                MyParsingClass mpc = new MyParsingClass();
                LinkedHashMap<String, String> map = new LinkedHashMap<>();
                map.put("action",action);
                map.put("deviceToken",deviceToken);
                map.put("deviceType",deviceType);
                // Runs off the UI thread; whatever string this returns is handed to onPostExecute
                // on the UI thread.
                return mpc.makeHttpRequest(URLTYPE.DEVICE_TOKEN.getUrl(), "POST", map);
            }

            @Override
            protected void onPostExecute(String result) {
                super.onPostExecute(result);

                // Any exception from dismiss is logged here, so the listener below is still
                // called.
                try {
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Any non-empty text counts as success, so onSuccess receivers must check the
                // content themselves; for example a body of {} goes to onSuccess, while "" goes to
                // onFailure.
                if (!result.equals("")) {
                    networkResponceListener.onSuccess(URLTYPE.DEVICE_TOKEN, result);
                } else {
                    networkResponceListener.onFailure(URLTYPE.DEVICE_TOKEN);
                }
            }
        }.execute();
    }

    /**
     * Overload that shows the default Please wait... message.
     */
    public void requestForLiveVideoAndRadioChannel(String action)
    {
        requestForLiveVideoAndRadioChannel(null,action);
    }

    /**
     * Asks for the live video and radio channel list. Only the action field is sent: this endpoint
     * shares its path with three other calls, and the action value is what sets this request apart
     * from them.
     */
    public void requestForLiveVideoAndRadioChannel(String loaderMessage, final String action)
    {
        new AsyncTask<String, String, String>() {
            ProgressDialog dialog;

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                dialog = new ProgressDialog(context);
                dialog.setMessage(loaderMessage==null?"Please wait...":loaderMessage);
                dialog.setCancelable(false);
                dialog.show();
            }

            @Override
            protected String doInBackground(String... params) {
                MyParsingClass mpc = new MyParsingClass();
                LinkedHashMap<String, String> map = new LinkedHashMap<>();
                map.put("action",action);
                return mpc.makeHttpRequest(URLTYPE.LIVE_VIDEO_RADIO_CHANNELS.getUrl(), "POST", map);
            }

            @Override
            protected void onPostExecute(String result) {
                super.onPostExecute(result);

                 if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                 // The raw response string is passed on unparsed, tagged
                 // LIVE_VIDEO_RADIO_CHANNELS.
                 if (!result.equals(""))
                 {
                     networkResponceListener.onSuccess(URLTYPE.LIVE_VIDEO_RADIO_CHANNELS, result);
                } else
                {
                    networkResponceListener.onFailure(URLTYPE.LIVE_VIDEO_RADIO_CHANNELS);
                }
            }
        }.execute();
    }

    /**
     * Overload that shows the default loader message.
     */
    public void requestForLiveYouTubeChannels(String action)
    {
        requestForLiveYouTubeChannels(null,action);
    }

    /**
     * Same flow as the channel request; only the URLTYPE differs, which sets both the endpoint and
     * the callback tag.
     */
    public void requestForLiveYouTubeChannels(String loaderMessage, final String action)
    {
        new AsyncTask<String, String, String>() {
            ProgressDialog dialog;

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                dialog = new ProgressDialog(context);
                dialog.setMessage(loaderMessage==null?"Please wait...":loaderMessage);
                dialog.setCancelable(false);
                dialog.show();
            }

            @Override
            protected String doInBackground(String... params) {
                MyParsingClass mpc = new MyParsingClass();
                LinkedHashMap<String, String> map = new LinkedHashMap<>();
                map.put("action",action);
                return mpc.makeHttpRequest(URLTYPE.LIVE_YOUTUBE_CHANNELS.getUrl(), "POST", map);
            }

            @Override
            protected void onPostExecute(String result) {
                super.onPostExecute(result);

                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                if (!result.equals("")) {
                    networkResponceListener.onSuccess(URLTYPE.LIVE_YOUTUBE_CHANNELS, result);
                } else {
                    networkResponceListener.onFailure(URLTYPE.LIVE_YOUTUBE_CHANNELS);
                }
            }
        }.execute();
    }

    /**
     * Overload that shows the default loader message.
     */
    public void requestForEventsList(String action)
    {
        requestForEventsList(null,action);
    }

    /**
     * Fetches the event list. As with the channel calls, the posted action is all that
     * distinguishes it from the other requests on the shared path.
     */
    public void requestForEventsList(String loaderMessage, final String action)
    {
        new AsyncTask<String, String, String>() {
            ProgressDialog dialog;

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                dialog = new ProgressDialog(context);
                dialog.setMessage(loaderMessage==null?"Please wait...":loaderMessage);
                dialog.setCancelable(false);
                dialog.show();
            }

            @Override
            protected String doInBackground(String... params) {
                MyParsingClass mpc = new MyParsingClass();
                LinkedHashMap<String, String> map = new LinkedHashMap<>();
                map.put("action",action);
                return mpc.makeHttpRequest(URLTYPE.EVENTS_LIST.getUrl(), "POST", map);
            }

            @Override
            protected void onPostExecute(String result) {
                super.onPostExecute(result);
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                if (!result.equals("")) {
                    networkResponceListener.onSuccess(URLTYPE.EVENTS_LIST, result);
                } else {
                    networkResponceListener.onFailure(URLTYPE.EVENTS_LIST);
                }
            }
        }.execute();
    }

    /**
     * The argument is an event id, not an action; the default loader message is used.
     */
    public void requestForEventDetail(String eventId)
    {
        requestForEventDetail(null,eventId);
    }

    /**
     * Fetches one event. The action is fixed in the EVENT_DETAILS query string, so the body
     * carries only eventId.
     */
    public void requestForEventDetail(String loaderMessage, final String eventId)
    {
        new AsyncTask<String, String, String>() {
            ProgressDialog dialog;

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                dialog = new ProgressDialog(context);
                dialog.setMessage(loaderMessage==null?"Please wait...":loaderMessage);
                dialog.setCancelable(false);
                dialog.show();
            }

            @Override
            protected String doInBackground(String... params) {
                MyParsingClass mpc = new MyParsingClass();
                LinkedHashMap<String, String> map = new LinkedHashMap<>();
                // String.valueOf turns a null id into the text "null", so the request is still
                // sent rather than failing at this point.
                map.put("eventId",String.valueOf(eventId));
                return mpc.makeHttpRequest(URLTYPE.EVENT_DETAILS.getUrl(), "POST", map);
            }

            @Override
            protected void onPostExecute(String result) {
                super.onPostExecute(result);
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                if (!result.equals("")) {
                    networkResponceListener.onSuccess(URLTYPE.EVENT_DETAILS, result);
                } else {
                    networkResponceListener.onFailure(URLTYPE.EVENT_DETAILS);
                }
            }
        }.execute();
    }

    /**
     * Overload that shows the default loader message.
     */
    public void requestForSocialLink()
    {
        requestForSocialLink(null);
    }

    /**
     * Fetches social media links with GET, the only call here that does not POST. The action is
     * fixed in the SOCIAL_LINK URL, so no parameters are added.
     */
    public void requestForSocialLink(String loaderMessage)
    {
        new AsyncTask<String, String, String>() {
            ProgressDialog dialog;

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                dialog = new ProgressDialog(context);
                dialog.setMessage(loaderMessage==null?"Please wait...":loaderMessage);
                dialog.setCancelable(false);
                dialog.show();
            }

            @Override
            protected String doInBackground(String... params) {
                MyParsingClass mpc = new MyParsingClass();
                LinkedHashMap<String, String> map = new LinkedHashMap<>();
                // The map stays empty but is still passed, since makeHttpRequest takes one on
                // every call.
                return mpc.makeHttpRequest(URLTYPE.SOCIAL_LINK.getUrl(), "GET", map);
            }

            @Override
            protected void onPostExecute(String result) {
                super.onPostExecute(result);
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                if (!result.equals("")) {
                    networkResponceListener.onSuccess(URLTYPE.SOCIAL_LINK, result);
                } else {
                    networkResponceListener.onFailure(URLTYPE.SOCIAL_LINK);
                }
            }
        }.execute();
    }

    /* Enum for different URL Request */
    public enum URLTYPE
    {
        /**
         * All constants are built when the enum initializes, from DOMAIN_URL as read when
         * AkalLiveNetworkManager loads, so setting akallive.domain after that point changes none
         * of them. Four constants share one path and rely on the posted action; EVENT_DETAILS and
         * SOCIAL_LINK carry the action in their query strings.
         */
        DEVICE_TOKEN(AkalLiveNetworkManager.DOMAIN_URL+"moblie_apis.php"),
        LIVE_VIDEO_RADIO_CHANNELS(AkalLiveNetworkManager.DOMAIN_URL+"moblie_apis.php"),
        LIVE_YOUTUBE_CHANNELS(AkalLiveNetworkManager.DOMAIN_URL+"moblie_apis.php"),
        /**
         * With the default domain this resolves to the domain, then moblie_apis.php, then
         * ?action=viewEvent; the trailing slash on DOMAIN_URL is what joins the domain to the
         * path.
         */
        EVENT_DETAILS(AkalLiveNetworkManager.DOMAIN_URL+"moblie_apis.php?action=viewEvent"),
        EVENTS_LIST(AkalLiveNetworkManager.DOMAIN_URL+"moblie_apis.php"),
        SOCIAL_LINK(AkalLiveNetworkManager.DOMAIN_URL+"moblie_apis.php?action=socialMediaLinks");


        /**
         * Full endpoint address, set once by the constructor and returned by getUrl.
         */
        String url;
        URLTYPE(String url){
            this.url=url;
        }
        public String getUrl(){
            return this.url;
        }
    }
}
