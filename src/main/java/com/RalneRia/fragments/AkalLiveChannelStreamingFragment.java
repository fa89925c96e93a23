/*
 * Shows one channel's title and short description from the fragment arguments, with low and high
 * quality play buttons that each appear only when their URL argument is set. A tap is routed by
 * the static clickEvent of AkalLiveMainHomeScreenfragment. For live radio it pushes an
 * AkalLiveRadioChannelFragment onto the back stack through AkalLiveHomeScreen. For any other value
 * it starts AkalLiveStreamVideosActivity with the chosen stream as an extra, and both paths put
 * that stream under the single URL key. The back and share icons return to the previous fragment
 * or open a share chooser.
 */
package com.RalneRia.fragments;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.RalneRia.R;
import com.RalneRia.activities.AkalLiveHomeScreen;
import com.RalneRia.activities.AkalLiveStreamVideosActivity;
import com.RalneRia.utils.CommonFunctions;
import com.RalneRia.utils.CommonParam;
import com.RalneRia.utils.ConnectionDetector;

import java.util.Timer;
import java.util.TimerTask;

/*This class loads the channel title and description,
  on click event it directs to AkalLiveRadioChannelFragment or AkalLiveStreamVideosActivity*/

public class AkalLiveChannelStreamingFragment extends Fragment implements View.OnClickListener {
    /**
     * Rebuilt on each radio tap; holds the channel id, title and chosen stream URL handed to the
     * radio fragment.
     */
    private Bundle bundle;
    private ImageView imgBackBtn, imgShareApp;
    private TextView tvTextDesc, tvChannelsNameHeader;
    /**
     * Plain TextViews act as buttons through the shared click listener; their visibility is set
     * from the URL arguments only when online.
     */
    private TextView btnPlayLowQuality;
    private TextView btnPlayHighQuality;

    @Nullable
    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.akalive_channel_details, container, false);
        // The portrait lock is set on the host activity, so it stays in force after this fragment
        // goes away unless another screen changes it.
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        intializeView(rootView);
        return rootView;
    }

    public void intializeView(View rootView) {
        tvChannelsNameHeader = rootView.findViewById(R.id.tvChannelsNameHeader);
        btnPlayHighQuality = rootView.findViewById(R.id.btnPlayHighQuality);
        btnPlayLowQuality = rootView.findViewById(R.id.btnPlayLowQuality);
        imgBackBtn = rootView.findViewById(R.id.imgBackBtn);
        imgShareApp = rootView.findViewById(R.id.imgShareApp);
        tvTextDesc = rootView.findViewById(R.id.tvTextDesc);

        // Listeners and the description are set before the connection check, so they are in place
        // even offline; the title, scrolling animation and button visibility below are applied
        // only when connected.
        imgBackBtn.setOnClickListener(this);
        imgShareApp.setOnClickListener(this);
        btnPlayHighQuality.setOnClickListener(this);
        btnPlayLowQuality.setOnClickListener(this);
        tvTextDesc.setText(getArguments().getString(CommonParam.SHORT_DESCRPTIOn));
        ConnectionDetector cd = new ConnectionDetector(getActivity());
        // Offline, this opens Wi-Fi settings, shows the alert and stops, leaving the header
        // without a title and the buttons at their layout visibility.
        if (!cd.isConnectingToInternet()) {
            CommonFunctions.openWifiSettings(getActivity());
            Toast.makeText(getActivity(), CommonParam.INTERNET_ALERT, Toast.LENGTH_LONG).show();
            return;
        }
        tvChannelsNameHeader.setText(getArguments().getString(CommonParam.TITLE));
        // Moves the header from 500 px right of its place to 500 px left over 12 seconds and
        // restarts without end, so the title scrolls right to left across the bar.
        TranslateAnimation animate = new TranslateAnimation(500, -500, 0, 0);
        animate.setDuration(12000);
        animate.setRepeatMode(Animation.RESTART);
        animate.setRepeatCount(Animation.INFINITE);
        tvChannelsNameHeader.setAnimation(animate);

        // A button shows only for a non-null, non-empty URL: a HIGH_URL of "" hides the high
        // quality button, and a null one hides it too, because the short-circuit || skips the
        // isEmpty call.
        btnPlayHighQuality.setVisibility(getArguments().getString(CommonParam.HIGH_URL) == null || getArguments().getString(CommonParam.HIGH_URL).isEmpty() ? View.GONE : View.VISIBLE);
        btnPlayLowQuality.setVisibility(getArguments().getString(CommonParam.URL) == null || getArguments().getString(CommonParam.URL).isEmpty() ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onResume() {
        super.onResume();
        // A new Timer is made on every resume. Its task runs once, 20 ms later, on the Timer's own
        // thread rather than the main thread, and then ends the Timer and its thread.
        final Timer timer = new Timer();
        TimerTask hideKeyboardTask = new TimerTask() {
            @Override
            public void run() {
                CommonFunctions.hideKeyboardFrom(getActivity());
                timer.cancel();
            }
        };
        // hide the keyboard once, shortly after resuming
        timer.schedule(hideKeyboardTask, 20L);
    }

    /**
     * Shares a store listing link built from this app's package name as plain text; the chooser
     * lets the user pick the target app.
     */
    private void shareAppLink() {
        String packageName = getActivity().getPackageName();
        Intent sharingIntent = new Intent();
        sharingIntent.setAction(Intent.ACTION_SEND);
        sharingIntent.setType("text/plain");
        sharingIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=" + packageName);
        startActivity(Intent.createChooser(sharingIntent, "Share via"));
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Setting a listener, even null, marks the root view clickable, so taps on blank areas are
        // consumed here instead of passing to views behind it.
        view.setOnClickListener(null);
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.imgBackBtn:
                AkalLiveHomeScreen.GotoPreviousFragment();
                break;
            case R.id.imgShareApp:
                shareAppLink();
                break;
            case R.id.btnPlayLowQuality:
                // The static clickEvent picks the target: live radio stays inside the home screen
                // as a back-stacked fragment, and any other value opens the video activity.
                if (AkalLiveMainHomeScreenfragment.clickEvent.equals(CommonParam.LIVE_RADIO)) {
                    bundle = new Bundle();
                    bundle.putString(CommonParam.CHANNEL_ID, getArguments().getString(CommonParam.CHANNEL_ID));
                    bundle.putString(CommonParam.TITLE, getArguments().getString(CommonParam.TITLE));
                    bundle.putString(CommonParam.URL, getArguments().getString(CommonParam.URL));
                    AkalLiveHomeScreen.addFragmentWithBackStack(new AkalLiveRadioChannelFragment(), bundle);
                } else {
                    intent = new Intent(getActivity(), AkalLiveStreamVideosActivity.class);
                    // The activity is started from the application context, which is not an
                    // activity, so FLAG_ACTIVITY_NEW_TASK is needed for the start to be accepted.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra(CommonParam.CHANNEL_ID, getArguments().getString(CommonParam.CHANNEL_ID));
                    intent.putExtra(CommonParam.TITLE, getArguments().getString(CommonParam.TITLE));
                    intent.putExtra(CommonParam.URL, getArguments().getString(CommonParam.URL));
                    // URL_TYPE carries whatever clickEvent() returns, next to the low quality URL.
                    intent.putExtra(CommonParam.URL_TYPE, AkalLiveMainHomeScreenfragment.clickEvent());
                    getActivity().getApplicationContext().startActivity(intent);
                }
                break;

            case R.id.btnPlayHighQuality:
                if (AkalLiveMainHomeScreenfragment.clickEvent.equals(CommonParam.LIVE_RADIO)) {
                    bundle = new Bundle();
                    bundle.putString(CommonParam.CHANNEL_ID, getArguments().getString(CommonParam.CHANNEL_ID));
                    bundle.putString(CommonParam.TITLE, getArguments().getString(CommonParam.TITLE));
                    // The high quality URL is stored under the same URL key that the low quality
                    // path uses.
                    bundle.putString(CommonParam.URL, getArguments().getString(CommonParam.HIGH_URL));
                    AkalLiveHomeScreen.addFragmentWithBackStack(new AkalLiveRadioChannelFragment(), bundle);
                } else {
                    // Any radio playing in the background is stopped before the video activity is
                    // started.
                    AkalLiveRadioChannelFragment.stopRadioAtBackGround(getContext());
                    intent = new Intent(getActivity(), AkalLiveStreamVideosActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra(CommonParam.CHANNEL_ID, getArguments().getString(CommonParam.CHANNEL_ID));
                    intent.putExtra(CommonParam.TITLE, getArguments().getString(CommonParam.TITLE));
                    intent.putExtra(CommonParam.URL, getArguments().getString(CommonParam.HIGH_URL));
                    intent.putExtra(CommonParam.URL_TYPE, AkalLiveMainHomeScreenfragment.clickEvent());
                    getActivity().getApplicationContext().startActivity(intent);
                }
                break;
        }
    }
}
