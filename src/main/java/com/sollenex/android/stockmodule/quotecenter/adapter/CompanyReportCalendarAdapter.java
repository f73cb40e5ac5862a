/*
 * Feeds a scrollable table of upcoming company report disclosures with four columns: name and
 * symbol, days remaining, pre-disclosure date and report period. Column widths are fixed in the
 * constructor from the screen width. Cells are bound from the reports list by row and column. The
 * header row shows the current market's display name plus sort arrows driven by the stored sort
 * column and direction, which change only through updateSort and setMarket.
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
import com.sollenex.android.commonui.widget.DINTextView;
import com.sollenex.android.stockmodule.R;
import com.sollenex.android.stockmodule.model.CompanyReportDetailBean;
import com.sollenex.android.stockmodule.quotecenter.scrollabletable.ScrollableTableAdapter;
import com.sollenex.android.stockmodule.quotecenter.scrollabletable.ScrollableTableAdapter2;
import com.sollenex.gear.util.DateUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CompanyReportCalendarAdapter extends ScrollableTableAdapter {
    private List<CompanyReportDetailBean> reports;
    private final String[] headerTitles = {"名称", "剩余天数", "预披露日期", "报告期"};
    private int sortColumn;
    private String sortDirection;
    private String market;
    /**
     * Pixel width per column, indexed by column number and filled once in the constructor.
     */
    private int[] columnWidths = new int[4];
    private Map<String, String> marketNames;
    private final int padding;

    public CompanyReportCalendarAdapter(List<CompanyReportDetailBean> reports, int sortColumn, String sortDirection, String market) {
        this.reports = reports;
        this.sortColumn = sortColumn;
        this.sortDirection = sortDirection;
        this.market = market;
        initMarketNames();
        padding = (int) DisplayUtils.dipToPxFloat(16);
        columnWidths[0] = (int) DisplayUtils.dipToPxFloat(70);
        // The first column gets 70 dp, and the screen width left after padding on both sides is
        // split 7:10:9 across the other three. Example with 16 dp = 48 px and 70 dp = 210 px on a
        // 1080 px screen: remainWidth = 1080 - 210 - 96 = 774, giving 208, 297 and 267 after
        // integer division.
        int remainWidth = DisplayUtils.getScreenWidthCompat(AppContext.appContext) - columnWidths[0] - padding * 2;
        columnWidths[1] = remainWidth * 7 / 26;
        columnWidths[2] = remainWidth * 10 / 26;
        columnWidths[3] = remainWidth * 9 / 26;
        // The left padding is added after remainWidth is computed, so it widens only the first
        // column (210 becomes 258 in the example) instead of being shared out.
        columnWidths[0] += padding;
    }

    private void initMarketNames() {
        marketNames = new HashMap<>();
        marketNames.put("sh_sz", "全部");
        marketNames.put("sha", "沪市A股");
        marketNames.put("sza", "深市A股");
        marketNames.put("zxb", "中小板");
        marketNames.put("cyb", "创业板");
    }

    @Override
    public int getColumnWidth(int row, int column) {
        return columnWidths[column];
    }

    @Override
    public int getRowCount() {
        return reports.size();
    }

    @Override
    public int getColumnCount() {
        return headerTitles.length;
    }

    public CalendarItemHolder createItemHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(
                R.layout.company_report_calendar_item, parent, false);
        CalendarItemHolder item = new CalendarItemHolder(view);
        return item;
    }

    @Override
    public RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(
                R.layout.company_report_calendar_header_item, parent, false);
        ScrollableTableAdapter2.HeaderHolder item = new ScrollableTableAdapter2.HeaderHolder(view);
        return item;
    }

    @Override
    public void bindCellViewHolder(RecyclerView.ViewHolder holder, int position, int column) {
        bindItem((CalendarItemHolder) holder, position, column);
    }

    @Override
    public RecyclerView.ViewHolder onCreateCellViewHolder(ViewGroup parent, int viewType) {
        return createItemHolder(parent, viewType);
    }

    /**
     * Styling is set before the data check so a recycled holder never keeps the look of its
     * previous column. The first column shows the symbol line and aligns left, and every other
     * column hides the symbol and aligns right.
     */
    public void bindItem(CalendarItemHolder holder, int row, int column) {

        if (column == getFirstColumn()) {
            holder.symbolView.setVisibility(View.VISIBLE);
            holder.valueView.setTypeface(2);
            ((LinearLayout.LayoutParams) holder.valueView.getLayoutParams()).gravity = Gravity.CENTER_VERTICAL | Gravity.LEFT;
        } else {
            holder.symbolView.setVisibility(View.GONE);
            holder.valueView.setTypeface(1);
            ((LinearLayout.LayoutParams) holder.valueView.getLayoutParams()).gravity = Gravity.CENTER_VERTICAL | Gravity.RIGHT;
        }

        if (reports.size() < row) {
            return;
        }
        CompanyReportDetailBean bean = reports.get(row);
        // Columns are matched relative to getFirstColumn(): +1 is remaining days, +2 the
        // appointment date as yyyy-MM-dd, and +3 the report period string.
        if (column == getFirstColumn()) {
            holder.valueView.setText(bean.getName());
            holder.symbolView.setText(bean.getSymbol());
        } else if (column == getFirstColumn() + 1) {
            holder.valueView.setText(String.valueOf(bean.getRemainDay()));
        } else if (column == getFirstColumn() + 2) {
            String dateStr = DateUtil.formatDate(bean.getAppointmentDate(), "yyyy-MM-dd");
            holder.valueView.setText(dateStr);
        } else if (column == getFirstColumn() + 3) {
            holder.valueView.setText(bean.getReportAnnual());
        }

        // Only the remaining-days column takes the fixed blu_level3 color. All others reset to the
        // theme's level-one text color, so a reused view drops any color left from before.
        if (column == getFirstColumn() + 1) {
            holder.valueView.setTextColor(holder.valueView
                    .getContext()
                    .getResources()
                    .getColor(R.color.blu_level3));
        } else {
            holder.valueView.setTextColor(DisplayUtils.getThemeColor(R.attr.attr_text_level1_color, holder.valueView.getContext()));
        }
    }

    /**
     * The first header cell shows the display name for the market code with a down arrow; a code
     * missing from marketNames gives null, which TextView shows as empty text. Other cells show
     * their title right-aligned, with a direction arrow only where position equals sortColumn.
     */
    @Override
    public void onBindHeaderViewHolder(RecyclerView.ViewHolder holder, int position) {
        TextView itemView = (TextView) holder.itemView;
        if (position == getFirstColumn()) {
            itemView.setText(marketNames.get(market));
            itemView.setGravity(Gravity.CENTER_VERTICAL);
            itemView.setCompoundDrawablesWithIntrinsicBounds(0,0, R.drawable.arrow_down_new,0);
        } else {
            itemView.setText(headerTitles[position]);
            itemView.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
            if (position == sortColumn) {
                setSortArrow(sortDirection, itemView);
            } else {
                setSortArrow("", itemView);
            }
        }
        if (position == getFirstColumn()) {
            itemView.setPadding(padding, 0, 0, 0);
        }
    }

    /**
     * Maps "asc" to the up arrow, "desc" to the down arrow, and anything else, including the ""
     * passed for unsorted columns, to the neutral arrow. The direction must not be null, since
     * switching on a null String throws NullPointerException.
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

    public void updateSort(int column, String direction) {
        this.sortColumn = column;
        this.sortDirection = direction;
    }

    public void setMarket(String market) {
        this.market = market;
    }

    /**
     * Body cell holder: item_text1 is the DINTextView for the value and item_text2 is the symbol,
     * which is shown only in the first column.
     */
    class CalendarItemHolder extends RecyclerView.ViewHolder {

        DINTextView valueView;
        TextView symbolView;

        public CalendarItemHolder(View itemView) {
            super(itemView);
            valueView = (DINTextView) itemView.findViewById(R.id.item_text1);
            symbolView = (TextView) itemView.findViewById(R.id.item_text2);
        }
    }
}
