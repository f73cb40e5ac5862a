/*
 * Fills investment calendar rows. BaseGroupAdapter supplies the row from the given layout, and
 * this class caches the time and event text views in a tag holder. It shows each event's start
 * time as HH:mm, or a localized all-day label, next to the title, which is prefixed with the stock
 * when one is given and rendered as HTML.
 */
package com.sollenex.android.stockmodule.stockdetail.adapter;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sollenex.gear.common.BaseGroupAdapter;
import com.sollenex.android.stockmodule.R;
import com.sollenex.android.model.InvestmentCalendarEvent;
import com.sollenex.gear.util.DateUtil;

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
        // The superclass inflates or reuses the row; a row with no tag yet has its views looked up
        // once and cached.
        View contentView = super.getView(position, convertView, parent);
        EventViewHolder holder;
        if (contentView.getTag() == null) {
            holder = new EventViewHolder();
            holder.dateTimeView = (TextView) contentView.findViewById(R.id.cal_datetime_text);
            holder.eventView = (TextView) contentView.findViewById(R.id.cal_event_text);
            contentView.setTag(holder);
        } else {
            holder = (EventViewHolder) contentView.getTag();
        }

        InvestmentCalendarEvent event = (InvestmentCalendarEvent) getItem(position);
        // The start millis are formatted as a full date-time, then reformatted in the default time
        // zone down to HH:mm.
        String date = DateUtil.format(new Date(event.mStart_date), "yyyy-MM-dd HH:mm");
        String dateStr = DateUtil.reformat(date, TimeZone.getDefault(), "yyyy-MM-dd HH:mm", "HH:mm");
        // All-day events drop the time and show the string resource instead.
        if (event.mAll_day) {
            dateStr = context.getString(R.string.all_day);
        }
        holder.dateTimeView.setText(dateStr);
        String event_text;
        // Example: stock "AAPL" and title "Earnings" give "AAPL:Earnings"; an empty stock leaves
        // the title alone.
        if (!TextUtils.isEmpty(event.mStock)) {
            event_text = event.mStock + ":" + event.mTitle;
        } else {
            event_text = event.mTitle;
        }

        // The text is parsed as HTML, so markup in the title or stock is rendered instead of shown
        // as tags.
        holder.eventView.setText(Html.fromHtml(event_text));

        return contentView;
    }

    class EventViewHolder {
        TextView dateTimeView;
        TextView eventView;
    }
}
