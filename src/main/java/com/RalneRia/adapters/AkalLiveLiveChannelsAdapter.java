package com.RalneRia.adapters;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.RalneRia.R;
import com.RalneRia.activities.AkalLiveHomeScreen;
import com.RalneRia.fragments.AkalLiveChannelStreamingFragment;
import com.RalneRia.models.AkalLiveChannelsAudioVideoModel;
import com.RalneRia.utils.CommonParam;

/**
 * One row per live radio or video channel; a tap opens the channel's details.
 */
public class AkalLiveLiveChannelsAdapter extends ArrayAdapter<AkalLiveChannelsAudioVideoModel.Result> {

    public AkalLiveLiveChannelsAdapter(Context context, AkalLiveChannelsAudioVideoModel channelsModel) {
        super(context, 0, channelsModel.result);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.akallive_channel_row, parent, false);
        }
        final AkalLiveChannelsAudioVideoModel.Result channel = getItem(position);
        ((TextView) convertView.findViewById(R.id.tvTitle)).setText(channel.title);
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putString(CommonParam.CHANNEL_ID, channel.channel_id);
                bundle.putString(CommonParam.TITLE, channel.title);
                bundle.putString(CommonParam.SHORT_DESCRPTIOn, channel.shortDescription);
                bundle.putString(CommonParam.URL, channel.url);
                bundle.putString(CommonParam.HIGH_URL, channel.high_url);
                AkalLiveHomeScreen.replaceFragmentwithBackStack(new AkalLiveChannelStreamingFragment(), bundle);
            }
        });
        return convertView;
    }
}
