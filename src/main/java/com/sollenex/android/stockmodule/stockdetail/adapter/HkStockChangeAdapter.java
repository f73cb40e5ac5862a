/*
 * Backs a ListView of shareholding changes for a Hong Kong stock, with one row per
 * SkholderchgBean. setShares replaces the list and asks the list view to redraw, while getCount,
 * getItem and getItemId all tolerate a null list. getView reuses a recycled row through the holder
 * kept in its tag. It then writes identity, name, date, a coloured signed change amount, a type
 * label, and the holding and percentage after the change. Rows are display-only because isEnabled
 * returns false.
 */
package com.sollenex.android.stockmodule.stockdetail.adapter;

import android.app.Activity;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.sollenex.android.stockchart.util.ChartColorUtil;
import com.sollenex.android.stockmodule.R;
import com.sollenex.android.stockmodule.model.HKF10StockChange;
import com.sollenex.gear.util.DateUtil;
import com.sollenex.gear.util.TextFormatter;

import java.util.Date;
import java.util.List;

public class HkStockChangeAdapter extends BaseAdapter {

    /**
     * Null until setShares is called; getCount reports 0 then, so getView is not asked for rows.
     */
    private List<HKF10StockChange.SkholderchgBean> shares;
    private LayoutInflater inflater;
    private Activity activity;

    public HkStockChangeAdapter(Activity activity) {
        this.inflater = LayoutInflater.from(activity);
        this.activity = activity;
    }

    /**
     * Stores the caller's list as given and triggers a full redraw; passing null empties the list.
     */
    public void setShares(List<HKF10StockChange.SkholderchgBean> shares) {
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
        // Returns null for a null or empty list; for a non-empty list the position is passed
        // straight to get.
        if (shares != null && shares.size() > 0) {
            return shares.get(position);
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        // Each ID is the bean's hashCode for an in-range position. A negative position returns the
        // position itself, and a null list or a position at or past the end returns 0.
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
        // A row is inflated and given a holder only when no recycled view is passed in; otherwise
        // the holder from the tag is reused, and every field below is rewritten so no earlier
        // row's data remains.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.fragment_f10_hk_stock_change_item, parent, false);
            convertView.setTag(new StockChangeListHolder(convertView));
        }
        StockChangeListHolder holder = (StockChangeListHolder) convertView.getTag();

        HKF10StockChange.SkholderchgBean item = shares.get(position);

        // Identity 1 shows 机构; any other value, including 0, shows 高管.
        holder.title.setText(item.getIdentity() == 1 ? "机构" : "高管");
        holder.name.setText(item.getShhname());
        // evtdate is read as milliseconds since the epoch and shown as year-month-day, for example
        // 2020-01-31.
        holder.date.setText(DateUtil.format(new Date(item.getEvtdate()), "yyyy-MM-dd"));

        // The signed amount text is coloured with the colour ChartColorUtil picks for the same chg
        // value, and a new ChartColorUtil is created for each row bound.
        holder.amount.setText(buildColoredText(TextFormatter.formatSignedAmount(item.getChg()), new ChartColorUtil(activity).getColor(item.getChg())));
        // Only codes 1, 2 and 3 have labels; any other code clears the text.
        if (item.getNturefcintrts() == 1) {
            holder.type.setText("好仓");
        } else if (item.getNturefcintrts() == 2) {
            holder.type.setText("淡仓");
        } else if (item.getNturefcintrts() == 3) {
            holder.type.setText("可借");
        } else {
            holder.type.setText("");
        }

        holder.afterAmount.setText(TextFormatter.formatLargeNumber(item.getCshg()));
        holder.afterPercent.setText(TextFormatter.formatPercentZero(item.getPctcshg(), 2));

        return convertView;
    }

    /**
     * Wraps the whole string in one foreground colour span running from index 0 to its length; an
     * empty string gives a span that covers nothing.
     */
    private CharSequence buildColoredText(String input, int color) {
        SpannableString spanString = new SpannableString(input);
        ForegroundColorSpan colorSpan = new ForegroundColorSpan(color);
        spanString.setSpan(colorSpan, 0, input.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spanString;
    }

    @Override
    public boolean hasStableIds() {
        // Stable IDs are claimed because getItemId derives each ID from the bean's hashCode rather
        // than from the row position.
        return true;
    }

    private static class StockChangeListHolder {
        TextView title, name, date, amount, type;
        TextView afterAmount, afterPercent;

        public StockChangeListHolder(View view) {
            title = view.findViewById(R.id.stock_change_detail_title);
            name = view.findViewById(R.id.stock_change_detail_name);
            date = view.findViewById(R.id.stock_change_detail_date);
            amount = view.findViewById(R.id.stock_change_amount);
            type = view.findViewById(R.id.stock_change_type);

            afterAmount = view.findViewById(R.id.stock_after_change_amount);
            afterPercent = view.findViewById(R.id.stock_after_change_percent);
        }
    }

    @Override
    public boolean isEnabled(int position) {
        // Every row is disabled, so whole rows do not respond to taps or selection.
        return false;
    }
}
