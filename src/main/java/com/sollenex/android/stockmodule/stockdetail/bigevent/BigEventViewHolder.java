/*
 * Binds one big-event entry to its row views: a date, an optional colored tag taken from the
 * event's first tag, a title and an optional message. The connector line is hidden on the first
 * row. Views are looked up once in the constructor, so the same holder can be bound again with
 * other events.
 */
package com.sollenex.android.stockmodule.stockdetail.bigevent;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.sollenex.android.commonui.widget.XmlCustomTextView;
import com.sollenex.android.stockmodule.R;
import com.sollenex.android.stockmodule.model.BigEvent;
import com.sollenex.android.stockmodule.util.ColorUtils;
import com.sollenex.gear.util.DateUtil;
import com.sollenex.util.PrivilegeConfig;

import java.util.Date;

/**
 * big event view holder
 */

public class BigEventViewHolder {
    private TextView dateView;
    private XmlCustomTextView tagView;
    private TextView titleView;

    private TextView textView;

    private View lineView;

    private boolean expanded = false;

    /**
     * The passed view must contain all five ids, since bind uses every looked-up view without
     * checking.
     */
    public BigEventViewHolder(View header) {
        dateView = header.findViewById(R.id.big_event_date);
        tagView = header.findViewById(R.id.big_event_tag);
        titleView = header.findViewById(R.id.big_event_title);
        textView = header.findViewById(R.id.big_event_text);
        lineView = header.findViewById(R.id.big_event_line);
    }

    public void bind(int position, BigEvent bigEvent) {
        bindWithYear(position, bigEvent, false);
    }

    /**
     * With addYear, the four-digit year goes on a line above the month-day, so the text has the
     * form yyyy, a newline, then MM-dd.
     */
    public void bindWithYear(int position, BigEvent bigEvent, boolean addYear) {
        Date date = new Date(bigEvent.getTimestamp());
        String dateText = DateUtil.format(date, "MM-dd");
        if (addYear) {
            String yearText = DateUtil.format(date, "yyyy");
            dateText = yearText + "\n" + dateText;
        }
        dateView.setText(dateText);
        // The first row has no connector line above it. INVISIBLE keeps its space so the layout
        // does not shift.
        if (position == 0) {
            lineView.setVisibility(View.INVISIBLE);
        } else {
            lineView.setVisibility(View.VISIBLE);
        }

        if (bigEvent.getTags() != null && !bigEvent.getTags().isEmpty()) {
            // Only the first tag is shown. Value 1 uses the greater color, 2 the less color, and
            // anything else the equal color.
            BigEvent.Tag tag = bigEvent.getTags().get(0);
            int color = PrivilegeConfig.getInstance().getEqualCode();
            if (tag.getValue() == 1) {
                color = PrivilegeConfig.getInstance().getGreaterCode();
            } else if (tag.getValue() == 2) {
                color = PrivilegeConfig.getInstance().getLessCode();
            }
            tagView.setDefaultTextColor(color);
            // The background is derived from the same color through ColorUtils.adjustAlpha, so
            // text and fill always match.
            tagView.setDefaultBackgroundColor(ColorUtils.adjustAlpha(color, 225.0F));
            tagView.setText(tag.getDescription());
            tagView.setVisibility(View.VISIBLE);
        } else {
            tagView.setVisibility(View.GONE);
        }
        titleView.setText(bigEvent.getTitle());
        if (expanded) {
            textView.setMaxLines(4);
            textView.setEllipsize(TextUtils.TruncateAt.END);
        }
        // A null or empty message hides the text view instead of leaving an empty gap.
        if (!TextUtils.isEmpty(bigEvent.getMessage())) {
            textView.setText(bigEvent.getMessage());
            textView.setVisibility(View.VISIBLE);
        } else {
            textView.setVisibility(View.GONE);
        }

    }

}
