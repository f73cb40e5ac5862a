/*
 * Fills rows for live status entries: poster avatar and screen name, time of day, content, a
 * colored total-gain line for message type 1, and a date divider at each change of day. getView
 * gets the row view from the superclass, then caches its child views in a ViewHolder kept as the
 * view tag, so the id lookups run once per row view. The divider compares each item with the one
 * before it through isSameDay. Gain colors come from the PrivilegeConfig instance taken in the
 * constructor.
 */
package com.sollenex.android.trade.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.rensara.framework.image.view.NetImageView;
import com.sollenex.android.R;
import com.sollenex.gear.util.NumberParser;
import com.sollenex.android.common.widget.SnowBallTextView;
import com.sollenex.gear.common.BaseGroupAdapter;
import com.sollenex.android.trade.model.SpLiveStatus;
import com.sollenex.gear.util.DateUtil;
import com.sollenex.gear.util.TextFormatter;
import com.sollenex.util.PrivilegeConfig;

import java.util.Calendar;
import java.util.Date;

public class SpLiveListAdapter extends BaseGroupAdapter<SpLiveStatus> {

    private View.OnClickListener clickListener = null;
    private PrivilegeConfig colorManager = null;

    public SpLiveListAdapter(Context context) {
        super(context, R.layout.trade_list_item_sp_live);
        colorManager = PrivilegeConfig.getInstance();
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        view = super.getView(i, view, viewGroup);

        final ViewHolder viewHolder;
        // A null tag means this row view has no cached holder yet.
        if (view.getTag() == null) {
            viewHolder = new ViewHolder();
            viewHolder.avatarView = (NetImageView) view.findViewById(R.id.avatar);
            viewHolder.userNameView = (TextView) view.findViewById(R.id.user_name);
            viewHolder.occurTimeView = (TextView) view.findViewById(R.id.occur_time);
            viewHolder.contentView = (SnowBallTextView) view.findViewById(R.id.content);
            viewHolder.dateDividerView = (TextView) view.findViewById(R.id.date_divider);
            viewHolder.totalGainView = (TextView) view.findViewById(R.id.total_gain);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }

        SpLiveStatus status = (SpLiveStatus) getItem(i);

        if (status.getUser() != null) {
            viewHolder.avatarView.loadImage(status.getUser().getProfileDefaultImageUrl());
            viewHolder.userNameView.setText(status.getUser().getScreenName());
        } else {
            // Resetting the avatar and name keeps a recycled row from showing the earlier poster.
            viewHolder.avatarView.reset();
            viewHolder.userNameView.setText("");
        }
        if (status.getDate() != null) {
            // Only the time of day goes here; the calendar day is carried by the divider.
            viewHolder.occurTimeView.setText(DateUtil.format(status.getDate(), "HH:mm:ss"));
        } else {
            viewHolder.occurTimeView.setText("");
        }

        viewHolder.contentView.setText(status.getContent());
        // Type 3 messages may wrap over several lines; every other type stays on one line.
        viewHolder.contentView.setSingleLine(status.getMsgType() != 3);

        if (status.getMsgType() == 1) {
            viewHolder.totalGainView.setVisibility(View.VISIBLE);
            double gain = NumberParser.parseDouble(status.getTotalGain());

            // The text color is resolved from the numeric gain by PrivilegeConfig.resolveCode.
            ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(colorManager.resolveCode(gain));
            SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();
            spannableStringBuilder.append("总收益 ");
            // oldLength marks where the number starts, so both spans cover only the number and not
            // the label. With the 4-character label and a formatted gain of "12.50", the spans run
            // from 4 to 9.
            int oldLength = spannableStringBuilder.length();
            spannableStringBuilder.append(TextFormatter.formatNumber(gain));
            // INCLUSIVE_EXCLUSIVE means text inserted at the span's start would join it, while
            // text added at the end would not.
            spannableStringBuilder.setSpan(foregroundColorSpan, oldLength, spannableStringBuilder.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            spannableStringBuilder.setSpan(new StyleSpan(Typeface.BOLD), oldLength, spannableStringBuilder.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            viewHolder.totalGainView.setText(spannableStringBuilder);
        } else {
            // INVISIBLE rather than GONE, so the row keeps the gain line's space.
            viewHolder.totalGainView.setVisibility(View.INVISIBLE);
        }

        // Row 0 never shows a divider. For later rows a missing date on either item makes
        // isSameDay false, so the divider is shown.
        if (i != 0 && getItem(i - 1) != null) {
            if (isSameDay((SpLiveStatus) getItem(i - 1),status)) {
                viewHolder.dateDividerView.setVisibility(View.GONE);
            }else{
                viewHolder.dateDividerView.setVisibility(View.VISIBLE);
                viewHolder.dateDividerView.setText(DateUtil.format(status.getDate(), "一   yyyy-MM-dd   一"));
            }
        }else{
            viewHolder.dateDividerView.setVisibility(View.GONE);
        }

        if (clickListener != null) {
            // The avatar is tagged with the status symbol so one shared listener can tell which
            // row's avatar was tapped.
            viewHolder.avatarView.setTag(status.getSymbol());
            viewHolder.avatarView.setOnClickListener(clickListener);
        }

        return view;
    }

    /**
     * Returns false when either date is null; otherwise two times match if they fall on the same
     * calendar day.
     */
    private boolean isSameDay(SpLiveStatus status1, SpLiveStatus status2) {
        if (status1.getDate() == null || status2.getDate() == null) {
            return false;
        }

        Calendar calendar1 = Calendar.getInstance();
        calendar1.setTime(status1.getDate());
        Calendar calendar2 = Calendar.getInstance();
        calendar2.setTime(status2.getDate());

        // Compares year and day of year using the default calendar and time zone.
        return  calendar1.get(Calendar.YEAR) == calendar2.get(Calendar.YEAR)
                && calendar1.get(Calendar.DAY_OF_YEAR) == calendar2.get(Calendar.DAY_OF_YEAR);
    }

    /**
     * Caches one row's child views so getView avoids repeated findViewById calls on recycled
     * views.
     */
    static class ViewHolder {

        NetImageView avatarView;

        TextView userNameView;

        TextView occurTimeView;

        SnowBallTextView contentView;

        TextView dateDividerView;

        TextView totalGainView;
    }

}
