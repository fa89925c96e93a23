/*
 * Lists live radio or live video channels, choosing which from the CHANNEL_TYPE argument. On
 * creation it checks connectivity and asks AkalLiveNetworkManager for the channels of that type.
 * The reply comes back through onSuccess or onFailure, with this fragment as the manager's
 * listener. A reply with status 200 is parsed with Gson into a channel model that feeds the list
 * adapter. onListRefresh then switches between the list and a no-channel message by the result
 * count, and opening the video list also stops any radio player still running.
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
import com.RalneRia.adapters.AkalLiveLiveChannelsAdapter;
import com.RalneRia.models.AkalLiveChannelsAudioVideoModel;
import com.RalneRia.network.AkalLiveNetworkManager;
import com.RalneRia.utils.CommonFunctions;
import com.RalneRia.utils.CommonParam;
import com.RalneRia.utils.ConnectionDetector;
import com.google.gson.Gson;

import org.json.JSONException;
import org.json.JSONObject;

/*This class loads and lists the live radio or live video channels*/

public class AkalLiveChannelsListFragment extends Fragment implements AkalLiveNetworkManager.AkalLiveNetworkResponceListener, View.OnClickListener {

    private ListView lvChannelList;
    private ImageView imgBackBtn;
    private LinearLayout linearLayoutChannels;
    /**
     * Created before the connection check so it exists even offline, but it sends a request only
     * when connected.
     */
    private AkalLiveNetworkManager akalLiveNetworkManager;
    /**
     * Replaced with a new adapter on each successful response.
     */
    private AkalLiveLiveChannelsAdapter akalLiveLiveChannelsAdapter;
    private TextView tvNoChannelFound;
    private TextView tvChannelListHeader;

    @Nullable
    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_radio_and_video_layout, container, false);
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        intializeView(rootView);
        return rootView;
    }

    public void intializeView(View view) {
        // The manager and the back button are set up before the connection check. When offline,
        // the method returns before the other views are found and no request is sent, so the
        // callbacks that use these views are not reached.
        akalLiveNetworkManager = new AkalLiveNetworkManager(getActivity(), this);
        imgBackBtn = view.findViewById(R.id.imgBackBtn);
        imgBackBtn.setOnClickListener(this);
        ConnectionDetector cd = new ConnectionDetector(getActivity());
        if (!cd.isConnectingToInternet()) {
            CommonFunctions.openWifiSettings(getActivity());
            Toast.makeText(getActivity(), CommonParam.INTERNET_ALERT, Toast.LENGTH_LONG).show();
            return;
        }
        // The request goes out before the list views are looked up; onSuccess writes to those
        // fields, so the reply must be delivered after the lookups below finish.
        akalLiveNetworkManager.requestForLiveVideoAndRadioChannel(getArguments().getString(CommonParam.CHANNEL_TYPE));
        lvChannelList = view.findViewById(R.id.lvChannelList);
        linearLayoutChannels = view.findViewById(R.id.linearLayoutChannels);
        tvNoChannelFound = view.findViewById(R.id.tvNoChannelFound);
        tvChannelListHeader = view.findViewById(R.id.tvChannelListHeader);
        // CHANNEL_TYPE must be present, because a missing argument makes equals throw here; any
        // value other than live radio gets the live video header.
        if (getArguments().getString(CommonParam.CHANNEL_TYPE).equals(CommonParam.LIVE_RADIO)) {
            tvChannelListHeader.setText(R.string.live_radio);
        } else {
            tvChannelListHeader.setText(R.string.live_video);
        }
        if(getArguments().getString(CommonParam.CHANNEL_TYPE).equals(CommonParam.LIVE_VIDEO)) {
            // radioPlayer is static on the radio fragment, so a player started there can still be
            // running; opening the video list stops it.
            if(AkalLiveRadioChannelFragment.radioPlayer !=null) {
                AkalLiveRadioChannelFragment.stopRadioAtBackGround(getContext());
            }
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.setOnClickListener(null);
    }

    @Override
    public void onSuccess(AkalLiveNetworkManager.URLTYPE urlType, String response) {
        switch (urlType) {
            case LIVE_VIDEO_RADIO_CHANNELS:
                try {
                    // An empty body shows OPERATION_FAILED and leaves the list and no-channel
                    // views unchanged.
                    if (response.equals("")) {
                        CommonFunctions.showErrorDialog(getActivity(), CommonParam.OPERATION_FAILED);
                    } else {
                        JSONObject jsonObject = new JSONObject(response);
                        // Only status 200 fills the list, and Gson parses the whole response text
                        // again into the model. Any other status hides the list and shows the
                        // server's result text: status 404 with result "No channels" gives
                        // onListRefresh(0) and then that message in a dialog.
                        if (jsonObject.getInt(CommonParam.STATUS) == 200) {
                            AkalLiveChannelsAudioVideoModel akalLiveChannelsAudioVideoModel = new Gson().fromJson(response, AkalLiveChannelsAudioVideoModel.class);
                            akalLiveLiveChannelsAdapter = new AkalLiveLiveChannelsAdapter(getActivity(), akalLiveChannelsAudioVideoModel);
                            lvChannelList.setAdapter(akalLiveLiveChannelsAdapter);
                            onListRefresh(akalLiveChannelsAudioVideoModel.result.size());
                        } else {
                            onListRefresh(0);
                            CommonFunctions.showErrorDialog(getActivity(), jsonObject.getString("result"));
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    onFailure(urlType);
                }
                break;
        }
    }

    @Override
    public void onFailure(AkalLiveNetworkManager.URLTYPE urlType) {
        // Only the channel request is handled; failures of other URL types show nothing.
        switch (urlType) {
            case LIVE_VIDEO_RADIO_CHANNELS:
                CommonFunctions.showErrorDialog(getActivity(), CommonParam.SERVER_ERROR);
                break;
        }
    }
    /**
     * A count of 3 shows the list container and hides the empty message; a count of 0 shows the
     * message and hides the list.
     */
    public void onListRefresh(int count) {
        tvNoChannelFound.setVisibility(count > 0 ? View.GONE : View.VISIBLE);
        linearLayoutChannels.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imgBackBtn:
                AkalLiveHomeScreen.GotoPreviousFragment();
                break;
        }
    }
}
