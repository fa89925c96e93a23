/*
 * Decides on open whether to keep the stream that is already playing or start a new one. The saved
 * RADIO_CHANNEL_ACTIVE_URL must equal this fragment's URL argument, and the static player must
 * exist. Starting a new stream first tears down the old one, then saves the URL, starts
 * MediaPlayerForegroundService and prepares a fresh player asynchronously. Playback begins only in
 * onPrepared. Play and pause go through onMediaPlay and onMediaPause, which update the
 * notification state as well as the icon. A data-source exception and a player error take the same
 * failure path: release everything, show the play icon, and show a dialog if the fragment is still
 * attached.
 */
package com.RalneRia.fragments;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.RalneRia.R;
import com.RalneRia.activities.AkalLiveHomeScreen;
import com.RalneRia.listener.MediaPlayerEventListener;
import com.RalneRia.prefs.PrefsKeys;
import com.RalneRia.prefs.PrefsManager;
import com.RalneRia.services.MediaPlayerForegroundService;
import com.RalneRia.utils.CommonFunctions;
import com.RalneRia.utils.CommonParam;

/*This class plays the live radio stream of its URL argument. The player, the channel's title and
  the stream's URL (RADIO_CHANNEL_ACTIVE_URL) outlive the screen, so the radio goes on playing when
  the user leaves it, and MediaPlayerForegroundService's notification works it through
  MediaPlayerEventListener*/

public class AkalLiveRadioChannelFragment extends Fragment implements View.OnClickListener, MediaPlayerEventListener {
    /**
     * Null means no radio exists. Every method checks it before use, because failures and
     * stopRadioAtBackGround set it back to null.
     */
    public static MediaPlayer radioPlayer;
    /**
     * Set each time a new stream starts. It is static, like the player, so it stays after the
     * screen closes.
     */
    public static String radioChannelTitle = "";
    private ImageView imgBackBtn, imgPlayPause;
    private TextView tvChannelsNameHeader, tvListening;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_akal_live_radio_channel, container, false);
        // Locks the activity to portrait while this screen is created.
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        intializeView(rootView);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Passing null still makes the root clickable, so taps on empty parts of this screen are
        // consumed here instead of reaching the fragment beneath it in the container.
        view.setOnClickListener(null);
    }

    public void intializeView(View rootView) {
        imgBackBtn = rootView.findViewById(R.id.imgBackBtn);
        imgPlayPause = rootView.findViewById(R.id.imgPlayPause);
        tvChannelsNameHeader = rootView.findViewById(R.id.tvChannelsNameHeader);
        tvListening = rootView.findViewById(R.id.tvListening);
        imgBackBtn.setOnClickListener(this);
        imgPlayPause.setOnClickListener(this);
        tvChannelsNameHeader.setText(getArguments().getString(CommonParam.TITLE));
        tvListening.setText(CommonParam.LISTENING + getArguments().getString(CommonParam.TITLE));
        // Registered before the decision below, so both a kept stream and a new one can be driven
        // from the service.
        MediaPlayerForegroundService.setMediaPlayerEventListener(this);
        // The channel that is playing already goes on rather than starting over.
        if (radioPlayer != null && getArguments().getString(CommonParam.URL).equals(new PrefsManager(getActivity()).getString(PrefsKeys.RADIO_CHANNEL_ACTIVE_URL))) {
            // Only the icon is refreshed to match the running player; its stream is not touched.
            showPlayerState(radioPlayer.isPlaying());
        } else {
            startRadio();
        }
    }

    private void startRadio() {
        final Context context = getActivity().getApplicationContext();
        // The old player is released first. That also clears the saved URL and stops the service,
        // so the new URL is saved and the service started afterwards; in the reverse order this
        // stop would undo the new start.
        if (radioPlayer != null) {
            stopRadioAtBackGround(context);
        }
        String url = getArguments().getString(CommonParam.URL);
        radioChannelTitle = getArguments().getString(CommonParam.TITLE);
        new PrefsManager(context).saveString(PrefsKeys.RADIO_CHANNEL_ACTIVE_URL, url);
        // The action string goes to the service as is.
        context.startService(new Intent(context, MediaPlayerForegroundService.class)
                .setAction("com.truiton.foregroundservice.action.startforeground"));
        radioPlayer = new MediaPlayer();
        radioPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        // Playback waits until asynchronous preparation has finished, then onMediaPlay starts it,
        // marks the notification PLAYED and shows the pause icon.
        radioPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mediaPlayer) {
                onMediaPlay();
            }
        });
        // Returning true tells MediaPlayer the error has been handled, so it does not also report
        // the stream as completed.
        radioPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
                onStreamFailed(context);
                return true;
            }
        });
        try {
            // setDataSource can throw, for example on a malformed URL. That ends in the same
            // onStreamFailed as a player error.
            radioPlayer.setDataSource(url);
            radioPlayer.prepareAsync();
            // Sent as soon as prepareAsync returns, before preparation ends; PLAYED comes later,
            // from onPrepared.
            MediaPlayerForegroundService.updateNotification(MediaPlayerForegroundService.LOADED);
        } catch (Exception e) {
            e.printStackTrace();
            onStreamFailed(context);
        }
    }

    private void onStreamFailed(Context context) {
        // Tears down first, so the player is already null when the dialog appears and a later tap
        // on play starts over.
        stopRadioAtBackGround(context);
        showPlayerState(false);
        // The stream can fail after the user has left this screen, so the dialog is shown only
        // while an activity is still attached.
        if (getActivity() != null) {
            CommonFunctions.showErrorDialog(getActivity(), CommonParam.CHANNEL_NOT_STREAMING_ALERT);
        }
    }

    private void showPlayerState(boolean playing) {
        imgPlayPause.setImageResource(playing ? android.R.drawable.ic_media_pause : android.R.drawable.ic_media_play);
    }

    @Override
    public void onMediaPlay() {
        // A late callback after release, for example from the notification, does nothing.
        if (radioPlayer == null)
            return;
        radioPlayer.start();
        MediaPlayerForegroundService.updateNotification(MediaPlayerForegroundService.PLAYED);
        showPlayerState(true);
    }

    @Override
    public void onMediaPause() {
        if (radioPlayer == null)
            return;
        // Pausing keeps the prepared stream, so play resumes with start() and no new preparation.
        radioPlayer.pause();
        MediaPlayerForegroundService.updateNotification(MediaPlayerForegroundService.PAUSED);
        showPlayerState(false);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imgBackBtn:
                AkalLiveHomeScreen.GotoPreviousFragment();
                break;
            case R.id.imgPlayPause:
                // After a failure or a stop the player is null, so this button starts the stream
                // from the arguments again.
                if (radioPlayer == null) {
                    startRadio();
                } else if (radioPlayer.isPlaying()) {
                    onMediaPause();
                } else {
                    onMediaPlay();
                }
                break;
        }
    }

    /**
     * Stops the radio: the player is released, no channel is left active and the notification's
     * service is stopped.
     */
    public static void stopRadioAtBackGround(Context context) {
        // With no player it still clears the saved URL and stops the service.
        if (radioPlayer != null) {
            radioPlayer.release();
            radioPlayer = null;
        }
        // Once the saved URL is cleared, no later visit matches it, so the next open of any
        // channel starts a fresh stream.
        new PrefsManager(context).saveString(PrefsKeys.RADIO_CHANNEL_ACTIVE_URL, "");
        context.stopService(new Intent(context, MediaPlayerForegroundService.class));
    }
}
