/*
 * Binds a list of EvaRelatedFund items to list rows, reusing each inflated row through a
 * ViewHolder kept in the row's tag. Each bound row shows the fund's name, tag, a rate as a
 * percentage and a half-year alpha value. Taps on the row or on its buy button go to one
 * OnRelatedFundClickListener, which must be set before rows are tapped.
 */
package com.sollenex.fund.commonlib.ui.widget.chart.evaChart;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.sollenex.fund.commonlib.R;
import com.sollenex.fund.commonlib.fundutils.FundStringUtil;
import com.sollenex.fund.commonlib.model.fund.EvaRelatedFund;

import java.util.List;

public class RelatedFundAdapter extends BaseAdapter {

    private final Context context;
    /**
     * Package-private and set through setListener. The click handlers read this field when a tap
     * happens, so a listener set after binding still receives the clicks.
     */
    OnRelatedFundClickListener listener;
    private List<EvaRelatedFund> fundList;

    public RelatedFundAdapter(Context context, List<EvaRelatedFund> fundList) {
        this.fundList = fundList;
        this.context = context;
    }

    public void setListener(OnRelatedFundClickListener listener) {
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return fundList.size();
    }

    @Override
    public Object getItem(int position) {
        return fundList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @SuppressLint("SetTextI18n")
    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        if (null == fundList || fundList.size() == 0) {
            return null;
        }

        ViewHolder viewHolder;

        // A recycled row already carries its ViewHolder in its tag, so findViewById runs only once
        // per inflated row. Inflating with attachToRoot false applies the parent's layout params
        // without adding the row to the parent.
        if (null == view) {
            view = LayoutInflater.from(context).inflate(R.layout.dj_item_relate_fund, viewGroup, false);
            viewHolder = new ViewHolder();

            viewHolder.tvName = view.findViewById(R.id.tv_fd_name);
            viewHolder.tvTag = view.findViewById(R.id.tv_fd_tag);
            viewHolder.tvOneMonth = view.findViewById(R.id.tv_one_month);
            viewHolder.tvHalfYear = view.findViewById(R.id.tv_half_year);
            viewHolder.btnBuy = view.findViewById(R.id.btn_buy);

            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }
        final EvaRelatedFund fund = fundList.get(i);
        viewHolder.tvName.setText(fund.getFdName());
        viewHolder.tvTag.setText(fund.getTag());
        // The formatted rate gets a trailing percent sign, so a rate formatted as 1.5 is shown as
        // "1.5%".
        viewHolder.tvHalfYear.setText(FundStringUtil.formatNumberString(fund.getRate()) + "%");


        FundStringUtil.setChangeTextSize(fund.getAlphaOfHalfYear(), viewHolder.tvOneMonth, 14, 14);
        // New listeners are set on every bind, so a recycled row always reports the fund at its
        // current position rather than the fund it first showed.
        viewHolder.btnBuy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onBuyClick(fund);
            }
        });

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onItemClick(fund);
            }
        });

        return view;
    }

    static class ViewHolder {
        TextView tvName;
        TextView tvTag;
        TextView tvOneMonth;
        TextView tvHalfYear;
        Button btnBuy;
    }

    /**
     * Callbacks for the rows: onBuyClick comes from the buy button and onItemClick from the row
     * itself, and both receive the fund that was bound when the row was tapped.
     */
    public interface OnRelatedFundClickListener {
        void onMoreClick();

        void onBuyClick(EvaRelatedFund fund);

        void onItemClick(EvaRelatedFund fund);
    }
}
