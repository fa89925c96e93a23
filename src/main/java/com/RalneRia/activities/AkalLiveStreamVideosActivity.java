/*
 * Chooses how to play a stream URL from the intent. On API levels above Jelly Bean, a non-YouTube
 * link of the live video type is decrypted and played in a VideoView with media controls; any
 * youtube.com link stops background radio and opens AkalLiveActivityForYoutube; and a non-YouTube
 * link on Jelly Bean or older goes to an ACTION_VIEW intent, after which this activity finishes. A
 * phone-state listener pauses playback on ringing or off-hook and starts it on idle, and an error
 * listener offers to leave the screen. onStop finishes the activity, so returning to it needs a
 * new launch, and onDestroy unregisters the call listener.
 */
package com.RalneRia.activities;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.VideoView;

import com.RalneRia.R;
import com.RalneRia.fragments.AkalLiveRadioChannelFragment;
import com.RalneRia.utils.CommonParam;

public class AkalLiveStreamVideosActivity extends AppCompatActivity {
    /**
     * Shared by onCreate, the call listener, the error listener and startVideoStreaming; playback
     * starts only from onPrepared or the idle call state.
     */
    private VideoView videoView;
    private MediaController mediaController;
    private Uri videoUri;
    private String streamingUrl;
    /**
     * Replaced with a new instance each time showProgressDialog runs; hideProgressDialog dismisses
     * the latest one.
     */
    private ProgressDialog progressDialog;
    private LinearLayout linearLayoutForHeader;
    /**
     * Decrypted form of streamingUrl, set only on the live video link path.
     */
    private String liveStreamingLink;
    private ImageView imgBackBtn;
    private PhoneStateListener phoneStateListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_live_video_stream);
        videoView = findViewById(R.id.VideoView01);
        imgBackBtn = findViewById(R.id.imgBackBtn);
        linearLayoutForHeader = findViewById(R.id.linearLayoutForHeader);

        Intent intent = getIntent();
        // Read with the literal key "url"; contains is called on it below, so the intent must
        // carry it.
        streamingUrl = intent.getStringExtra("url");
        // Three routes: a newer API level with a non-YouTube link goes to the VideoView, any
        // youtube.com link goes to the WebView activity, and a non-YouTube link on Jelly Bean or
        // older goes to an external viewer.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN && !streamingUrl.contains("www.youtube.com")) {
            String urlType = intent.getStringExtra(CommonParam.URL_TYPE);
            // Only the live video link type is decrypted and played here; the intent must also
            // carry the URL type extra.
            if(urlType.equals(CommonParam.LIVE_VIDEOLINK)) {
                //Decript the Streaming URL for playing video
                this.liveStreamingLink = VideoCrypto.Decryption(CommonParam.VIDEO_CRYPTOPASSWORD, streamingUrl);
                videoUri = Uri.parse(this.liveStreamingLink);
                // The controller gives the user play, pause and seek controls over the VideoView.
                mediaController = new MediaController(this);
                videoView.setMediaController(mediaController);
                videoView.setVideoURI(videoUri);
                startVideoStreaming();
            }
        } else if (streamingUrl.contains("www.youtube.com")) {
            // Background radio is stopped before YouTube opens, so the two do not play at once.
            AkalLiveRadioChannelFragment.stopRadioAtBackGround(this);
            Intent streamingIntent = new Intent(this, AkalLiveActivityForYoutube.class);
            // NEW_TASK is needed because the launch goes through the application context rather
            // than this activity.
            streamingIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // This activity is not finished here; onStop finishes it once the YouTube screen
            // covers it.
            streamingIntent.putExtra(CommonParam.CHANNEL_ID, getIntent().getStringExtra(CommonParam.CHANNEL_ID));
            streamingIntent.putExtra(CommonParam.TITLE, getIntent().getStringExtra(CommonParam.TITLE));
            streamingIntent.putExtra(CommonParam.URL, streamingUrl);
            getApplicationContext().startActivity(streamingIntent);
        } else {
            Intent streamingIntent = new Intent(android.content.Intent.ACTION_VIEW, android.net.Uri.parse(streamingUrl));
            startActivity(streamingIntent);
            // Finished right after the hand-off, so back from the external viewer does not return
            // here.
            finish();
        }
        imgBackBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        phoneStateListener = new PhoneStateListener() {
            @Override
            public void onCallStateChanged(int state, String incomingNumber) {
                // Pause and start are guarded by isPlaying, so repeated states do nothing; idle
                // starts playback whenever it is not playing, including video the user paused.
                if (state == TelephonyManager.CALL_STATE_RINGING) {
                    if (videoView != null) {
                        if (videoView.isPlaying())
                            videoView.pause();
                    }
                    //Incoming call: pause video
                } else if (state == TelephonyManager.CALL_STATE_IDLE) {
                    if (videoView != null) {
                        if (!videoView.isPlaying())
                            videoView.start();
                    }
                    //Not in call: play video
                } else if (state == TelephonyManager.CALL_STATE_OFFHOOK) {
                    if (videoView != null) {
                        if (videoView.isPlaying())
                            videoView.pause();
                    }
                    //A call is dialing, active or on hold
                }
                super.onCallStateChanged(state, incomingNumber);
            }
        };
        TelephonyManager mgr = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        if (mgr != null) {
            // Registration here is paired with LISTEN_NONE in onDestroy.
            mgr.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
        }
        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
                // The progress dialog is closed first so it does not stay up under the alert.
                hideProgressDialog();
                AlertDialog.Builder alertDialog = new AlertDialog.Builder(AkalLiveStreamVideosActivity.this);
                alertDialog.setMessage("Sorry this video is currently not streaming").setCancelable(false)
                        .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // Ok leaves the screen through onBackPressed.
                                onBackPressed();
                            }
                        });
                alertDialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // close dialog
                        videoView.stopPlayback();
                        dialog.cancel();
                    }
                });
                AlertDialog alert = alertDialog.create();
                alert.show();
                return false;
            }
        });
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Finishing on every stop means the activity never resumes from the background; the
        // YouTube hand-off and the Home button both end it here.
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        TelephonyManager mgr = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        if (mgr != null) {
            mgr.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Landscape hides the header and portrait shows it; other values leave it unchanged.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            linearLayoutForHeader.setVisibility(View.GONE);
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            linearLayoutForHeader.setVisibility(View.VISIBLE);
        }
        super.onConfigurationChanged(newConfig);
    }

    private void showProgressDialog() {
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(" Please wait while processing.. ");
        progressDialog.show();
        // Cancelable, unlike the WebView loading dialog, so the user can dismiss it while the
        // stream prepares.
        progressDialog.setCancelable(true);
    }

    private void hideProgressDialog() {
        // If no dialog was created yet, the resulting exception is caught and printed, so an early
        // error does not crash here.
        try {
            if (progressDialog.isShowing() || progressDialog != null) {
                progressDialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The prepared listener is set at once, before the stream can be prepared. onPrepared hides
     * the dialog and starts playback through runOnUiThread.
     */
    private void startVideoStreaming() {
        showProgressDialog();
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideProgressDialog();
                        videoView.start();
                    }
                });
            }
        });
    }

    private class LongOperation extends AsyncTask<String, Void, String> {
        private boolean show = true;

        @Override
        protected String doInBackground(String... params) {
            try {
                while (show) {
                    if (videoView.isPlaying()) {
                        show = false;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            hideProgressDialog();
        }

        @Override
        protected void onPreExecute() {
            showProgressDialog();
        }

        @Override
        protected void onProgressUpdate(Void... values) {
        }
    }
}
