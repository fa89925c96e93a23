/*
 * Binds the channels in an AkalLiveChannelsAudioVideoModel's result list to rows that show only
 * each channel's title. A tap packs the channel's id, title, short description and both stream
 * URLs into a Bundle and opens an AkalLiveChannelStreamingFragment through AkalLiveHomeScreen. The
 * adapter plays nothing itself, and it never changes the model.
 */
package com.RalneRia.adapters;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.RalneRia.R;
import com.RalneRia.activities.AkalLiveHomeScreen;
import com.RalneRia.fragments.AkalLiveChannelStreamingFragment;
import com.RalneRia.models.AkalLiveChannelsAudioVideoModel;
import com.RalneRia.utils.CommonParam;

/**
 * One row per live radio or video channel; a tap opens the channel's details.
 */
public class AkalLiveLiveChannelsAdapter extends BaseAdapter {
    private Context context;
    private AkalLiveChannelsAudioVideoModel channelsModel;

    public AkalLiveLiveChannelsAdapter(Context context, AkalLiveChannelsAudioVideoModel channelsModel) {
        this.context = context;
        this.channelsModel = channelsModel;
    }

    @Override
    public int getCount() {
        return channelsModel.result.size();
    }

    @Override
    public Object getItem(int position) {
        return channelsModel.result.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Positions double as ids.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Uses the same row layout as the YouTube list, filling only tvTitle.
            convertView = LayoutInflater.from(context).inflate(R.layout.akallive_channel_row, parent, false);
        }
        // Captured as final, so a recycled row's new listener always sends the channel now bound
        // to it.
        final AkalLiveChannelsAudioVideoModel.Result channel = channelsModel.result.get(position);
        ((TextView) convertView.findViewById(R.id.tvTitle)).setText(channel.title);
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putString(CommonParam.CHANNEL_ID, channel.channel_id);
                bundle.putString(CommonParam.TITLE, channel.title);
                bundle.putString(CommonParam.SHORT_DESCRPTIOn, channel.shortDescription);
                bundle.putString(CommonParam.URL, channel.url);
                // high_url is passed on whatever its value is; this adapter does not check whether
                // a high-quality stream exists.
                bundle.putString(CommonParam.HIGH_URL, channel.high_url);
                // The details screen opens on the back stack through the home screen's static
                // method.
                AkalLiveHomeScreen.addFragmentWithBackStack(new AkalLiveChannelStreamingFragment(), bundle);
            }
        });
        return convertView;
    }
}
