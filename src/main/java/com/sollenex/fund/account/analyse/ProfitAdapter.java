/*
 * A ListView adapter over a public list of profit entries, where each entry's itemType picks the
 * row. Type 0 is a named profit row with a signed amount, 1 a no-data row, 2 a footer text line,
 * and 3 a blank spacer of the entry's height. Only type-0 rows reuse convertView and get a click
 * that passes their entry to the optional listener. The other types build a new view on every
 * call.
 */
package com.sollenex.fund.account.analyse;

import com.sollenex.fund.account.R;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.sollenex.fund.commonlib.ResourceUtil;
import com.sollenex.fund.commonlib.ViewInflater;
import com.sollenex.fund.commonlib.fundutils.RateFormatUtils;
import com.sollenex.fund.commonlib.model.analyse.AnalyseProfitRsp;

import java.util.ArrayList;
import java.util.List;

public class ProfitAdapter extends BaseAdapter {

    public interface ProfitClickListener {
        void onProfitClick(AnalyseProfitRsp profit);
    }

    /**
     * Public and filled by callers. getCount and getView read it directly, so callers must call
     * notifyDataSetChanged after changing it.
     */
    public List<AnalyseProfitRsp> profits = new ArrayList<>();
    public ProfitClickListener listener;

    @Override
    public int getCount() {
        return profits.size();
    }

    @Override
    public Object getItem(int position) {
        return profits.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final AnalyseProfitRsp profit = profits.get(position);

        switch (profit.itemType) {
            case 0:
                // A recycled view is reused only when it is a FrameLayout. A footer TextView or a
                // spacer View left over from another type fails the check, so a fresh row is
                // inflated.
                if (convertView == null
                        || !(convertView instanceof FrameLayout)) {
                    convertView = ViewInflater.inflate(
                            R.layout.page_analyse_item, parent, false);
                }

                // Hides the divider on the third-from-last entry. For example, with 10 entries
                // that is position 7. Every other profit row shows it, which also resets recycled
                // rows.
                if (position == getCount() - 3) {
                    convertView.findViewById(R.id.line).setVisibility(View.GONE);
                } else {
                    convertView.findViewById(R.id.line).setVisibility(View.VISIBLE);
                }

                bindRow(profit, convertView);

                return convertView;
            case 1:
                convertView = ViewInflater.inflate(R.layout.page_analyse_no_data_item,
                        parent, false);
                return convertView;
            case 2:
                final TextView footer = new TextView(parent.getContext());
                footer.setTextColor(ResourceUtil
                        .getColor(R.color.dj_text_level3_color));

                int padding = ResourceUtil.getDimensionPixelSize(R.dimen.common_margin);
                footer.setPadding(padding, 0, padding, 0);

                footer.setText(ResourceUtil
                        .getString(R.string.analyse_footer));
                footer.setGravity(Gravity.CENTER_VERTICAL);
                footer.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                        ResourceUtil.getDimensionPixelSize(R.dimen.common_fontsize_12));

                AbsListView.LayoutParams lp = new AbsListView.LayoutParams(
                        AbsListView.LayoutParams.MATCH_PARENT,
                        ResourceUtil.getDimensionPixelSize(R.dimen.common_item_height_44dp));
                footer.setLayoutParams(lp);

                convertView = footer;

                return convertView;
            case 3:
                final View blankView = new View(parent.getContext());

                AbsListView.LayoutParams blp = new AbsListView.LayoutParams(
                        AbsListView.LayoutParams.MATCH_PARENT, profit.height > 0 ? profit.height : 0);
                blankView.setLayoutParams(blp);

                convertView = blankView;
                return convertView;
            default:
                break;
        }

        return convertView;
    }

    void bindRow(final AnalyseProfitRsp profit, View convertView) {
        ((TextView) convertView.findViewById(R.id.name)).setText(profit.name);

        ((TextView) convertView.findViewById(R.id.gain)).setTextColor(RateFormatUtils.getRateColor(profit.profit));
        // Positive amounts get an explicit plus sign, while zero and negatives print as formatted.
        // For example, 3.456 shows "+3.46" and -2 shows "-2.00". The color comes from
        // RateFormatUtils for the same value.
        if (profit.profit > 0) {
            ((TextView) convertView.findViewById(R.id.gain)).setText("+" + String.format("%.2f", profit.profit));
        } else{
            ((TextView) convertView.findViewById(R.id.gain)).setText(String.format("%.2f", profit.profit));
        }

        // Set on every bind, so a recycled row's click reports the entry it now shows, not the one
        // it held before.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onProfitClick(profit);
                }
            }
        });

    }
}
