/*
 * Shows simulated transfer records in a list split into calendar-month sections. Each row compares
 * its record with the rows before and after it: the first row of a month shows a section title,
 * and the last row of a month shows a full-width divider in place of the inset one. Records of one
 * month must therefore be adjacent in the list. The amount text drops from size 16 to 12 when it
 * would be wider than a quarter of the screen width minus 32dp.
 */
package com.sollenex.android.trade.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sollenex.android.R;
import com.sollenex.android.base.util.DensityUtils;
import com.sollenex.gear.common.BaseGroupAdapter;
import com.sollenex.android.commonui.util.ResourceUtil;
import com.sollenex.android.trade.model.SimulateMarket;
import com.sollenex.android.trade.model.SimulateTransferRecord;
import com.sollenex.gear.util.DateUtil;

import java.util.Calendar;

public class SimulateTransferRecordListAdapter extends BaseGroupAdapter<SimulateTransferRecord> {
    private Context context;
    /**
     * Only used to measure amount strings at 16dp before choosing a text size.
     */
    private Paint textPaint;
    /**
     * E.g. a 1080px screen where 32dp is 96px gives (1080 − 96) × 0.25 = 246px.
     */
    private int columnWidth;

    /**
     * Views of one record row, built once per inflated row and kept as its tag.
     */
    static class RecordViewHolder {
        TextView nameView;
        TextView balanceView;
        TextView dateDayView;
        TextView marketView;
        TextView failedReasonView;

        View sectionTitleContainerView;
        TextView sectionTitleView;
        View dividerView;
        View dividerFullView;


        public RecordViewHolder(View itemView) {
            nameView = (TextView) itemView.findViewById(R.id.trans_name);
            balanceView = (TextView) itemView.findViewById(R.id.occur_balance);
            dateDayView = (TextView) itemView.findViewById(R.id.date_day);
            marketView = (TextView) itemView.findViewById(R.id.market);
            failedReasonView = (TextView) itemView.findViewById(R.id.failed_reason);

            dividerView = itemView.findViewById(R.id.divider);
            dividerFullView = itemView.findViewById(R.id.divider_full);

            sectionTitleContainerView = itemView.findViewById(R.id.section_title_view);
            sectionTitleView = (TextView) itemView.findViewById(R.id.section_title);
        }
    }

    public SimulateTransferRecordListAdapter(Context context) {
        super(context);
        this.context = context;

        columnWidth = (int) ((DensityUtils.getScreenWidth(getContext()) - DensityUtils.dpToPx(32.0F)) * 0.25);
        textPaint = new Paint();
        textPaint.setTextSize(DensityUtils.dpToPx(16.0F));
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        RecordViewHolder holder;
        // A recycled view is assumed to carry a `RecordViewHolder` tag set here.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.trade_simulate_transfer_record_list_item, parent, false);
            holder = new RecordViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (RecordViewHolder) convertView.getTag();
        }

        SimulateTransferRecord item = (SimulateTransferRecord) getItem(position);
        // 转账方向 1 为转入
        boolean isIn = (1 == item.getTransferDirection());
        // Direction 1 means transfer in; any other value is shown as transfer out.
        holder.nameView.setText(isIn ? R.string.transfer_action_in : R.string.transfer_action_out);

        // An inbound amount of 1234.5 shows "+1234.50"; the same amount outbound shows "-1234.50".
        String balanceStr = (isIn ? "+" : "-") + String.format("%.2f", item.getAmount());
        // The width is measured at 16dp; text wider than `columnWidth` is set to size 12,
        // otherwise 16.
        boolean isBigAmount = ((int) textPaint.measureText(balanceStr) > columnWidth);
        holder.balanceView.setTextSize(isBigAmount ? 12 : 16);
        holder.balanceView.setText(balanceStr);
        // Inbound amounts use the yellow colour and outbound amounts the blue one.
        int balanceColor = ResourceUtil.getColor(isIn ? R.color.primary_yellow : R.color.primary_blue);
        holder.balanceView.setTextColor(balanceColor);

        holder.dateDayView.setText(DateUtil.formatDate(item.getTimestamp()));

        // Shows "name(sign)"; a null market clears the text so a recycled row keeps no old market.
        SimulateMarket market = item.getMarket();
        if (market != null) {
            holder.marketView.setText(String.format("%s(%s)", market.marketName(), market.currencySign()));
        } else {
            holder.marketView.setText("");
        }


        // The section title appears on the first row and wherever the month differs from the
        // previous record's month.
        if (position != 0 && isSameMonth((SimulateTransferRecord) getItem(position - 1), item)) {
            holder.sectionTitleContainerView.setVisibility(View.GONE);
        } else {
            holder.sectionTitleContainerView.setVisibility(View.VISIBLE);
            holder.sectionTitleView.setText(DateUtil.formatTime(item.getTimestamp()));
        }

        // The last row, or a row followed by another month, gets the full divider; `position + 1`
        // is read only when this row is not last.
        if (position == getCount() - 1 || !isSameMonth(item, (SimulateTransferRecord) getItem(position + 1))) {
            holder.dividerView.setVisibility(View.GONE);
            holder.dividerFullView.setVisibility(View.VISIBLE);
        } else {
            holder.dividerView.setVisibility(View.VISIBLE);
            holder.dividerFullView.setVisibility(View.GONE);
        }

        return convertView;
    }

    /**
     * Compares year and month in the default time zone, so the same month number in different
     * years gives false.
     */
    private boolean isSameMonth(SimulateTransferRecord record1, SimulateTransferRecord record2) {
        Calendar calendar1 = Calendar.getInstance();
        calendar1.setTimeInMillis(record1.getTimestamp());

        Calendar calendar2 = Calendar.getInstance();
        calendar2.setTimeInMillis(record2.getTimestamp());

        return (calendar1.get(Calendar.YEAR) == calendar2.get(Calendar.YEAR)
                && calendar1.get(Calendar.MONTH) == calendar2.get(Calendar.MONTH));
    }
}
