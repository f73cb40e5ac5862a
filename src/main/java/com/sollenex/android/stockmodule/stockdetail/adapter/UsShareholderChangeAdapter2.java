/*
 * Lists US shareholder change records, one row per record with the change date, total shares,
 * common shares and a toggle that expands the change reason text. Rows are recycled through a
 * holder kept in the view tag, and the expand state lives in expandedPositions, keyed by row index
 * as a string, so each bind reapplies it rather than trusting the recycled view. setData replaces
 * the list and refreshes the rows; no row is enabled, so taps act only through the toggle's own
 * listener.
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
import com.sollenex.android.stockmodule.model.USF10ShareHolderChange;
import com.sollenex.gear.util.DateUtil;
import com.sollenex.gear.util.TextFormatter;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class UsShareholderChangeAdapter2 extends BaseAdapter {

    private LayoutInflater inflater;

    private Activity activity;

    private List<USF10ShareHolderChange.SharechgBean> changeList;

    // 保存展开的position
    private List<String> expandedPositions = new ArrayList<>();

    // 空数据的展示
    private String emptyText = "--";

    public UsShareholderChangeAdapter2(Activity activity) {
        this.inflater = LayoutInflater.from(activity);
        this.activity = activity;
    }

    /**
     * Keeps the caller's list reference and refreshes; expandedPositions is left as it is, so
     * expanded state follows the row index rather than the record.
     */
    public void setData(List<USF10ShareHolderChange.SharechgBean> list) {
        this.changeList = list;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return changeList != null ? changeList.size() : 0;
    }

    @Override
    public Object getItem(int i) {
        if (changeList != null && changeList.size() > 0)
            return changeList.get(i);
        else
            return null;
    }

    @Override
    public long getItemId(int i) {
        // Within range the id is the bean's hashCode; a negative index returns itself and an index
        // at or past the size returns 0.
        if (changeList != null && changeList.size() > i)
            if (i < 0 || i >= changeList.size())
                return i;
            else
                return changeList.get(i).hashCode();
        else
            return 0;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public boolean isEnabled(int position) {
        return false;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        if (view == null) {
            view = inflater.inflate(R.layout.item_common_info_list_us, viewGroup, false);
            // The holder looks up the five text views once per inflated row.
            view.setTag(new UsShareholderViewHolder(view));
        }

        final UsShareholderViewHolder holder = (UsShareholderViewHolder) view.getTag();
        // Requires setData to have supplied a list; the list only asks for positions below
        // getCount.
        final USF10ShareHolderChange.SharechgBean bean = changeList.get(position);

        // 第一列变动日期
        String dateTxt;
        // Any missing field shows emptyText; a present date is formatted as yyyy-MM-dd.
        if (bean.getChg_date() == null) {
            dateTxt = emptyText;
        } else {
            dateTxt = DateUtil.formatDate(new Date(bean.getChg_date()), "yyyy-MM-dd");
        }
        holder.dateView.setText(dateTxt);

        // 第二列持股总数
        String totalShares;
        if (bean.getTotal_shares() == null) {
            totalShares = emptyText;
        } else {
            // Share counts go through TextFormatter.formatLargeNumber before display.
            totalShares = TextFormatter.formatLargeNumber(bean.getTotal_shares());
        }
        holder.totalSharesView.setText(totalShares);

        // 第三列普通股
        String commonShares;
        if (bean.getCommon_shares_num() == null) {
            commonShares = emptyText;
        } else {
            commonShares = TextFormatter.formatLargeNumber(bean.getCommon_shares_num());
        }
        holder.commonSharesView.setText(commonShares);

        // An empty or null reason shows "--" in the level-1 theme colour with the detail hidden;
        // no click listener is set in this branch, so a recycled view can still hold one from an
        // earlier row.
        if (TextUtils.isEmpty(bean.getChg_reason_explain())) {
            holder.toggleView.setText(emptyText);
            holder.expandedContentView.setVisibility(View.GONE);
            holder.toggleView.setTextColor(DisplayUtils.getThemeColor(R.attr.attr_blk_level1, activity));
        } else {
            // Label and visibility both come from expandedPositions: "收起" with the detail shown
            // when the position is stored, "查看" with it hidden otherwise.
            String showText = expandedPositions.contains(String.valueOf(position)) ? "收起" : "查看";
            holder.toggleView.setText(showText);
            holder.toggleView.setTextColor(ContextCompat.getColor(activity, R.color.color3E82F3));
            String explain = bean.getChg_reason_explain() == null ? "" : bean.getChg_reason_explain();
            holder.expandedContentView.setText(explain);
            boolean shouldBeShow = expandedPositions.contains(String.valueOf(position));
            holder.expandedContentView.setVisibility(shouldBeShow ? View.VISIBLE : View.GONE);
            holder.toggleView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Guards the case above: a recycled view whose row now has no reason still
                    // carries this listener, and its "--" text makes the click do nothing.
                    if (TextUtils.equals(holder.toggleView.getText().toString(), emptyText)) {
                        return;
                    }
                    // Toggles membership; because the position is passed as a String, remove
                    // deletes that entry rather than an element at an index.
                    if (expandedPositions.contains(String.valueOf(position))) {
                        expandedPositions.remove(String.valueOf(position));
                    } else {
                        expandedPositions.add(String.valueOf(position));
                    }
                    // Updates the two views in place rather than calling notifyDataSetChanged, so
                    // only this row changes.
                    String showText = expandedPositions.contains(String.valueOf(position)) ? "收起" : "查看";
                    holder.toggleView.setText(showText);
                    boolean shouldBeShow = expandedPositions.contains(String.valueOf(position));
                    holder.expandedContentView.setVisibility(shouldBeShow ? View.VISIBLE : View.GONE);
                }
            });

        }

        return view;
    }

    private static class UsShareholderViewHolder {

        TextView dateView;  // 变动日期
        TextView totalSharesView;  // 持股总数
        TextView commonSharesView;  // 普通股
        TextView toggleView;  // 查看&收起
        TextView expandedContentView;  // 展开的详情
        public UsShareholderViewHolder(View convertView) {
            dateView = (TextView) convertView.findViewById(R.id.us_shareholder_column_one);
            totalSharesView = (TextView) convertView.findViewById(R.id.us_shareholder_column_two);
            commonSharesView = (TextView) convertView.findViewById(R.id.us_shareholder_column_three);
            toggleView = (TextView) convertView.findViewById(R.id.us_shareholder_column_four);
            expandedContentView = (TextView) convertView.findViewById(R.id.us_shareholder_expanded_content);
        }
    }
}
