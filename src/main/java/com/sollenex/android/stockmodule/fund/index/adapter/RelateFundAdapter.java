/*
 * Feeds a list view with one row per related fund, showing its name, its code, a coupon icon and
 * its one-month and six-month growth. getView inflates a row once, keeps the row's child views in
 * a ViewHolder tag and rebinds them each time the row is reused. The default text colors are saved
 * at inflation, so a row reused for a fund without data can go back to them. The coupon icon is
 * driven by the code map given to setCheckedFundCodes. Row taps and buy-button taps go to the
 * listener, so setListener has to be called before the user can tap.
 */
package com.sollenex.android.stockmodule.fund.index.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.sollenex.android.stockmodule.R;
import com.sollenex.android.stockmodule.fund.index.EvaRankItemDetailActivity;
import com.sollenex.android.stockmodule.fund.index.model.SmartIndexItemRsp;
import com.sollenex.gear.util.TextFormatter;

import java.util.HashMap;
import java.util.List;

public class RelateFundAdapter extends BaseAdapter {
    private final Context context;
    private List<SmartIndexItemRsp.ItemsBean> funds;
    /**
     * Keyed by fund code; a key whose value is non-null shows the coupon icon.
     */
    private HashMap<String, Object> checkedFundCodes = new HashMap<>(); // 是否优惠标识
    EvaRankItemDetailActivity.RankItemListener listener;

    public RelateFundAdapter(Context context, List<SmartIndexItemRsp.ItemsBean> funds) {
        this.funds = funds;
        this.context = context;
    }

    /**
     * Copies the entries into the adapter's own map, so later edits to the caller's map have no
     * effect, then redraws the list.
     */
    public void setCheckedFundCodes(HashMap checkedFundCodes) {
        this.checkedFundCodes.clear();
        this.checkedFundCodes.putAll(checkedFundCodes);
        notifyDataSetChanged();
    }

    public void setListener(EvaRankItemDetailActivity.RankItemListener listener) {
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return funds.size();
    }

    @Override
    public Object getItem(int position) {
        return funds.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (funds == null || funds.size() == 0) {
            return null;
        }
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_relate_fund, parent, false);
            ViewHolder holder = new ViewHolder();
            holder.nameView = (TextView) convertView.findViewById(R.id.tv_fd_name);
            holder.codeView = (TextView) convertView.findViewById(R.id.tv_fd_code);
            holder.oneMonthView = (TextView) convertView.findViewById(R.id.tv_one_month);
            holder.halfYearView = (TextView) convertView.findViewById(R.id.tv_half_year);
            // Captured before any color is set, so these are the layout's own colors; they are
            // reused below for the "--" case.
            holder.oneMonthDefaultColors = holder.oneMonthView.getTextColors();
            holder.halfYearDefaultColors = holder.halfYearView.getTextColors();
            holder.buyButton = (Button) convertView.findViewById(R.id.btn_buy);
            holder.couponIcon = (ImageView) convertView.findViewById(R.id.iv_coupon);
            convertView.setTag(holder);
        }
        ViewHolder riverHolder = (ViewHolder) convertView.getTag();
        SmartIndexItemRsp.ItemsBean item = funds.get(position);
        //基金名称，基金代码，是否优惠
        final String name = item.fd_name;
        riverHolder.nameView.setText(item.fd_name);
        final String code = item.fd_code;
        riverHolder.codeView.setText(code);
        if (checkedFundCodes != null) {
            boolean hasCoupon = checkedFundCodes.get(item.fd_code) != null;
            riverHolder.couponIcon.setVisibility(hasCoupon ? View.VISIBLE : View.GONE);
        }

        //近一月
        if (!TextFormatter.isEmpty(item.fund_derived.nav_grl1m)) {
            // The raw string is parsed to a Double and printed as a signed percent with two
            // decimals; a non-numeric string makes Double.valueOf throw.
            String nav_grl1m_str = TextFormatter.formatSignedPercentNullable(Double.valueOf(item.fund_derived.nav_grl1m), 2);
            riverHolder.oneMonthView.setText(nav_grl1m_str);
            // The color follows the formatted text: text with a plus sign is red, anything else is
            // green.
            if (nav_grl1m_str.contains("+")) {
                riverHolder.oneMonthView.setTextColor(context.getResources().getColor(R.color.red));
            } else {
                riverHolder.oneMonthView.setTextColor(context.getResources().getColor(R.color.grn));
            }
        } else {
            riverHolder.oneMonthView.setText("--");
            // Restores the saved colors so a recycled row doesn't keep the red or green of the
            // fund it showed before.
            riverHolder.oneMonthView.setTextColor(riverHolder.oneMonthDefaultColors);
        }
        //近6月
        if (!TextFormatter.isEmpty(item.fund_derived.nav_grl6m)) {
            String nav_grl6m_str = TextFormatter.formatSignedPercentNullable(Double.valueOf(item.fund_derived.nav_grl6m), 2);
            riverHolder.halfYearView.setText(nav_grl6m_str);
            if (nav_grl6m_str.contains("+")) {
                riverHolder.halfYearView.setTextColor(context.getResources().getColor(R.color.red));
            } else {
                riverHolder.halfYearView.setTextColor(context.getResources().getColor(R.color.grn));
            }

        } else {
            riverHolder.halfYearView.setText("--");
            riverHolder.halfYearView.setTextColor(riverHolder.halfYearDefaultColors);
        }

        // Listeners are set again on every bind because the view may have been showing another
        // fund.
        riverHolder.buyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onFundActionClick(code, name);
            }
        });
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onFundNameClick(code, name);
            }
        });
        return convertView;
    }


    /**
     * Cached child views of one row, plus the text colors the two growth views had when the row
     * was inflated.
     */
    static class ViewHolder {
        TextView nameView;
        TextView codeView;
        TextView oneMonthView; //近一月涨幅
        TextView halfYearView;  // 近6月
        ColorStateList oneMonthDefaultColors;
        ColorStateList halfYearDefaultColors;
        Button buyButton;
        ImageView couponIcon;
    }
}
