/*
 * Fetches YouTube channels from the server and shows them in a list, or a "no channel found"
 * message when there are none. onCreateView inflates the layout, locks the activity to portrait
 * and calls intializeView. When online, intializeView sends the channel request and stops any
 * background radio; offline, it opens Wi-Fi settings and shows a toast. The network manager
 * answers through onSuccess or onFailure. onSuccess builds the adapter from the Gson-parsed model,
 * and onListRefresh switches between the list and the empty message.
 */
package com.RalneRia.fragments;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.RalneRia.R;
import com.RalneRia.activities.AkalLiveHomeScreen;
import com.RalneRia.adapters.AkalLiveYouTubeChannelsAdapter;
import com.RalneRia.models.AkalLiveYoutubeChannelsModel;
import com.RalneRia.network.AkalLiveNetworkManager;
import com.RalneRia.utils.CommonFunctions;
import com.RalneRia.utils.CommonParam;
import com.RalneRia.utils.ConnectionDetector;
import com.google.gson.Gson;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fragment passes itself both as the network manager's response listener and as the back
 * button's click listener.
 */
public class AkalLiveYouTubeFragment extends Fragment implements AkalLiveNetworkManager.AkalLiveNetworkResponceListener, View.OnClickListener {

    private ListView lvChannelList;
    private AkalLiveNetworkManager akalLiveNetworkManager;
    private AkalLiveYouTubeChannelsAdapter akalLiveYouTubeChannelsAdapter;
    private LinearLayout linearLayoutChannels;
    private TextView tvNoChannelFound, tvChannelListHeader;
    private ImageView imgBackBtn;



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_radio_and_video_layout, container, false);
        // The orientation request is made on the host activity, so portrait applies to the whole
        // screen while this fragment is shown.
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        intializeView(view);
        return view;
    }

    public void intializeView(View rootView)
    {
        akalLiveNetworkManager = new AkalLiveNetworkManager(getActivity(),this );
        imgBackBtn = rootView.findViewById(R.id.imgBackBtn);
        imgBackBtn.setOnClickListener(this);
        // The other view fields are assigned only when a connection is present; onSuccess and
        // onListRefresh depend on them.
        if(new ConnectionDetector(getActivity()).isConnectingToInternet()) {
            akalLiveNetworkManager.requestForLiveYouTubeChannels(CommonParam.YOUTUBE);
            lvChannelList    = rootView.findViewById(R.id.lvChannelList);
            linearLayoutChannels = rootView.findViewById(R.id.linearLayoutChannels);
            tvNoChannelFound = rootView.findViewById(R.id.tvNoChannelFound);
            tvChannelListHeader = rootView.findViewById(R.id.tvChannelListHeader);
            tvChannelListHeader.setText("YouTube Channels");
            // Stops the radio only when the radio fragment's static player exists, so a YouTube
            // channel does not play over it.
            if(AkalLiveRadioChannelFragment.radioPlayer!=null){
                AkalLiveRadioChannelFragment.stopRadioAtBackGround(getContext());
            }
        }
        else{
            CommonFunctions.openWifiSettings(getActivity());
            Toast.makeText(getActivity(), CommonParam.INTERNET_ALERT, Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Setting a listener, even null, makes the root view clickable, so taps are consumed here
        // and do not reach views layered beneath this fragment.
        view.setOnClickListener(null);
    }

    @Override
    public void onSuccess(AkalLiveNetworkManager.URLTYPE type, String response) {

        switch (type){

            case LIVE_YOUTUBE_CHANNELS:

                try {
                    // An empty body shows a generic failure dialog and returns without touching
                    // the list or empty-state views.
                    if(response.equals("")){
                        CommonFunctions.showErrorDialog(getActivity(), CommonParam.OPERATION_FAILED);
                        return;
                    }
                    JSONObject jsonObject = new JSONObject(response);
                    // The 200 checked here is a status field inside the JSON body, not the HTTP
                    // code.
                    if(jsonObject.getInt(CommonParam.STATUS)==200) {
                        AkalLiveYoutubeChannelsModel youtubeChannelsModel = new Gson().fromJson(response, AkalLiveYoutubeChannelsModel.class);
                        akalLiveYouTubeChannelsAdapter = new AkalLiveYouTubeChannelsAdapter(getActivity(), youtubeChannelsModel);
                        lvChannelList.setAdapter(akalLiveYouTubeChannelsAdapter);
                        // The number of parsed channels decides visibility, so an empty result
                        // array still shows the "no channel" text.
                        onListRefresh(youtubeChannelsModel.result.size());

                    }
                    else{
                        // On a non-200 status the list is hidden and the server's "result" string
                        // is shown as the error message.
                        onListRefresh(0);
                        CommonFunctions.showErrorDialog(getActivity(), jsonObject.getString("result"));
                    }


                } catch (JSONException e) {
                    e.printStackTrace();
                    // Malformed JSON ends in the same server-error dialog as a network failure.
                    onFailure(type);
                }
                break;

        }

    }

    @Override
    public void onFailure(AkalLiveNetworkManager.URLTYPE type) {
        CommonFunctions.showErrorDialog(getActivity(), CommonParam.SERVER_ERROR);
    }

    public void onListRefresh(int size){

        // With size 3 the empty message is hidden and the list container shown; with size 0 the
        // reverse happens.
        tvNoChannelFound.setVisibility(size > 0?View.GONE:View.VISIBLE);
        linearLayoutChannels.setVisibility(size > 0?View.VISIBLE:View.GONE);
    }

    @Override
    public void onClick(View v) {
        // Only the back button registers this listener, and the id check keeps any other view from
        // triggering navigation.
        if(v.getId()==R.id.imgBackBtn) {
            AkalLiveHomeScreen.GotoPreviousFragment();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
