/*
 * Shows short-selling rows from BaseGroupAdapter's items in a five-column list row, in one of two
 * layouts fixed by the mode given at construction. Mode 0 fills date, short-sales volume ratio,
 * short-sales volume, short-sales amount and volume; any other mode fills date, short position
 * ratio, short position average and a combined volume/amount column that is widened over the
 * hidden fifth column. getView inflates and tags a ViewHolder once per row view, then binds the
 * item into it, and any null field shows "--".
 */
package com.sollenex.android.stockmodule.stockdetail.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sollenex.gear.common.BaseGroupAdapter;
import com.sollenex.android.stockmodule.R;
import com.sollenex.android.stockmodule.model.ShortSellingBean;
import com.sollenex.gear.util.DateUtil;
import com.sollenex.gear.util.TextFormatter;

import java.util.Date;

public class ShortSellingAdapter extends BaseGroupAdapter<ShortSellingBean.ShortSelling> {
    /**
     * 0 selects the short-sales columns and any other value the short-position columns, the same
     * for every row.
     */
    private int mode;
    private LayoutInflater inflater;

    public ShortSellingAdapter(Context context, int type) {
        super(context);
        mode = type;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = createView(parent);
        }
        ShortSellingBean.ShortSelling shortSelling = (ShortSellingBean.ShortSelling) getItem(position);
        // The holder was stored as the tag in createView, so recycled views skip the view lookups.
        ViewHolder holder = (ViewHolder) convertView.getTag();
        holder.bind(shortSelling);
        return convertView;
    }

    private View createView(ViewGroup parent) {
        View view = inflater.inflate(R.layout.short_selling_proportion_item, parent, false);
        ViewHolder holder = new ViewHolder(view);
        view.setTag(holder);
        return view;
    }


    class ViewHolder {

        TextView columnOne;
        TextView columnTwo;
        TextView columnThree;
        TextView columnFour;
        TextView columnFive;

        public ViewHolder(View root) {
            columnOne = (TextView) root.findViewById(R.id.tv_column_one);
            columnTwo = (TextView) root.findViewById(R.id.tv_column_two);
            columnThree = (TextView) root.findViewById(R.id.tv_column_third);
            columnFour = (TextView) root.findViewById(R.id.tv_column_four);
            columnFive = (TextView) root.findViewById(R.id.tv_column_five);
        }

        public void bind(ShortSellingBean.ShortSelling data) {
            // A null item leaves the row as it was, which on a recycled view means the previous
            // row's text.
            if (data == null) {
                return;
            }
            if (mode == 0) {
                // The timestamp is read as epoch milliseconds and shown as year-month-day.
                columnOne.setText(data.getTimestamp() == null ? "--" : DateUtil.format(new Date(data.getTimestamp()), "yyyy-MM-dd"));
                columnTwo.setText(data.getSsalesVolRatio() == null ? "--" : TextFormatter.formatPercentNullable(data.getSsalesVolRatio(), 2));
                columnThree.setText(data.getSsalesVol() == null ? "--" : TextFormatter.formatSignedValue(data.getSsalesVol(), false));

                columnFour.setText(data.getSsalesAmt() == null ? "--" : TextFormatter.formatAmount(data.getSsalesAmt()));
                columnFive.setText(data.getVolume() == null ? "--" : TextFormatter.formatSignedValue(data.getVolume(), false));

            } else {
                columnOne.setText(data.getTimestamp() == null ? "--" : DateUtil.format(new Date(data.getTimestamp()), "yyyy-MM-dd"));
                columnTwo.setText(data.getShortPositionRatio() == null ? "--" : TextFormatter.formatPercentNullable(data.getShortPositionRatio(), 2));
                columnThree.setText(data.getShortPositionAvg() == null ? "--" : TextFormatter.formatDoubleTwoDecimals(data.getShortPositionAvg()));
                // Volume and amount share one cell joined by a slash, each showing "--" on its own
                // when null.
                columnFour.setText((data.getShortPositionVol() == null ? "--" : TextFormatter.formatSignedValue(data.getShortPositionVol(), false)) + "/" + (data.getShortPositionAmt() == null ? "--" : TextFormatter.formatAmount(data.getShortPositionAmt())));
                LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) columnFour.getLayoutParams();
                // Weight 2 lets the combined cell take the space of the hidden fifth column; as
                // the mode never changes, setting it again on a recycled view leaves it in the
                // same state.
                lp.weight = 2;
                columnFour.setLayoutParams(lp);
                columnFive.setVisibility(View.GONE);
            }
        }
    }

}
