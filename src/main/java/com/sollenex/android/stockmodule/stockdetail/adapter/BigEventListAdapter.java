/*
 * Turns a list of BigEvent objects into list rows, reusing each row's BigEventViewHolder through
 * the view tag. For every row it takes the calendar year of the event's timestamp and of the event
 * before it, and binds with a year header for the first row and wherever the year changes, and
 * without one otherwise.
 */
package com.sollenex.android.stockmodule.stockdetail.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.sollenex.android.stockmodule.R;
import com.sollenex.android.stockmodule.model.BigEvent;
import com.sollenex.android.stockmodule.stockdetail.bigevent.BigEventViewHolder;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class BigEventListAdapter extends BaseAdapter {

    private Context context;
    private List<BigEvent> events = new ArrayList<>();

    public BigEventListAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getCount() {
          return events == null ? 0 : events.size();
    }

    @Override
    public Object getItem(int position) {
        return events.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row already carries its holder in the tag; a new row is inflated and gets a
        // holder stored in its tag, so later calls can reuse it.
        BigEventViewHolder holder = null;
        if (convertView != null) {
            holder = (BigEventViewHolder) convertView.getTag();
        } else {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_stock_big_event, null);
            holder = new BigEventViewHolder(convertView);
            convertView.setTag(holder);
        }

        // One Calendar in the default time zone serves both timestamps, so the previous event's
        // year is read before the calendar is set to the current event.
        Calendar calendar = Calendar.getInstance();

        // This stays 0 for position 0, but that row takes the header branch anyway.
        int lastYear = 0;
        if (position >= 1) {
            calendar.setTimeInMillis(events.get(position - 1).getTimestamp());
            lastYear = calendar.get(Calendar.YEAR);
        }

        calendar.setTimeInMillis(events.get(position).getTimestamp());
        int currentYear = calendar.get(Calendar.YEAR);

        // Example: event years 2023, 2023, 2024 give headers on rows 0 and 2 and a plain row 1.
        // This gives one header per year only when events are ordered by time; an unsorted list
        // repeats headers.
        if (position == 0) {
            holder.bindWithYear(position, events.get(position), true);
        } else if (currentYear != lastYear) {
            holder.bindWithYear(position, events.get(position), true);
        } else {
            holder.bind(position, events.get(position));
        }

        return convertView;
    }
}
