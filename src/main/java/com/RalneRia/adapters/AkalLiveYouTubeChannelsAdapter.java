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
import com.RalneRia.fragments.AkalLiveFragmentForYoutube;
import com.RalneRia.models.AkalLiveYoutubeChannelsModel;
import com.RalneRia.utils.CommonParam;

/**
 * One row per YouTube channel; a tap opens its youtube_url in a WebView.
 */
public class AkalLiveYouTubeChannelsAdapter extends ArrayAdapter<AkalLiveYoutubeChannelsModel.Result> {

    public AkalLiveYouTubeChannelsAdapter(Context context, AkalLiveYoutubeChannelsModel channelsModel) {
        super(context, 0, channelsModel.result);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.akallive_channel_row, parent, false);
        }
        final AkalLiveYoutubeChannelsModel.Result channel = getItem(position);
        ((TextView) convertView.findViewById(R.id.tvTitle)).setText(channel.title);
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putString(CommonParam.URL, channel.youtube_url);
                AkalLiveHomeScreen.replaceFragmentwithBackStack(new AkalLiveFragmentForYoutube(), bundle);
            }
        });
        return convertView;
    }
}
