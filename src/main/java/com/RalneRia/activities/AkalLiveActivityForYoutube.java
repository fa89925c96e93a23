/*
 * Plays a URL passed in the intent inside a WebView with JavaScript enabled, and shows a blocking
 * progress dialog until the first page finishes. onCreate binds the views, starts the load, then
 * registers a phone-state listener that pauses the WebView on ringing or off-hook and resumes it
 * on idle. The webViewEvent flag is the shared state: it is false while a page loads and after
 * onStop, and true once onPageFinished runs, so calls pause only a loaded page, while idle resumes
 * in any case. onDestroy unregisters the listener, and a configuration change hides the header in
 * landscape and shows it in portrait.
 */
package com.RalneRia.activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.RalneRia.R;
import com.RalneRia.utils.CommonParam;

/*
 * Shows youtube content within a Web-View.
 */

public class AkalLiveActivityForYoutube extends AppCompatActivity implements View.OnClickListener {
    /**
     * Target of every load, and also paused and resumed by the phone-state listener.
     */
    private WebView webViewYoutube;
    private String streamingUrl;
    private ProgressDialog progressDialog;
    /**
     * True only after onPageFinished, and set back to false when a load starts and in onStop. It
     * gates pausing on ringing or off-hook.
     */
    private boolean webViewEvent = false;
    private LinearLayout linearLayoutForHeader;
    private ImageView imgBackBtn;
    /**
     * Kept as a field so onDestroy can pass the same instance with LISTEN_NONE to unregister it.
     */
    private PhoneStateListener phoneStateListener;

    /**
     * this method is intialized with whole class attribute and Web-View.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_akal_live_fragment_for_youtube);
        // AkalLiveStreamVideosActivity puts youtube.com links under this CommonParam.URL key
        // before starting this screen.
        streamingUrl = getIntent().getStringExtra(CommonParam.URL);
        webViewYoutube = findViewById(R.id.wvYoutube);
        imgBackBtn = findViewById(R.id.imgBackBtn);
        linearLayoutForHeader = findViewById(R.id.linearLayoutForHeader);
        imgBackBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        // Must run after the views are found, since it configures webViewYoutube and loads the URL
        // into it.
        startYoutubeUrlInWebView(streamingUrl);

        /*
        * // this method is used for checking phone is incoming so it will resume and
        *  pause happens when in completed call.
        */
        phoneStateListener = new PhoneStateListener() {
            @Override
            public void onCallStateChanged(int state, String incomingNumber) {
                // Ringing and off-hook pause only when a page has finished loading; idle resumes
                // whenever the view exists, even if it was never paused.
                if (state == TelephonyManager.CALL_STATE_RINGING) {
                    if (webViewYoutube != null && webViewEvent) {
                        webViewYoutube.onPause();
                    }
                    //Incoming call: pause playback
                } else if (state == TelephonyManager.CALL_STATE_IDLE) {
                    if (webViewYoutube != null) {
                        webViewYoutube.onResume();
                    }
                    //Not in call: resume playback
                } else if (state == TelephonyManager.CALL_STATE_OFFHOOK) {
                    if (webViewYoutube != null && webViewEvent) {
                        webViewYoutube.onPause();
                    }
                    //A call is dialing, active or on hold
                }
                super.onCallStateChanged(state, incomingNumber);
            }
        };
        TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        // The null check skips registration when no telephony service is returned.
        if (telephonyManager != null) {
            telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
        }
    }

    /**
     * this method is used for started youtube content through webview
     */
    private void startYoutubeUrlInWebView(String streamingUrl) {
        WebSettings ws = webViewYoutube.getSettings();
        webViewYoutube.getSettings().setJavaScriptEnabled(true);
        webViewYoutube.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        webViewYoutube.getSettings().setBuiltInZoomControls(true);//this is for enbling zoom controls
        webViewYoutube.getSettings().setUseWideViewPort(true);
        // Serves cached content whenever it is present, even if stale, and goes to the network
        // only on a cache miss.
        ws.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        // Together with the wide viewport, the page lays out at its own width and is zoomed out to
        // fit the screen.
        webViewYoutube.getSettings().setLoadWithOverviewMode(true);
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Loading...");
        // Not cancelable, so the dialog stays until onPageFinished dismisses it.
        progressDialog.setCancelable(false);
        progressDialog.show();
        // Cleared here so a call arriving mid-load does not pause a half-loaded page.
        webViewEvent = false;

        webViewYoutube.setWebChromeClient(new WebChromeClient() {
        });
        webViewYoutube.setWebViewClient(new WebViewClient() {
            // Loads every followed link in this same WebView instead of handing it to another app;
            // returning true tells WebView the navigation was handled.
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                try {
                    if (progressDialog.isShowing() || progressDialog != null) {
                        progressDialog.dismiss();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Set after dismissal, for this and every later page, which enables call-based
                // pausing.
                webViewEvent = true;
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // Shows only the description in a short toast; it does not dismiss the progress
                // dialog or retry.
                Toast.makeText(AkalLiveActivityForYoutube.this, "Error:" + description, Toast.LENGTH_SHORT).show();
            }
        });
        webViewYoutube.loadUrl(streamingUrl);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // With the flag cleared, a later ringing or off-hook state no longer pauses the view while
        // the activity is stopped.
        webViewEvent = false;
        webViewYoutube.loadUrl("");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        if (telephonyManager != null) {
            // LISTEN_NONE with the same listener stops call-state callbacks once the activity is
            // gone.
            telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Only landscape and portrait change the header; any other orientation value leaves its
        // visibility as it was.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            linearLayoutForHeader.setVisibility(View.GONE);
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            linearLayoutForHeader.setVisibility(View.VISIBLE);
        }
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onClick(View v) {
        // No view id is handled here; the back button has its own listener set in onCreate.
        switch (v.getId()) {
            default:
                break;
        }
    }
}
