/*
 * Lists the channels of an AkalLiveYoutubeChannelsModel by title, reusing the channel row layout.
 * A tap opens an AkalLiveFragmentForYoutube whose only argument is the channel's youtube_url,
 * stored under CommonParam.URL. The title and every other field stay behind in this list.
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
import com.RalneRia.fragments.AkalLiveFragmentForYoutube;
import com.RalneRia.models.AkalLiveYoutubeChannelsModel;
import com.RalneRia.utils.CommonParam;

/**
 * One row per YouTube channel; a tap opens its youtube_url in a WebView.
 */
public class AkalLiveYouTubeChannelsAdapter extends BaseAdapter {
    private Context context;
    private AkalLiveYoutubeChannelsModel channelsModel;

    public AkalLiveYouTubeChannelsAdapter(Context context, AkalLiveYoutubeChannelsModel channelsModel) {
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
        // Row ids are positions.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // A row is inflated only when no recycled view is offered.
            convertView = LayoutInflater.from(context).inflate(R.layout.akallive_channel_row, parent, false);
        }
        // Final so that the click listener below refers to this row's channel, even after the view
        // is recycled and rebound.
        final AkalLiveYoutubeChannelsModel.Result channel = channelsModel.result.get(position);
        ((TextView) convertView.findViewById(R.id.tvTitle)).setText(channel.title);
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                // The same URL key the other screens use, so the next fragment reads its link from
                // CommonParam.URL.
                bundle.putString(CommonParam.URL, channel.youtube_url);
                AkalLiveHomeScreen.addFragmentWithBackStack(new AkalLiveFragmentForYoutube(), bundle);
            }
        });
        return convertView;
    }
}
