/*
 * Shows investment calendar events as rows that hold a time label and an event text, in the layout
 * the base adapter inflates. The start time is shown as hour and minute in the device's default
 * time zone, or as an all-day label. When a stock is set, the event text is prefixed with it and
 * rendered as HTML.
 */
package com.sollenex.android.stock.adapter;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sollenex.android.R;
import com.sollenex.android.base.util.DateFormatUtil;
import com.sollenex.gear.common.BaseGroupAdapter;
import com.sollenex.android.stock.model.InvestmentCalendarEvent;

import java.util.Date;
import java.util.TimeZone;

public class InvestmentCalendarEventAdapter extends BaseGroupAdapter<InvestmentCalendarEvent> {

    private Context context;

    public InvestmentCalendarEventAdapter(Context context) {
        super(context, R.layout.stock_list_item_investment_cal);
        this.context = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        convertView = super.getView(position, convertView, parent);
        EventHolder holder = null;
        // An empty tag marks a view that has no holder yet, so the child lookups run once for each
        // view and are then read from the tag.
        if (convertView.getTag() == null) {
            holder = new EventHolder();
            holder.dateText = (TextView) convertView.findViewById(R.id.cal_datetime_text);
            holder.eventText = (TextView) convertView.findViewById(R.id.cal_event_text);
            convertView.setTag(holder);
        } else {
            holder = (EventHolder) convertView.getTag();
        }
        InvestmentCalendarEvent event = (InvestmentCalendarEvent) getItem(position);
        // mStart_date is passed to Date as a count of milliseconds. It is formatted as a full date
        // and time, then converted so that only the hour and minute remain, so an event at 09:30
        // shows "09:30".
        Date date = new Date(event.mStart_date);
        String start_date = DateFormatUtil.formatDate(date, "yyyy-MM-dd HH:mm");
        start_date = DateFormatUtil.convertDateFormat(start_date, TimeZone.getDefault(), "yyyy-MM-dd HH:mm", "HH:mm");
        // For an all-day event, the label replaces the computed time.
        if (event.mAll_day) {
            start_date = context.getString(R.string.all_day);
        }
        holder.dateText.setText(start_date);
        String eventDetail = event.mTitle;
        if (!TextUtils.isEmpty(event.mStock)) {
            eventDetail = event.mStock + ":" + eventDetail;
        }
        // The text is parsed as HTML, so markup in the title or in the stock name is rendered. A
        // stock "ABC" with the title "Earnings" shows "ABC:Earnings".
        holder.eventText.setText(Html.fromHtml(eventDetail));
        return convertView;
    }

    class EventHolder {
        TextView dateText;
        TextView eventText;
    }
}
