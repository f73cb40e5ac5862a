/*
 * Binds a flat list of transfer records to rows that also act as monthly sections. A row shows a
 * month header when its month differs from the previous row's, and it shows a full-width divider
 * when the next row's month differs or it is the last row. Months are compared by the first six
 * characters of each record's ctime, so one month forms a single section only when its records are
 * adjacent. The showEntrustStatus flag switches the status text between fixed labels for status
 * codes and the record's entrust name, and it also decides whether a failure row can appear.
 */
package com.sollenex.android.trade.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sollenex.android.R;
import com.sollenex.gear.common.BaseGroupAdapter;
import com.sollenex.android.commonui.util.ResourceUtil;
import com.sollenex.android.trade.model.TransferRecord;
import com.sollenex.android.trade.TradeUtils;
import com.sollenex.gear.util.DateUtil;

public class TransferRecordAdapter extends BaseGroupAdapter<TransferRecord> {
    /**
     * Used for inflation and for theme color lookup in getView.
     */
    private Context context;
    /**
     * Set at construction; decides how entrustName and failedReason are filled.
     */
    private boolean showEntrustStatus;

    public TransferRecordAdapter(Context context, boolean showEntrustStatus) {
        super(context);
        this.context = context;
        this.showEntrustStatus = showEntrustStatus;
    }

    /**
     * Compares the first six characters of the two ctime strings. A null string, or one shorter
     * than six characters, counts as the same month, so such records never start a new section or
     * force a full divider.
     */
    private boolean isSameMonth(TransferRecord date1, TransferRecord date2) {
        String dateString1 = date1.getCtime();
        String dateString2 = date2.getCtime();
        if (dateString1 == null || dateString1.length() < 6 || dateString2 == null || dateString2.length() < 6) {
            return true;
        }
        return dateString1.substring(0, 6).equals(dateString2.substring(0, 6));
    }

    /**
     * Reuses the holder from a recycled view's tag. Every visibility touched below is set in both
     * branches, so recycled rows don't keep stale state.
     */
    public View getView(int position, View convertView, ViewGroup parent) {
        View view;
        TransferRecordHolder holder;
        if (convertView == null) {
            view = LayoutInflater.from(this.context).inflate(R.layout.trade_transfer_record_list_item, parent, false);
            holder = new TransferRecordHolder(view);
            view.setTag(holder);
        } else {
            view = convertView;
            holder = (TransferRecordHolder) view.getTag();
        }
        TransferRecord item = (TransferRecord) getItem(position);
        String carryFlag = "";
        int color = 0;
        holder.transName.setText(item.getTransName());
        // Inbound transfers get a plus sign and yellow, and outbound transfers get a minus sign
        // and blue. Any other direction gets no sign and the theme's first-level text color. For
        // example, an inbound 100 shows "+100.00".
        if ("TRANSFER_IN".equals(item.getTransDirection())) {
            carryFlag = "+";
            color = ResourceUtil.getColor(R.color.primary_yellow);
        } else if ("TRANSFER_OUT".equals(item.getTransDirection())) {
            carryFlag = "-";
            color = ResourceUtil.getColor(R.color.primary_blue);
        } else {
            holder.transName.setText(item.getTransName());
            color = ResourceUtil.getAttrColor(R.attr.attr_text_level1_color, this.context.getTheme());
        }
        holder.occurBalance.setText(carryFlag + String.format("%.2f", new Object[]{Double.valueOf(item.getOccurBalance())}));
        holder.occurBalance.setTextColor(color);
        // With the flag on, status codes "0", "1" and "99" map to fixed labels and any other code
        // shows empty text; with the flag off, the entrust name is shown as is.
        if (this.showEntrustStatus) {
            String entrustStatus = "";
            if ("0".equals(item.getEntrustStatus())) {
                entrustStatus = "成功";
            } else if ("1".equals(item.getEntrustStatus())) {
                entrustStatus = "失败";
            } else if ("99".equals(item.getEntrustStatus())) {
                entrustStatus = "处理中";
            }
            holder.entrustName.setText(entrustStatus);
        } else {
            holder.entrustName.setText(item.getEntrustName());
        }
        // The failure row appears only for status "1" in status mode, and it carries the entrust
        // name, which status mode doesn't otherwise show.
        if (this.showEntrustStatus && "1".equals(item.getEntrustStatus())) {
            holder.failedReason.setVisibility(View.VISIBLE);
            holder.failedReason.setText(item.getEntrustName());
        } else {
            holder.failedReason.setVisibility(View.GONE);
        }
        holder.actionTag.setBackgroundResource(TradeUtils.getActionTagBackground(item.getTransDirection()));
        holder.dateDay.setText(DateUtil.formatDay(item.getCtime()));
        holder.dateTime.setText(DateUtil.formatTime(item.getCtime()));
        // The header shows at position 0 or when the previous record falls in another month. For
        // months A, A, B, headers show on rows 0 and 2 only.
        if (position != 0 && isSameMonth((TransferRecord) getItem(position - 1), item)) {
            holder.sectionTitleView.setVisibility(View.GONE);
        } else {
            holder.sectionTitleView.setVisibility(View.VISIBLE);
            holder.sectionTitle.setText(DateUtil.formatMonth(item.getCtime()));
        }
        // The short divider separates rows within a month, and the full divider closes a month or
        // the list. With months A, A, B, rows 1 and 2 get the full divider and row 0 the short
        // one. The last-position check comes first, so getItem is never asked for an item past the
        // end.
        if (position == getCount() - 1 || !isSameMonth(item, (TransferRecord) getItem(position + 1))) {
            holder.divider.setVisibility(View.GONE);
            holder.dividerFull.setVisibility(View.VISIBLE);
        } else {
            holder.divider.setVisibility(View.VISIBLE);
            holder.dividerFull.setVisibility(View.GONE);
        }
        return view;
    }

    /**
     * Caches one row's views; entrustName is set to monospace once here rather than on every bind.
     */
    static class TransferRecordHolder {
        TextView actionTag;
        View divider;
        View dividerFull;
        TextView dateDay;
        TextView dateTime;
        TextView failedReason;
        TextView entrustName;
        TextView occurBalance;
        View sectionTitleView;
        TextView sectionTitle;
        TextView transName;

        public TransferRecordHolder(View view) {
            this.transName = (TextView) view.findViewById(R.id.trans_name);
            this.entrustName = (TextView) view.findViewById(R.id.entrust_name);
            this.occurBalance = (TextView) view.findViewById(R.id.occur_balance);
            this.dateDay = (TextView) view.findViewById(R.id.date_day);
            this.dateTime = (TextView) view.findViewById(R.id.date_time);
            this.failedReason = (TextView) view.findViewById(R.id.failed_reason);
            this.actionTag = (TextView) view.findViewById(R.id.action_tag);
            this.divider = view.findViewById(R.id.divider);
            this.dividerFull = view.findViewById(R.id.divider_full);
            this.sectionTitleView = view.findViewById(R.id.section_title_view);
            this.sectionTitle = (TextView) view.findViewById(R.id.section_title);
            this.entrustName.setTypeface(Typeface.MONOSPACE);
        }
    }
}
