/*
 * Renders a stock's daily capital flow history as a horizontally scrollable table on top of
 * ScrollableTableAdapter: the base class asks for counts, widths and view types, then calls the
 * create and bind hooks, which forward to the header and body methods here. The constructor picks
 * one of two header sets from the quote type, and the same StockUtils.hasXlargeFlow check in
 * bindBody decides which CapitalHistoryItem value fills each column, so headers and body columns
 * must stay in the same order. Date cells and value cells use separate view types and holders, and
 * each value cell is colored by the sign of its value.
 */
package com.sollenex.android.stockmodule.stockdetail.adapter;

import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.rensara.framework.AppContext;
import com.sollenex.android.commonui.theme2.DisplayUtils;
import com.sollenex.android.stockmodule.R;
import com.sollenex.android.stockmodule.model.CapitalHistoryItem;
import com.sollenex.android.stockmodule.quotecenter.scrollabletable.ScrollableTableAdapter;
import com.sollenex.android.stockmodule.quotecenter.scrollabletable.ScrollableTableAdapter2;
import com.sollenex.android.stockmodule.view.AutoAdjustSizeTextView;
import com.sollenex.temp.stock.StockQuote;
import com.sollenex.util.PrivilegeConfig;
import com.sollenex.util.StockUtils;
import com.sollenex.gear.util.TextFormatter;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * 股票详情，资金流向表格tab adapter
 */
public class CapitalFlowTableAdapter extends ScrollableTableAdapter {
    //列宽：[0]为日期列，[1]为其余各列
    private final int[] columnWidths = new int[2];
    /**
     * One table row per item, in list order; a null list yields zero rows.
     */
    private List<CapitalHistoryItem> items;
    /**
     * Formats each row's timestamp, read by Date as epoch milliseconds, into year, month and day
     * digits with no separators, in the device's default time zone.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");
    /**
     * Column titles; the array length is the column count, 8 when the quote type has an
     * extra-large order column and 7 otherwise.
     */
    private String[] headers;
    private StockQuote quote;
    /**
     * View type for the first (date) column, while bodyViewType covers every other body column;
     * getCellViewType and createBodyHolder must agree on these, because each type builds a holder
     * with only one of its two text fields set.
     */
    private final int normalViewType = 1;
    private final int bodyViewType = 2;
    /**
     * Supplies the rise, fall and unchanged colors used for every value cell.
     */
    private PrivilegeConfig colorScheme;
    /**
     * Pixel paddings shared by header and body cells so titles line up with values: leftPadding on
     * the date column, rightPadding on the right-aligned value columns.
     */
    private final int leftPadding;
    private final int rightPadding;

    @Override
    public void onBindHeaderViewHolder(RecyclerView.ViewHolder holder, int row) {
        // The second argument is used as an index into headers, so the base class must pass a
        // column position here.
        bindHeader((ScrollableTableAdapter2.HeaderHolder) holder, row);
    }

    @Override
    public void bindCellViewHolder(RecyclerView.ViewHolder holder, int row, int col) {
        bindBody((CapitalFlowTableAdapter.ColumnViewHolder) holder, row, col);
    }

    @Override
    public RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup parent, int viewType) {
        return createHeaderHolder(parent, viewType);
    }

    @Override
    public RecyclerView.ViewHolder onCreateCellViewHolder(ViewGroup parent, int viewType) {
        return createBodyHolder(parent, viewType);
    }

    public CapitalFlowTableAdapter(StockQuote quote, List<CapitalHistoryItem> items) {
        this.items = items;
        this.quote = quote;
        // quote.type is read here without a null check, so quote must not be null.
        if (StockUtils.hasXlargeFlow(quote.type)) {
            //包括特大单
            this.headers = new String[]{"日期", "收盘价", "涨跌幅", "主力资金净流入", "特大单净流入", "大单净流入", "中单净流入", "小单净流入"};
        } else {
            //不包括特大单
            this.headers = new String[]{"日期", "收盘价", "涨跌幅", "总资金净流入", "大单净流入", "中单净流入", "小单净流入"};
        }
        colorScheme = PrivilegeConfig.getInstance();
        leftPadding = (int) DisplayUtils.dipToPxFloat(16);
        rightPadding = (int) DisplayUtils.dipToPxFloat(10);
        int screenWidth = DisplayUtils.getScreenWidthCompat(AppContext.context);
        // The date column is 80 dp plus its left padding, and the rest of the screen is split by
        // three so three value columns fit beside it and the others are reached by scrolling; a
        // 288 px date column on a 1080 px screen gives each value column (1080 - 288) / 3 = 264
        // px. Widths are computed once, from the screen width at construction.
        this.columnWidths[0] = (int) DisplayUtils.dipToPxFloat(80) + leftPadding;
        this.columnWidths[1] = (screenWidth - this.columnWidths[0]) / 3;
    }

    public ScrollableTableAdapter2.HeaderHolder createHeaderHolder(ViewGroup parent, int col) {
        // Every header cell uses the same layout; the column argument is unused and bindHeader
        // does all per-column styling.
        View currentItem = LayoutInflater.from(parent.getContext()).inflate(R.layout.stock_capital_flow_list_table_head_item, parent, false);
        ScrollableTableAdapter2.HeaderHolder holder = new ScrollableTableAdapter2.HeaderHolder(currentItem);
        return holder;
    }

    public void bindHeader(ScrollableTableAdapter2.HeaderHolder holder, int col) {
        // Styling applies only when the inflated header root is a TextView; otherwise the holder
        // is left untouched.
        if (holder.itemView instanceof TextView) {
            TextView textView = (TextView) holder.itemView;
            textView.setText(headers[col]);
            // The date title is left-aligned with the same left padding as date cells, the others
            // right-aligned with the value cells' right padding, so each title sits over its
            // values.
            if (col == getFirstColumn()) {
                textView.setPadding(leftPadding, 0, 0, 0);
                textView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
            } else {
                textView.setPadding(0, 0, rightPadding, 0);
                textView.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
            }
        }
    }


    public CapitalFlowTableAdapter.ColumnViewHolder createBodyHolder(ViewGroup parent, int viewType) {
        //用来绘制主体部分
        //创建主体部分的item
        if (viewType == normalViewType) {
            // currentItem is typed View, so the View constructor of ColumnViewHolder runs and only
            // dateView is set.
            View currentItem = LayoutInflater.from(parent.getContext()).inflate(R.layout.stock_capital_flow_list_table_normal, parent, false);
            currentItem.setPadding(leftPadding, 0, 0, 0);
            CapitalFlowTableAdapter.ColumnViewHolder holder = new CapitalFlowTableAdapter.ColumnViewHolder(currentItem);
            return holder;
        } else {
            // The layout root must be an AutoAdjustSizeTextView or this cast fails; passing it
            // with that static type picks the constructor that sets only valueView.
            AutoAdjustSizeTextView currentItem = (AutoAdjustSizeTextView) LayoutInflater.from(parent.getContext()).inflate(R.layout.hs_big_deal_item_normal, parent, false);
            currentItem.setPadding(0, 0, rightPadding, 0);
            CapitalFlowTableAdapter.ColumnViewHolder holder = new CapitalFlowTableAdapter.ColumnViewHolder(currentItem);
            return holder;
        }
    }

    public void bindBody(CapitalFlowTableAdapter.ColumnViewHolder holder, int row, int col) {
        // Rows past the end of items are skipped, leaving whatever text a recycled holder already
        // shows.
        if (row >= items.size()) {
            return;
        }
        CapitalHistoryItem item = items.get(row);

        String date = dateFormat.format(new Date(item.getTimestamp()));
        double current = item.getClose();
        double percent = item.getPercent();
        double amount = item.getAmount();
        double outer = item.getLarge();
        double inner = item.getXlarge();
        double mid = item.getMedium();
        double small = item.getSmall();

        // Columns are matched by offset from getFirstColumn(): date, close, percent change and
        // total or main net inflow come first in both layouts. Each value cell takes the rise
        // color when positive, the fall color when negative and the unchanged color at zero.
        if (col == getFirstColumn()) {
            holder.dateView.setText(date);
        } else if (col == getFirstColumn() + 1) {
            //收盘价  精度显示
            if (current != 0.0) {
                holder.valueView.setText(StockUtils.formatPrice(quote.tickSize, current));
                // The close price is colored by the sign of the day's percent change, not by the
                // price itself; a close of 12.30 with percent -1.5 is drawn in the fall color.
                if (percent != 0.0) {
                    holder.valueView.setTextColor(percent > 0 ? colorScheme.getGreaterCode() : colorScheme.getLessCode());
                } else {
                    holder.valueView.setTextColor(colorScheme.getEqualCode());
                }
            } else {
                // A zero close is shown as a fixed 0.00 instead of going through tick-size
                // formatting.
                holder.valueView.setText("0.00");
                holder.valueView.setTextColor(colorScheme.getEqualCode());
            }
        } else if (col == getFirstColumn() + 2) {
            //涨跌幅
            holder.valueView.setText(TextFormatter.formatSignedPercent(percent, 2));
            if (percent != 0.0) {
                holder.valueView.setTextColor(percent > 0 ? colorScheme.getGreaterCode() : colorScheme.getLessCode());
            } else {
                holder.valueView.setTextColor(colorScheme.getEqualCode());
            }
        } else if (col == getFirstColumn() + 3) {
            //总资金或主力资金
            holder.valueView.setText(TextFormatter.formatLargeNumber(amount));
            if (amount != 0.0) {
                holder.valueView.setTextColor(amount > 0 ? colorScheme.getGreaterCode() : colorScheme.getLessCode());
            } else {
                holder.valueView.setTextColor(colorScheme.getEqualCode());
            }
        }

        // Must mirror the header choice in the constructor: with the extra-large column, offsets 4
        // to 7 show getXlarge, getLarge, getMedium and getSmall; without it, offsets 4 to 6 show
        // getLarge, getMedium and getSmall.
        if (StockUtils.hasXlargeFlow(quote.type)) {
            if (col == getFirstColumn() + 4) {
                //特大单
                holder.valueView.setText(TextFormatter.formatLargeNumber(inner));
                if (inner != 0.0) {
                    holder.valueView.setTextColor(inner > 0 ? colorScheme.getGreaterCode() : colorScheme.getLessCode());
                } else {
                    holder.valueView.setTextColor(colorScheme.getEqualCode());
                }
            } else if (col == getFirstColumn() + 5) {
                //大单
                holder.valueView.setText(TextFormatter.formatLargeNumber(outer));
                if (outer != 0.0) {
                    holder.valueView.setTextColor(outer > 0 ? colorScheme.getGreaterCode() : colorScheme.getLessCode());
                } else {
                    holder.valueView.setTextColor(colorScheme.getEqualCode());
                }
            } else if (col == getFirstColumn() + 6) {
                //中单
                holder.valueView.setText(TextFormatter.formatLargeNumber(mid));
                if (mid != 0.0) {
                    holder.valueView.setTextColor(mid > 0 ? colorScheme.getGreaterCode() : colorScheme.getLessCode());
                } else {
                    holder.valueView.setTextColor(colorScheme.getEqualCode());
                }
            } else if (col == getFirstColumn() + 7) {
                //小单
                holder.valueView.setText(TextFormatter.formatLargeNumber(small));
                if (small != 0.0) {
                    holder.valueView.setTextColor(small > 0 ? colorScheme.getGreaterCode() : colorScheme.getLessCode());
                } else {
                    holder.valueView.setTextColor(colorScheme.getEqualCode());
                }
            }
        } else {
            if (col == getFirstColumn() + 4) {
                //大单
                holder.valueView.setText(TextFormatter.formatLargeNumber(outer));
                if (outer != 0.0) {
                    holder.valueView.setTextColor(outer > 0 ? colorScheme.getGreaterCode() : colorScheme.getLessCode());
                } else {
                    holder.valueView.setTextColor(colorScheme.getEqualCode());
                }
            } else if (col == getFirstColumn() + 5) {
                //中单
                holder.valueView.setText(TextFormatter.formatLargeNumber(mid));
                if (mid != 0.0) {
                    holder.valueView.setTextColor(mid > 0 ? colorScheme.getGreaterCode() : colorScheme.getLessCode());
                } else {
                    holder.valueView.setTextColor(colorScheme.getEqualCode());
                }
            } else if (col == getFirstColumn() + 6) {
                //小单
                holder.valueView.setText(TextFormatter.formatLargeNumber(small));
                if (small != 0.0) {
                    holder.valueView.setTextColor(small > 0 ? colorScheme.getGreaterCode() : colorScheme.getLessCode());
                } else {
                    holder.valueView.setTextColor(colorScheme.getEqualCode());
                }
            }
        }


    }

    @Override
    public int getColumnWidth(int row, int col) {
        if (col == getFirstColumn()) {
            return columnWidths[0];
        } else {
            // 包含特大单时，第3列表头多一个字，宽度加上两倍右边距
            if (col == 3 && this.quote != null && StockUtils.hasXlargeFlow(quote.type)) {
                return columnWidths[1] + rightPadding * 2;
            }
            return columnWidths[1];
        }
    }


    @Override
    public int getRowCount() {
        if (items == null) {
            return 0;
        }
        return items.size();
    }

    @Override
    public int getColumnCount() {
        return headers.length;
    }

    @Override
    public int getCellViewType(int row, int col) {
        // The header row keeps the base class's view type; body cells get normalViewType for the
        // date column and bodyViewType otherwise, which decides the holder and so whether dateView
        // or valueView is non-null in bindBody.
        if (row == getHeaderRow()) {
            //处理头部的header类型
            return super.getCellViewType(row, col);
        }
        if (col == getFirstColumn()) {
            return normalViewType;
        }
        return bodyViewType;
    }

    /**
     * Holds one cell; exactly one of dateView or valueView is set, depending on which constructor
     * ran.
     */
    class ColumnViewHolder extends RecyclerView.ViewHolder {
        AutoAdjustSizeTextView dateView;
        AutoAdjustSizeTextView valueView;

        public ColumnViewHolder(@NonNull View itemView) {
            super(itemView);
            // Looks up the date text inside the inflated row layout; valueView stays null on this
            // holder.
            dateView = (AutoAdjustSizeTextView) itemView.findViewById(R.id.stock_capital_flow_list_table_date);
        }

        public ColumnViewHolder(AutoAdjustSizeTextView itemView) {
            super(itemView);
            // The cell view itself is the value text; dateView stays null.
            valueView = (AutoAdjustSizeTextView) itemView;
        }
    }

}
