/*
 * Feeds a scrollable table of company earnings forecasts with five columns: name and symbol,
 * announcement date, forecast type, forecast net profit and net profit change. The constructor
 * fixes pixel widths from the screen width. Header and cell binding then set text, alignment,
 * padding and sort arrows, and reset a cell's layout width when it differs from its column width.
 * Sort state changes only through updateSort and takes effect at the next header bind.
 */
package com.sollenex.android.stockmodule.quotecenter.adapter;

import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.rensara.framework.AppContext;
import com.sollenex.android.commonui.theme2.DisplayUtils;
import com.sollenex.android.stockmodule.R;
import com.sollenex.android.stockmodule.model.CompanyReportDetailBean;
import com.sollenex.android.stockmodule.quotecenter.scrollabletable.ScrollableTableAdapter;
import com.sollenex.android.stockmodule.quotecenter.scrollabletable.ScrollableTableAdapter2;
import com.sollenex.gear.util.DateUtil;
import com.sollenex.util.StockUtils;

import java.util.List;

public class CompanyReportTableAdapter extends ScrollableTableAdapter {
    private List<CompanyReportDetailBean> reports;
    private final String[] headerTitles = {"名称", "公告日期", "预告类型", "预告净利润", "净利润变动幅度"};
    private final int padding;
    private final int[] columnWidths = new int[5];
    private int sortColumn;
    private String sortDirection;
    /**
     * Shown when either bound of a profit range is missing.
     */
    private final String placeholder = "--";

    public CompanyReportTableAdapter(List<CompanyReportDetailBean> reports, int sortColumn, String sortDirection) {
        this.reports = reports;
        this.sortColumn = sortColumn;
        this.sortDirection = sortDirection;
        padding = (int) DisplayUtils.dipToPxFloat(16);
        columnWidths[0] = (int) DisplayUtils.dipToPxFloat(70);
        // Only one padding is subtracted here, and it is later added to both the first and last
        // columns. The weights 93, 77, 120 and 140 sum to 430 over a base of 305, so the four
        // columns come to about 1.41 times remainWidth and the row is wider than the screen.
        // Example with 16 dp = 48 px and 70 dp = 210 px on 1080 px: remainWidth = 822, and the
        // columns are 250, 207, 323 and 377 + 48 = 425. The first column becomes 258, for 1463 px
        // in total.
        int remainWidth = DisplayUtils.getScreenWidthCompat(AppContext.appContext) - columnWidths[0] - padding;
        columnWidths[1] = remainWidth * 93 / 305;
        columnWidths[2] = remainWidth * 77 / 305;
        columnWidths[3] = remainWidth * 120 / 305;
        columnWidths[4] = remainWidth * 140 / 305;
        columnWidths[0] += padding;
        columnWidths[4] += padding;
    }

    @Override
    public int getColumnWidth(int row, int column) {
        return columnWidths[column];
    }

    public void updateSort(int column, String direction) {
        this.sortColumn = column;
        this.sortDirection = direction;
    }

    @Override
    public RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(
                R.layout.company_report_calendar_header_item, parent, false);
        ScrollableTableAdapter2.HeaderHolder item = new ScrollableTableAdapter2.HeaderHolder(view);
        return item;
    }

    @Override
    public RecyclerView.ViewHolder onCreateCellViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(
                R.layout.company_report_table_item, parent, false);
        ReportItemHolder item = new ReportItemHolder(view);
        return item;
    }

    /**
     * The first column shows its title left-aligned with its compound drawable cleared, since a
     * recycled view may still hold an arrow. The other columns align right and show a direction
     * arrow only when their position equals sortColumn.
     */
    @Override
    public void onBindHeaderViewHolder(RecyclerView.ViewHolder holder, int position) {
        TextView itemView = (TextView) holder.itemView;
        if (position == getFirstColumn()) {
            itemView.setText(headerTitles[position]);
            itemView.setGravity(Gravity.CENTER_VERTICAL);
            itemView.setCompoundDrawablesWithIntrinsicBounds(0,0, 0, 0);
        } else {
            itemView.setText(headerTitles[position]);
            itemView.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
            if (position == sortColumn) {
                setSortArrow(sortDirection, itemView);
            } else {
                setSortArrow("", itemView);
            }
        }
        // Padding mirrors the widths: left padding on the first column, right padding on the last,
        // and zero in between so reused views lose stale padding.
        if (position == getFirstColumn()) {
            itemView.setPadding(padding, 0, 0, 0);
        } else if (position == getColumnCount() - 1) {
            itemView.setPadding(0, 0, padding, 0);
        } else {
            itemView.setPadding(0, 0, 0, 0);
        }
        // getColumnWidth ignores the row, so asking with the header row gives the same width as
        // any body row in that column.
        if (holder.itemView.getWidth() != getColumnWidth(getHeaderRow(), position)) {
            holder.itemView.getLayoutParams().width = getColumnWidth(getHeaderRow(), position);
        }
    }

    /**
     * "asc" gives the up arrow, "desc" the down arrow, and anything else, including "", the
     * neutral arrow. A null direction throws NullPointerException from the String switch.
     */
    private void setSortArrow(String sortDirection, TextView itemView) {
        int res = 0;
        switch (sortDirection) {
            case "asc":
                res = R.drawable.arrow_up_sort_new;
                break;
            case "desc":
                res = R.drawable.arrow_down_sort_new;
                break;
            default:
                res = R.drawable.arrow_no_sort_new;
                break;
        }
        itemView.setCompoundDrawablesWithIntrinsicBounds(0, 0,
        res, 0);
    }

    /**
     * Rows past the end of reports and null entries leave the holder as it was. The first column
     * fills name and symbol and shows headerLayout in place of valueView, and every other column
     * does the reverse, so one holder type serves both layouts.
     */
    @Override
    public void bindCellViewHolder(RecyclerView.ViewHolder holder, int position, int column) {
        if (reports.size() <= position) {
            return;
        }
        CompanyReportDetailBean bean = reports.get(position);
        if (bean == null) {
            return;
        } else if (column == getFirstColumn()) {
            if (holder instanceof ReportItemHolder) {
                ReportItemHolder itemHolder = (ReportItemHolder) holder;
                itemHolder.nameView.setText(bean.getName());
                itemHolder.symbolView.setText(bean.getSymbol());
                itemHolder.valueView.setVisibility(View.GONE);
                itemHolder.headerLayout.setVisibility(View.VISIBLE);
            }
        } else {
            ReportItemHolder itemHolder = (ReportItemHolder) holder;
            TextView itemText = ((ReportItemHolder) holder).valueView;
            itemHolder.valueView.setVisibility(View.VISIBLE);
            itemHolder.headerLayout.setVisibility(View.GONE);
            if (column == getFirstColumn() + 1) {
                String dateStr = DateUtil.formatDate(bean.getReportDate(), "yyyy-MM-dd");
                itemText.setText(dateStr);
            } else if (column == getFirstColumn() + 2) {
                itemText.setText(bean.getReportType());
            } else if (column == getFirstColumn() + 3) {
                // A range needs both bounds. Equal bounds print one number; they are compared
                // through doubleValue() so equal amounts held in separate objects still match.
                // Otherwise the two formatted numbers are joined by ~.
                if (bean.getProfitFloor() == null || bean.getProfitCeil() == null) {
                    itemText.setText(placeholder);
                } else {
                    if (bean.getProfitFloor().doubleValue() == bean.getProfitCeil().doubleValue()) {
                        itemText.setText(StockUtils.formatNumber(bean.getProfitFloor(), 2));
                    } else {
                        itemText.setText(String.format("%s~%s",
                                StockUtils.formatNumber(bean.getProfitFloor(), 2),
                                StockUtils.formatNumber(bean.getProfitCeil(), 2)
                        ));
                    }
                }
            } else if (column == getFirstColumn() + 4) {
                if (bean.getProfitPercentFloor() == null || bean.getProfitPercentCeil() == null) {
                    itemText.setText(placeholder);
                } else {
                    if (bean.getProfitPercentFloor().doubleValue() == bean.getProfitPercentCeil().doubleValue()) {
                        itemText.setText(StockUtils.formatNumber(bean.getProfitPercentFloor(), 2) +"%");
                    } else {
                        // In the format, %% is a literal %, so floor -20 and ceil 10 print as the
                        // two formatted numbers, each followed by % and joined by ~.
                        itemText.setText(String.format("%s%%~%s%%",
                                StockUtils.formatNumber(bean.getProfitPercentFloor(), 2),
                                StockUtils.formatNumber(bean.getProfitPercentCeil(), 2)
                        ));
                    }
                }
            }
            // The right padding on the last column matches the padding added to columnWidths[4].
            if (column == getFirstColumn() + 4) {
                itemText.setPadding(0, 0, padding, 0);
            } else {
                itemText.setPadding(0, 0, 0, 0);
            }
        }
        if (holder.itemView.getWidth() != getColumnWidth(getHeaderRow(), column)) {
            holder.itemView.getLayoutParams().width = getColumnWidth(getHeaderRow(), column);
        }
    }

    @Override
    public int getRowCount() {
        // A null list counts as zero rows.
        if (reports == null) {
            return 0;
        }
        return reports.size();
    }

    @Override
    public int getColumnCount() {
        return headerTitles.length;
    }


    /**
     * Body cell holder: nameView and symbolView serve the first column, valueView serves the rest,
     * and headerLayout is shown or hidden opposite valueView.
     */
    class ReportItemHolder extends RecyclerView.ViewHolder {

        TextView nameView;
        TextView symbolView;
        TextView valueView;
        LinearLayout headerLayout;

        public ReportItemHolder(View itemView) {
            super(itemView);
            nameView = (TextView) itemView.findViewById(R.id.item_text1);
            symbolView = (TextView) itemView.findViewById(R.id.item_text2);
            valueView = (TextView) itemView.findViewById(R.id.item_text);
            headerLayout = (LinearLayout) itemView.findViewById(R.id.header_item_layout);
        }
    }
}
