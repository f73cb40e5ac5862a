/*
 * Drives a scrollable industry table: a header row of column titles with sort arrows and one row
 * per IndustryItem, each cell a single TextView. The column list pairs a column index with a data
 * key, and the key picks the header title and the cell's text, formatting and color. The
 * ScrollableTableAdapter overrides forward to the create and bind methods here, and getColumnWidth
 * returns sizes computed once from the screen width in the constructor. setSortState changes which
 * column shows the sort arrow, and its direction, for the next header bind.
 */
package com.sollenex.android.stockmodule.quotecenter.adapter;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.rensara.framework.AppContext;
import com.sollenex.android.commonui.theme2.DisplayUtils;
import com.sollenex.android.stockchart.util.ChartUtils;
import com.sollenex.android.stockmodule.R;
import com.sollenex.android.stockmodule.model.IndustryItem;
import com.sollenex.android.stockmodule.quotecenter.scrollabletable.ScrollableTableAdapter;
import com.sollenex.gear.util.TextFormatter;
import com.sollenex.util.PrivilegeConfig;

import java.util.List;
import java.util.Map;

public class IndustryTableAdapter extends ScrollableTableAdapter<IndustryTableAdapter.TableCellViewHolder, IndustryTableAdapter.TableCellViewHolder> {
    private List<IndustryItem> items;
    private int sortIndex;
    private int[] highlightPositions;
    private String sortKey;
    private List<Map.Entry<Integer, String>> columns;
    private Context context;
    private PrivilegeConfig colorHelper;
    /**
     * Shown in place of a missing value in the cells that check for null.
     */
    private final String emptyText = "--";
    private final int cellPadding;
    private final int[] columnWidths = new int[3];

    public IndustryTableAdapter(List<IndustryItem> items, int sortIndex, int[] highlightPositions, String sortKey, List<Map.Entry<Integer, String>> columns, Context context) {
        this.context = context;
        this.items = items;
        this.sortIndex = sortIndex;
        this.highlightPositions = highlightPositions;
        this.sortKey = sortKey;
        this.columns = columns;
        this.colorHelper = PrivilegeConfig.getInstance();
        this.cellPadding = (int) DisplayUtils.dipToPxFloat(12.0f);

        // Widths are pixels derived from the screen width, so the added 40 is pixels too. With 9
        // columns on a 1080-wide screen the first column is 1080/4+40 = 310 and each other column
        // is (1080-310)/3 = 256, so three more fit on screen and the rest scroll. Otherwise the
        // narrow width is (1080-(216+40))/3 = 274, and slots 0 and 1 both get (1080-274)/2 = 403.
        int tableWidth = DisplayUtils.getScreenWidthCompat(AppContext.INSTANCE);
        // 能显示9列
        if (this.columns.size() == 9) {
            columnWidths[0] = tableWidth / 4 + 40;
            columnWidths[1] = (tableWidth - columnWidths[0]) / 3;
        } else {
            // 总宽度减去第一列宽度
            columnWidths[2] = (tableWidth - (tableWidth / 5 + 40)) / 3;
            columnWidths[1] = (tableWidth - columnWidths[2]) / 2;
            columnWidths[0] = columnWidths[1];
        }
    }

    /**
     * In the 9-column layout only the first column is wider. Otherwise the first column and the
     * one two places after it get the wide width (403 in the 1080 example) and every other column
     * gets the narrow one (274).
     */
    @Override
    public int getColumnWidth(int row, int column) {
        if (columns.size() == 9) {
            if (column == getFirstColumn()) return columnWidths[0];
            return columnWidths[1];
        } else {
            if (column == getFirstColumn()) return columnWidths[0];
            if (column == getFirstColumn() + 2) return columnWidths[1];
            return columnWidths[2];
        }
    }

    @Override
    public TableCellViewHolder onCreateHeaderViewHolder(ViewGroup parent, int viewType) {
        return createHeaderHolder(parent, viewType);
    }

    @Override
    public TableCellViewHolder onCreateCellViewHolder(ViewGroup parent, int viewType) {
        return createItemHolder(parent, viewType);
    }

    @Override
    public void onBindHeaderViewHolder(TableCellViewHolder vh, int header) {
        bindHeader(vh, header);
    }

    @Override
    public void bindCellViewHolder(TableCellViewHolder vh, int row, int column) {
        bindItem(vh, row, column);
    }

    @Override
    public int getRowCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public int getColumnCount() {
        return columns.size();
    }

    public TableCellViewHolder createHeaderHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.hk_margin_trading_table_head_item, parent, false);
        return new TableCellViewHolder(view);
    }

    public void bindHeader(TableCellViewHolder viewHolder, int position) {
        if (viewHolder.itemView instanceof TextView) {
            TextView tv = (TextView) viewHolder.itemView;
            // The title comes from the entry at list index position, while cells match on the
            // entry's key through keyFor, so headers and cells line up when each entry's key
            // equals its index.
            tv.setText(titleFor(columns.get(position).getValue()));
            if (position == getFirstColumn()) {
                tv.setPadding(cellPadding, 0, 0, 0);
                tv.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
            } else {
                tv.setPadding(0, 0, cellPadding, 0);
                tv.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
            }
            // Before the first layout getWidth() is 0, so the width is written then, and again
            // whenever a recycled header held another column's width.
            if (viewHolder.itemView.getWidth() != getColumnWidth(getHeaderRow(), position)) {
                viewHolder.itemView.getLayoutParams().width = getColumnWidth(getHeaderRow(), position);
            }

            // The loop ends true only when position appears in highlightPositions: a match sets
            // the flag and breaks, and a mismatch resets it for the next index. A null array means
            // no column is highlighted.
            boolean isHighlightPosition = false;
            if (this.highlightPositions != null) {
                for (int index : this.highlightPositions) {
                    if (index == position) {
                        isHighlightPosition = true;
                    } else {
                        isHighlightPosition = false;
                    }
                    if (isHighlightPosition) {
                        break;
                    }
                }
            }
            // Priority order: a highlighted column shows no arrow even if it is the sort column,
            // the sort column shows the arrow for sortKey, and every other column shows the
            // neutral arrow.
            if (isHighlightPosition) {
                clearSortArrow(viewHolder.textView);
            } else if (position == this.sortIndex) {
                this.setSortArrow(this.sortKey, viewHolder.textView);
            } else {
                this.setSortArrow("", viewHolder.textView);
            }
        }
    }

    private String titleFor(String key) {
        switch (key) {
            case "name":
                return "名称";
            case "insuboutl":
                return "主力净流入";
            case "percent":
                return "涨跌幅";
            case "top_stock_name":
                return "领涨股";
            case "rise_count":
                return "涨跌家数";
            case "turnover_rate":
                return "换手率";
            case "percent5d":
                return "5日涨幅";
            case "percent5m":
                return "涨速";
            case "volume_ratio":
                return "量比";
            default:
                return "";
        }
    }

    /**
     * Any value other than "asc" or "desc", including the one passed for unsorted columns, maps to
     * the neutral arrow.
     */
    private void setSortArrow(String sortOrder, TextView tv) {
        int resId;
        switch (sortOrder) {
            case "asc":
                resId = R.drawable.arrow_up_sort_new;
                break;
            case "desc":
                resId = R.drawable.arrow_down_sort_new;
                break;
            default:
                resId = R.drawable.arrow_no_sort_new;
        }
        tv.setCompoundDrawablesWithIntrinsicBounds(0, 0, resId, 0);
    }

    private void clearSortArrow(TextView tv) {
        tv.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
    }

    public TableCellViewHolder createItemHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.quote_center_industry_table_item, parent, false);
        return new TableCellViewHolder(view);
    }

    public void bindItem(TableCellViewHolder viewHolder, int row, int column) {
        // Rows past the end are left unbound, so the holder keeps its previous text.
        if (row >= items.size()) return;

        IndustryItem item = items.get(row);
        TextView tv = viewHolder.textView;

        // Same alignment rule as the header: the first column is left-aligned with left padding
        // and all others are right-aligned with right padding, so cell text lines up under its
        // title.
        if (column == getFirstColumn()) {
            tv.setPadding(cellPadding, 0, 0, 0);
            tv.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        } else {
            tv.setPadding(0, 0, cellPadding, 0);
            tv.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        }

        CharSequence text = cellText(item, column);
        tv.setText(text);
        // bindItem 中，文本未指定颜色则设置为默认文本颜色
        if (!(text instanceof ForegroundColorSpan)) {
            // Spans inside the text override this view color for the ranges they cover, so colored
            // values keep their span color and plain text shows the level-1 theme color.
            tv.setTextColor(DisplayUtils.getThemeColor(R.attr.attr_text_level1_color, tv.getContext()));
        }
    }

    /**
     * Scans for the entry whose key equals the column; the Integer key is unboxed, so values
     * rather than references are compared. No match yields "", which cellText's default turns into
     * empty text.
     */
    private String keyFor(int position) {
        for (Map.Entry<Integer, String> e : columns) {
            if (e.getKey() == position) return e.getValue();
        }
        return "";
    }

    /**
     * Formatting is chosen by the column's key. Null handling differs: insuboutl and percent wrap
     * "--" in a span colored as for zero, while turnover_rate, percent5d, percent5m and
     * volume_ratio return plain "--".
     */
    public CharSequence cellText(IndustryItem item, int column) {
        switch (keyFor(column)) {
            case "name":
                return item.getIndName();
            case "insuboutl":
                ForegroundColorSpan fcsInsuBoutg = new ForegroundColorSpan(colorFor(item.getInsuboutl()));
                String strInsuboutg = item.getInsuboutl() == null ? emptyText : TextFormatter.formatLargeNumber(item.getInsuboutl());
                Spannable spannableInsuboutg = new SpannableString(strInsuboutg);
                // Formatted strings of 8 or more characters are drawn at 80% size.
                if (strInsuboutg.length() >= 8) {
                    spannableInsuboutg.setSpan(new RelativeSizeSpan(0.8f), 0, strInsuboutg.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                spannableInsuboutg.setSpan(fcsInsuBoutg, 0, strInsuboutg.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                return spannableInsuboutg;
            case "percent":
                ForegroundColorSpan fcsPercentNet = new ForegroundColorSpan(colorFor(item.getPercent()));
                String strPercentNet = item.getPercent() == null ? emptyText : TextFormatter.formatSignedPercentNullable(item.getPercent(), 2);
                Spannable spannablePercentNet = new SpannableString(strPercentNet);
                spannablePercentNet.setSpan(fcsPercentNet, 0, strPercentNet.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                return spannablePercentNet;
            case "top_stock_name":
                return item.getTopStockName();
            case "rise_count":
                // Shows the rise, flat and fall counts at 80% size, each colored by resolveCode
                // with 1, 0 or -1. For 12, 3 and 45 the text is "12/3/45": rise covers 0–2, flat
                // covers 3–4 and fall covers 5–7, with the +1 and +2 offsets skipping the slashes.
                String strRiseCount = item.getRiseCount() + "/" + item.getFlatCount() + "/" + item.getFallCount();
                Spannable spannableRiseCount = new SpannableString(strRiseCount);
                spannableRiseCount.setSpan(new RelativeSizeSpan(0.8f), 0, strRiseCount.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                String riseNumber = item.getRiseCount() + "";
                String flatNumber = item.getFlatCount() + "";
                String fallNumber = item.getFallCount() + "";
                ForegroundColorSpan fcsRiseCount = new ForegroundColorSpan(colorHelper.resolveCode(1));
                spannableRiseCount.setSpan(fcsRiseCount, 0, riseNumber.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                fcsRiseCount = new ForegroundColorSpan(colorHelper.resolveCode(0));
                spannableRiseCount.setSpan(fcsRiseCount, riseNumber.length() + 1, (riseNumber + flatNumber).length() + 1, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                fcsRiseCount = new ForegroundColorSpan(colorHelper.resolveCode(-1));
                spannableRiseCount.setSpan(fcsRiseCount, (riseNumber + flatNumber).length() + 2, (riseNumber + flatNumber + fallNumber).length() + 2, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                return spannableRiseCount;
            case "turnover_rate":
                if (item.getTurnoverRate() == null) return emptyText;
                // Turnover gets a percent sign but no color span.
                return ChartUtils.formatNumber(item.getTurnoverRate()) + "%";
            case "percent5d":
                if (item.getPercentFive() == null) return emptyText;
                ForegroundColorSpan fcsPercentFive = new ForegroundColorSpan(colorFor(item.getPercentFive()));
                String strPercentFive = TextFormatter.formatSignedPercentNullable(item.getPercentFive(), 2);
                Spannable spannablePercentFive = new SpannableString(strPercentFive);
                spannablePercentFive.setSpan(fcsPercentFive, 0, strPercentFive.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                return spannablePercentFive;
            case "percent5m":
                if (item.getPercent5m() == null) return emptyText;
                ForegroundColorSpan fcsPercent5m = new ForegroundColorSpan(colorFor(item.getPercent5m()));
                String strPercent5m = TextFormatter.formatSignedPercentNullable(item.getPercent5m(), 2);
                Spannable spannablePercent5m = new SpannableString(strPercent5m);
                spannablePercent5m.setSpan(fcsPercent5m, 0, strPercent5m.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                return spannablePercent5m;
            case "volume_ratio":
                Double volumeRatio = item.getVolumeRatio();
                if (volumeRatio == null) return emptyText;
                // Formatted with the default locale, e.g. 1.234 becomes "1.23", and given no color
                // span.
                return String.format("%.2f", volumeRatio);
            default:
                return "";
        }
    }

    /**
     * Null counts as zero. Zero, including -0.0, takes the level-1 theme text color from the
     * constructor's context, and any other value goes to resolveCode.
     */
    private int colorFor(Double value) {
        if (value == null) value = 0d;
        if (value == 0d) {
            return DisplayUtils.getThemeColor(R.attr.attr_text_level1_color, context);
        }
        return colorHelper.resolveCode(value);
    }


    class TableCellViewHolder extends RecyclerView.ViewHolder {
        TextView textView;

        public TableCellViewHolder(@NonNull View itemView) {
            super(itemView);
            // Both inflated layouts need a TextView as their root, otherwise this cast throws
            // ClassCastException; textView and itemView are then the same object.
            this.textView = (TextView) itemView;
        }
    }

    /**
     * Only stores the state; nothing here rebinds, so the arrows change on the next header bind.
     */
    public void setSortState(int columnIndex, String sortPatten) {
        this.sortIndex = columnIndex;
        this.sortKey = sortPatten;
    }
}
