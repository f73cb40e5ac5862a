/*
 * Backs a ListView of shareholder changes for a US stock, with one row per SharesBean showing a
 * date, two large-number columns and a toggle that reveals extra text. Expansion state lives in
 * expandedPositions, which all rows share and which is keyed by the row position as a string.
 * getView restores each row from that list. The toggle's click handler both updates the list and
 * changes the clicked row's views directly, without a full redraw. Whole rows are disabled, so
 * only the toggle reacts to taps.
 */
package com.sollenex.android.stockmodule.stockdetail.adapter;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.sollenex.android.commonui.theme2.DisplayUtils;
import com.sollenex.android.stockmodule.R;
import com.sollenex.android.stockmodule.model.HKF10ShareHolderChange;
import com.sollenex.gear.util.DateUtil;
import com.sollenex.gear.util.TextFormatter;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 美股股东变化
 */
public class UsShareholderChangeAdapter extends BaseAdapter {

    private List<HKF10ShareHolderChange.SharesBean> shares;
    private LayoutInflater inflater;
    /**
     * Holds the positions of expanded rows as strings, such as "3", and holds each position at
     * most once because the toggle adds a position only when it is absent. setShares does not
     * clear it, so expansion stays with the row index when the data is replaced.
     */
    private List<String> expandedPositions = new ArrayList<>();
    private Activity activity;

    public UsShareholderChangeAdapter(Activity activity) {
        this.inflater = LayoutInflater.from(activity);
        this.activity = activity;
    }

    public void setShares(List<HKF10ShareHolderChange.SharesBean> shares) {
        this.shares = shares;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        if (shares != null) {
            return shares.size();
        }
        return 0;
    }

    @Override
    public Object getItem(int position) {
        // A null or empty list gives null; otherwise the position goes straight to get.
        if (shares != null && shares.size() > 0) {
            return shares.get(position);
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        // The ID is the bean's hashCode for a valid position and the position itself when the
        // position is negative; a null list or a position past the end gives 0.
        if (shares != null && shares.size() > position) {
            if (position >= 0 && position < shares.size()) {
                return shares.get(position).hashCode();
            }
            return position;
        }
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Recycled rows carry their holder in the tag, so every text, visibility and the toggle
        // listener below are set again on each call.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_common_info_list_us, parent, false);
            convertView.setTag(new ShareholderViewHolder(convertView));
        }
        ShareholderViewHolder holder = (ShareholderViewHolder) convertView.getTag();

        HKF10ShareHolderChange.SharesBean item = shares.get(position);

        // Missing values show --. chdate is epoch milliseconds shown as year-month-day, and the
        // two counts go through TextFormatter.formatLargeNumber.
        holder.firstColumn.setText(item.getChdate() == null ? "--" : DateUtil.format(new Date(item.getChdate()), "yyyy-MM-dd"));
        holder.secondColumn.setText(item.getNumpush() == null ? "--" : TextFormatter.formatLargeNumber(item.getNumpush()));
        holder.thirdColumn.setText(item.getPrefsh() == null ? "--" : TextFormatter.formatLargeNumber(item.getPrefsh()));

        // With no extra text, the toggle shows -- in the theme's level-1 colour, its listener is
        // cleared so a recycled row's old handler cannot fire, and the content stays hidden.
        if (TextUtils.isEmpty(item.getEpshgch())) {
            holder.toggleButton.setText("--");
            holder.toggleButton.setOnClickListener(null);
            holder.expandedContent.setVisibility(View.GONE);
            holder.toggleButton.setTextColor(DisplayUtils.getThemeColor(R.attr.attr_blk_level1, activity));
        } else {
            // Both the label and the content visibility are read from expandedPositions, so a
            // recycled row shows this position's state and not the state of the row it last held.
            holder.toggleButton.setText(expandedPositions.contains(String.valueOf(position)) ? "收起" : "查看");
            holder.toggleButton.setTextColor(ContextCompat.getColor(activity,R.color.color3E82F3));
            holder.expandedContent.setText(item.getEpshgch() == null ? "" : item.getEpshgch());
            holder.expandedContent.setVisibility(expandedPositions.contains(String.valueOf(position)) ? View.VISIBLE : View.GONE);

            // The lambda captures this call's position and holder, and a tap flips that position's
            // membership and updates only this row. For example, tapping row 2 adds "2", which
            // shows 收起 and the content; tapping again removes it, which shows 查看 and hides the
            // content.
            holder.toggleButton.setOnClickListener(v -> {
                if (expandedPositions.contains(String.valueOf(position))) {
                    expandedPositions.remove(String.valueOf(position));
                } else {
                    expandedPositions.add(String.valueOf(position));
                }
                holder.toggleButton.setText(expandedPositions.contains(String.valueOf(position)) ? "收起" : "查看");
                holder.expandedContent.setVisibility(expandedPositions.contains(String.valueOf(position)) ? View.VISIBLE : View.GONE);
            });
        }

        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        // Stable IDs are claimed because each ID comes from the bean's hashCode.
        return true;
    }

    private static class ShareholderViewHolder {
        TextView firstColumn, secondColumn, thirdColumn, toggleButton;
        TextView expandedContent;

        public ShareholderViewHolder(View view) {
            firstColumn = view.findViewById(R.id.us_shareholder_column_one);
            secondColumn = view.findViewById(R.id.us_shareholder_column_two);
            thirdColumn = view.findViewById(R.id.us_shareholder_column_three);
            toggleButton = view.findViewById(R.id.us_shareholder_column_four);
            expandedContent = view.findViewById(R.id.us_shareholder_expanded_content);
        }
    }

    @Override
    public boolean isEnabled(int position) {
        // Whole rows are disabled; the toggle still answers through its own click listener.
        return false;
    }
}
