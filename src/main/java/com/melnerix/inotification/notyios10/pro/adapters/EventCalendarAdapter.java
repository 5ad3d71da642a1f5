/*
 * Binds a list of calendar events to rows of the item_event layout. getView reuses the row it is
 * handed and fills two text fields from the EventCalendarModel at that position. The list is used
 * as given and never copied, so the caller must call notifyDataSetChanged after changing it.
 */
package com.melnerix.inotification.notyios10.pro.adapters;

import android.content.Context;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.melnerix.inotification.notyios10.pro.R;
import com.melnerix.inotification.notyios10.pro.models.EventCalendarModel;

import java.util.List;

/**
 * One row an event: its start time and title.
 */
public class EventCalendarAdapter extends BaseAdapter {
    private List<EventCalendarModel> mEvents;
    private Context mContext;

    public EventCalendarAdapter(List<EventCalendarModel> events, Context context) {
        this.mEvents = events;
        this.mContext = context;
    }

    @Override
    public int getCount() {
        return mEvents.size();
    }

    @Override
    public EventCalendarModel getItem(int position) {
        return mEvents.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row id is the event's own id, so ids stay with their events if the list is
        // reordered.
        return mEvents.get(position).getIdEvent();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row already has the layout, so only its two texts are reset below.
        View view = convertView != null ? convertView
                : LayoutInflater.from(mContext).inflate(R.layout.item_event, parent, false);
        // The start time is formatted by the device's 12- or 24-hour setting, and only the clock
        // time is shown, not the date.
        EventCalendarModel event = mEvents.get(position);
        ((TextView) view.findViewById(R.id.tv_event_time)).setText(
                DateFormat.getTimeFormat(mContext).format(event.getStartTime()));
        ((TextView) view.findViewById(R.id.tv_event_title)).setText(event.getTitle());
        return view;
    }
}
