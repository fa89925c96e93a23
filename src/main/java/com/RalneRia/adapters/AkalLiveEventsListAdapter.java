/*
 * Feeds a ListView from the result list of an AkalLiveEventListModel, with one row per event. Each
 * row shows the event's name, its start and end dates joined by " - ", and its location. Tapping a
 * row copies all of that event's fields into a Bundle under CommonParam keys and pushes a new
 * AkalLiveEventDetailFragment through AkalLiveHomeScreen. The detail screen therefore reads the
 * event from its arguments, not from this model. The adapter only reads the model, so the rows
 * follow whatever its result list holds.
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
import com.RalneRia.fragments.AkalLiveEventDetailFragment;
import com.RalneRia.models.AkalLiveEventListModel;
import com.RalneRia.utils.CommonParam;

/**
 * One row per event with its name, dates and location; a tap opens the event's details.
 */
public class AkalLiveEventsListAdapter extends BaseAdapter {
    private Context context;
    /**
     * The only data source: getCount, getItem and getView all index its result list directly.
     */
    private AkalLiveEventListModel eventListModel;

    public AkalLiveEventsListAdapter(Context context, AkalLiveEventListModel eventListModel) {
        this.context = context;
        this.eventListModel = eventListModel;
    }

    @Override
    public int getCount() {
        return eventListModel.result.size();
    }

    @Override
    public Object getItem(int position) {
        return eventListModel.result.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids are just positions; the events supply no stable ids.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reuses a recycled row when the ListView hands one in, so the row layout is inflated only
        // the first time.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.akallive_event_row, parent, false);
        }
        // Final so that the click listener below captures this position's event. Because the
        // listener is replaced on every bind, a recycled row never opens the event it showed
        // before.
        final AkalLiveEventListModel.Result event = eventListModel.result.get(position);
        ((TextView) convertView.findViewById(R.id.tvTitle)).setText(event.event_name);
        ((TextView) convertView.findViewById(R.id.tvDate)).setText(event.event_start_date + " - " + event.event_end_date);
        ((TextView) convertView.findViewById(R.id.tvLocation)).setText(event.event_location);
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                // Every value is copied as a string exactly as the model holds it; nothing is
                // checked or parsed here.
                bundle.putString(CommonParam.EVENT_ID, event.event_id);
                bundle.putString(CommonParam.EVENT_NAME, event.event_name);
                bundle.putString(CommonParam.EVENT_START_DATE, event.event_start_date);
                bundle.putString(CommonParam.EVENT_END_DATE, event.event_end_date);
                bundle.putString(CommonParam.EVENT_LOCATION, event.event_location);
                bundle.putString(CommonParam.EVENT_IMAGE, event.event_image);
                bundle.putString(CommonParam.EVENT_DESCRIPTION, event.event_description);
                bundle.putString(CommonParam.EVENT_LATT, event.lat);
                bundle.putString(CommonParam.EVENT_LONG, event.longe);
                // The new fragment and its arguments go to the home screen's static method, so the
                // adapter needs no reference to the activity.
                AkalLiveHomeScreen.addFragmentWithBackStack(new AkalLiveEventDetailFragment(), bundle);
            }
        });
        return convertView;
    }
}
