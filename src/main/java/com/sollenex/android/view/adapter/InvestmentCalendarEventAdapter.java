/*
 * Binds investment calendar events to list rows, each showing a start time and a content line.
 * getView lets BaseGroupAdapter supply the row view and caches the row's two TextViews in an
 * InvestmentCalendarViewHolder stored as the view tag. It then fills them from the event at that
 * position: all-day events show a localized label instead of a time, and a non-empty stock is put
 * in front of the title. removeEventById deletes the first event with a matching id from mList and
 * asks the list to redraw.
 */
package com.sollenex.android.view.adapter;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sollenex.android.R;
import com.sollenex.android.model.InvestmentCalendarEvent;
import com.sollenex.android.util.TimeFormatter;

import java.util.Date;
import java.util.List;
import java.util.TimeZone;

/**
 * 投资日历事件列表Adapter
 * 
 */
public class InvestmentCalendarEventAdapter extends BaseGroupAdapter<InvestmentCalendarEvent> {
    private Context mContext;
    private List<InvestmentCalendarEvent> mList;
    
    public InvestmentCalendarEventAdapter(Context context) {
        super(context, R.layout.inc_item_investmentcalendar_item);
        mContext = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = super.getView(position, convertView, parent);
        InvestmentCalendarViewHolder holder = null;
        // The holder is built only for a view with no tag. A recycled view reuses its cached
        // TextViews and skips the findViewById lookups.
        if (view.getTag() == null) {
            holder = new InvestmentCalendarViewHolder(this);
            holder.mTime = (TextView) view.findViewById(R.id.inc_item_investmentcalendar_date);
            holder.mEvent = (TextView) view.findViewById(R.id.inc_item_investmentcalendar_content);
            view.setTag(holder);
        } else {
            holder = (InvestmentCalendarViewHolder) view.getTag();
        }
        InvestmentCalendarEvent event = (InvestmentCalendarEvent) getItem(position);
        Date start = TimeFormatter.toDate(new Date(event.mStart_date), TimeFormatter.DATE_FORMAT);
        String time = TimeFormatter.format(start, TimeZone.getDefault(),
                TimeFormatter.DATE_FORMAT, TimeFormatter.TIME_FORMAT);
        String content;
        if (event.mAll_day) {
            time = mContext.getString(R.string.inc_all_day);
        }
        holder.mTime.setText(time);
        // With stock "ABC" and title "Earnings" the line reads "ABC:Earnings", while an empty or
        // null stock leaves the title alone. Html.fromHtml then interprets any markup in the
        // result.
        if (!TextUtils.isEmpty(event.mStock)) {
            content = event.mStock + ":" + event.mTitle;
        } else {
            content = event.mTitle;
        }
        holder.mEvent.setText(Html.fromHtml(content));
        return view;
    }
    
    public void removeEventById(long eventId) {
        for(InvestmentCalendarEvent event : mList){
            if(eventId == event.mId){
                // Breaking right after remove stops the for-each loop before its iterator advances
                // over the changed list, which would throw ConcurrentModificationException.
                mList.remove(event);
                break;
            }
        }
        notifyDataSetChanged();
    }
}
