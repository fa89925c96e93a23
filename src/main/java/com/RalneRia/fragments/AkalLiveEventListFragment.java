/*
 * Loads the event list from the network and shows it in a ListView. intializeView creates
 * AkalLiveNetworkManager with this fragment as the listener and sends the "events" request, or
 * opens Wi-Fi settings when offline. onSuccess checks the JSON status, maps the response with Gson
 * into AkalLiveEventListModel for the adapter, and onListRefresh switches between the list and the
 * empty message. Parse errors and failed requests end in onFailure's SERVER_ERROR dialog.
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
import com.RalneRia.adapters.AkalLiveEventsListAdapter;
import com.RalneRia.models.AkalLiveEventListModel;
import com.RalneRia.network.AkalLiveNetworkManager;
import com.RalneRia.utils.CommonFunctions;
import com.RalneRia.utils.CommonParam;
import com.RalneRia.utils.ConnectionDetector;
import com.google.gson.Gson;

import org.json.JSONException;
import org.json.JSONObject;

public class AkalLiveEventListFragment extends Fragment implements AkalLiveNetworkManager.AkalLiveNetworkResponceListener, View.OnClickListener {
    private ListView lvChannelList;
    private TextView tvNoChannelFound, tvHeader, tvChannelListHeader;
    private LinearLayout linearLayoutChannels;
    private AkalLiveEventsListAdapter akalLiveEventsListAdapter;
    private AkalLiveNetworkManager akalLiveNetworkManager;
    private ImageView imgBackBtn;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.akallive_channellist, container, false);
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        intializeView(view);


        return view;
    }

    public void intializeView(View view) {
        akalLiveNetworkManager = new AkalLiveNetworkManager(getActivity(), this);
        imgBackBtn = view.findViewById(R.id.imgBackBtn);
        imgBackBtn.setOnClickListener(this);
        // When offline, opens Wi-Fi settings and returns before any request or other view lookup,
        // so no callback arrives and the other view fields stay null.
        if (!new ConnectionDetector(getActivity()).isConnectingToInternet()) {
            CommonFunctions.openWifiSettings(getActivity());
            Toast.makeText(getActivity(), CommonParam.INTERNET_ALERT, Toast.LENGTH_LONG).show();
            return;
        }
        // onSuccess and onListRefresh use the views found below, so a response delivered before
        // this method returns would find them still null.
        akalLiveNetworkManager.requestForEventsList("events");
        lvChannelList = view.findViewById(R.id.lvChannelList);
        linearLayoutChannels = view.findViewById(R.id.linearLayoutChannels);
        tvNoChannelFound = view.findViewById(R.id.tvNoChannelFound);
        tvHeader = view.findViewById(R.id.tvHeader);
        tvChannelListHeader = view.findViewById(R.id.tvChannelListHeader);

        tvChannelListHeader.setText("Event Calendar");
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.setOnClickListener(null);
    }


    @Override
    public void onSuccess(AkalLiveNetworkManager.URLTYPE urlType, String response) {
        switch (urlType) {
            case EVENTS_LIST:
                JSONObject jObj = null;
                try {
                    // An empty body shows OPERATION_FAILED and returns, leaving the list and the
                    // empty message as they were.
                    if (response.equals("")) {
                        CommonFunctions.showErrorDialog(getActivity(), CommonParam.OPERATION_FAILED);
                        return;
                    }
                    jObj = new JSONObject(response);
                    // getInt throws JSONException when STATUS is missing or not numeric, and the
                    // catch then routes to onFailure.
                    if (jObj.getInt(CommonParam.STATUS) == 200) {
                        // Gson parses the same response text a second time, this time into the
                        // model the adapter reads.
                        AkalLiveEventListModel model = new Gson().fromJson(response, AkalLiveEventListModel.class);

                        akalLiveEventsListAdapter = new AkalLiveEventsListAdapter(getActivity(), model);
                        lvChannelList.setAdapter(akalLiveEventsListAdapter);
                        onListRefresh(model.result.size());
                    } else {
                        // On a status other than 200, the empty message shows first. If "result"
                        // is absent, getString throws, and onFailure also shows SERVER_ERROR.
                        onListRefresh(0);
                        CommonFunctions.showErrorDialog(getActivity(), jObj.getString("result"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    onFailure(urlType);
                }
                break;
            default:
                break;
        }
    }


    @Override
    public void onFailure(AkalLiveNetworkManager.URLTYPE urlType) {
        // Only EVENTS_LIST is handled; other URL types are ignored.
        switch (urlType) {
            case EVENTS_LIST:
                CommonFunctions.showErrorDialog(getActivity(), CommonParam.SERVER_ERROR);
                break;
        }
    }

    /**
     * Size decides which of the two views is shown: 3 shows the list and hides the message, while
     * 0 hides the list and shows the message.
     */
    public void onListRefresh(int size) {
        tvNoChannelFound.setVisibility(size > 0 ? View.GONE : View.VISIBLE);
        linearLayoutChannels.setVisibility(size > 0 ? View.VISIBLE : View.GONE);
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
