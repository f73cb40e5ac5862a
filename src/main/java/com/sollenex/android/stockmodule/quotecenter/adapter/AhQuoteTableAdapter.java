/*
 * Supplies a ScrollableTableAdapter with a quote table: one row per AHStockQuote and one column
 * per header. The first column is a fixed-width name column, and the value columns after it are
 * sized so three fit beside it. Header cells show each column's title and a sort arrow driven by
 * sortedColumn and sortKey; toggleSort updates these and returns the new key to the caller. Cell
 * binding first picks a layout for the column through CellViewHolder.applyColumnLayout and then
 * fills it from the quote. Column 0 shows the Hong Kong or the mainland name and symbol depending
 * on isHk; other columns are filled according to the field key at the same index in fieldKeys.
 */
package com.sollenex.android.stockmodule.quotecenter.adapter;

import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.sollenex.android.commonui.theme2.DisplayUtils;
import com.sollenex.android.commonui.theme2.DrawableUtil;
import com.sollenex.android.commonui.util.ResourceUtil;
import com.sollenex.android.stockmodule.R;
import com.sollenex.android.stockmodule.model.AHStockQuote;
import com.sollenex.android.stockmodule.quotecenter.scrollabletable.ScrollableTableAdapter;
import com.sollenex.android.stockmodule.util.NumberFormatUtils;
import com.sollenex.android.stockmodule.view.AutoAdjustSizeTextView;
import com.sollenex.util.PrivilegeConfig;
import com.rensara.framework.AppContext;

import java.util.ArrayList;
import java.util.List;

/**
 * AH 股报价表格适配器。
 */
public class AhQuoteTableAdapter extends ScrollableTableAdapter {
    /**
     * setSortArrow maps this key to the up arrow, and toggleSort alternates between it and
     * defaultSortOrder when the same column is tapped again.
     */
    private final String defaultSortKey = "";
    private final String defaultSortOrder = "desc";
    /**
     * headers sets the column count and quotes sets the row count; fieldKeys is indexed by column
     * number, so its order must match headers.
     */
    private List<String> headers;
    private List<AHStockQuote> quotes;
    private List<String> fieldKeys;
    private PrivilegeConfig colorHelper;
    private int firstColumnWidth;
    private int columnWidth;
    private int cellPadding;

    /**
     * Chooses which market's name, symbol and tag column 0 shows.
     */
    private boolean isHk;

    private String sortKey = "";
    private int sortedColumn;
    /**
     * Columns listed here get no arrow in the header, and toggleSort leaves the state unchanged
     * for them.
     */
    private int[] sortableColumns;

    public AhQuoteTableAdapter(
            List<AHStockQuote> quotes,
            ArrayList<String> headers,
            List<String> fieldKeys,
            int[] sortableColumns,
            int sortedColumn,
            String sortKey,
            boolean isHk) {
        super();
        this.quotes = quotes;
        this.headers = headers;
        this.fieldKeys = fieldKeys;

        colorHelper = PrivilegeConfig.getInstance();

        this.sortableColumns = sortableColumns;
        this.sortedColumn = sortedColumn;
        this.sortKey = sortKey;
        this.isHk = isHk;

        // Null lists are replaced so getRowCount and getColumnCount return 0 instead of failing;
        // fieldKeys and sortableColumns may stay null and are checked where they are used.
        if (this.headers == null) {
            this.headers = new ArrayList<String>();
        }

        if (this.quotes == null) {
            this.quotes = new ArrayList<AHStockQuote>();
        }

        // The smaller screen side is used, so the column widths are the same in either
        // orientation.
        int min = Math.min(
                DisplayUtils.getScreenWidthCompat(AppContext.application),
                DisplayUtils.getScreenHeightCompat(AppContext.application));

        firstColumnWidth = (int) DisplayUtils.getAppDimenPixelSize(
                R.dimen.quote_center_top_list_item_name_width);

        // The space left after the name column is split three ways: with min 1080 and
        // firstColumnWidth 360, each value column is (1080 - 360) / 3 = 240 px.
        columnWidth = (min - firstColumnWidth) / 3;

        // This padding goes on the outer edge only: the left side in column 0 and the right side
        // in every other column.
        cellPadding = (int) DisplayUtils.dipToPxFloat(16.0F);
    }

    @Override
    public int getColumnWidth(int row, int col) {
        if (col == 0) {
            return firstColumnWidth;
        }
        return columnWidth;
    }

    @Override
    public RecyclerView.ViewHolder onCreateCellViewHolder(ViewGroup parent, int viewType) {
        return createCellViewHolder(parent, viewType);
    }

    @Override
    public RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup parent, int viewType) {
        return createHeaderViewHolder(parent, viewType);
    }

    @Override
    public void onBindHeaderViewHolder(RecyclerView.ViewHolder holder, int pos) {
        bindHeaderViewHolder((HeaderViewHolder) holder, pos);
    }

    @Override
    public void bindCellViewHolder(RecyclerView.ViewHolder holder, int row, int col) {
        bindCell((CellViewHolder) holder, row, col);
    }

    @Override
    public int getRowCount() {
        return quotes.size();
    }

    @Override
    public int getColumnCount() {
        return headers.size();
    }

    /**
     * viewType is ignored because every cell uses one layout; attachToRoot is false because
     * RecyclerView attaches the view itself.
     */
    public CellViewHolder createCellViewHolder(ViewGroup parent, int position) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.all_top_list_table_item, parent, false);
        return (CellViewHolder) new CellViewHolder(view);
    }

    public HeaderViewHolder createHeaderViewHolder(ViewGroup parent, int position) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.all_top_list_table_header, parent, false);
        return new HeaderViewHolder(view);
    }

    public void bindHeaderViewHolder(HeaderViewHolder holder, final int position) {
        if (headers.size() < position) return;

        holder.text.setText(headers.get(position));

        // The first column's title is left-aligned to line up with the names below it; the other
        // titles are right-aligned over their numbers.
        if (position == getFirstColumn()) {
            holder.text.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
            holder.text.setPadding(cellPadding, 0, 0, 0);
        } else {
            holder.text.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
            holder.text.setPadding(0, 0, cellPadding, 0);
        }

        // flag ends true only when position appears in sortableColumns, because the loop breaks at
        // the first match.
        boolean flag = false;
        if (sortableColumns != null) {
            for (int sortableColumn : sortableColumns) {
                if (sortableColumn == position) {
                    flag = true;
                } else {
                    flag = false;
                }
                if (flag) {
                    break;
                }
            }
        }
        // For a column not in sortableColumns, the sorted column shows the arrow for the current
        // sortKey, and every other column shows the arrow for defaultSortKey.
        if (flag) {
            clearSortArrow(holder.text);
        } else {
            if (position == sortedColumn) {
                setSortArrow(sortKey, holder.text);
            } else {
                setSortArrow(defaultSortKey, holder.text);
            }
        }
    }

    public void bindCell(CellViewHolder holder, final int row, final int col) {
        // Rows past the end of quotes are left unbound.
        if (quotes.size() <= row) return;

        // The layout is switched before any text is set, so a recycled holder from another column
        // shows the right views.
        holder.applyColumnLayout(col);
        AHStockQuote quote = quotes.get(row);
        bindQuote(holder, quote, col);
    }

    private void setEdgePadding(TextView view, boolean isFirstColumn) {
        if (isFirstColumn) {
            view.setPadding(cellPadding, 0, 0, 0);
        } else {
            view.setPadding(0, 0, cellPadding, 0);
        }
    }

    private void bindQuote(CellViewHolder holder, AHStockQuote quote, int col) {
        // Returns early when the inflated layout has no table_item_text view.
        if (holder.valueText == null) {
            return;
        }

        setEdgePadding(holder.nameText, col == 0);
        setEdgePadding(holder.codeText, col == 0);

        if (col == 0) {
            if (isHk) {
                holder.nameText.setText(quote.getNameHk());
                holder.codeText.setText(quote.getSymbolHk());
                // The tag drawable is cleared in the else branch so that a recycled holder does
                // not keep it.
                holder.codeText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.tag_hk, 0, 0, 0);
            } else {
                holder.nameText.setText(quote.getNameCn());
                holder.codeText.setText(quote.getSymbolCn());
                holder.codeText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            }
        } else {
            // The field key is read only when fieldKeys is long enough for this column; otherwise
            // the cell keeps whatever the holder last showed.
            if (fieldKeys != null && (fieldKeys.size() > col + getFirstColumn())) {
                TextView valueText = holder.valueText;

                String fieldKey = fieldKeys.get(col);
                switch (fieldKey) {
                    // The two percent cases write into the two-line block, with the price on top
                    // and the percent below. Both are coloured by the sign of the percent through
                    // resolveCode, and the block is visible only in columns 0 to 2.
                    case "percent_hk":
                        setValueText(holder.nameText, quote.getCurrentHk());
                        setPercentText(holder.codeText, quote.getPercentHk());

                        holder.nameText.setTextColor(colorHelper.resolveCode(quote.getPercentHk()));
                        holder.codeText.setTextColor(colorHelper.resolveCode(quote.getPercentHk()));
                        break;
                    case "percent_cn":
                        setValueText(holder.nameText, quote.getCurrentCn());
                        setPercentText(holder.codeText, quote.getPercentCn());

                        holder.nameText.setTextColor(colorHelper.resolveCode(quote.getPercentCn()));
                        holder.codeText.setTextColor(colorHelper.resolveCode(quote.getPercentCn()));
                        break;
                    case "premium":
                        setFormattedPercent(valueText, quote.getPremium(), false);

                        break;
                }

                // These formatter calls run after the switch for every field key, including the
                // three cases handled above.
                QuoteTextFormatter.Companion.bindAhQuoteValue(valueText, quote, fieldKey);
                QuoteTextFormatter.Companion.bindAhQuoteColor(valueText, colorHelper, quote, fieldKey);
            }
        }
    }

    private void setValueText(TextView textView, double value) {
        // A zero value shows "--" in place of a formatted 0.
        if (value == 0) {
            textView.setText("--");
        } else {
            textView.setText(NumberFormatUtils.formatNumber(value));
        }
    }

    private void setFormattedPercent(TextView textView, double value, boolean appendPoint) {
        // A zero value takes the first branch whatever appendPoint is.
        if (value == 0 || !appendPoint) {
            textView.setText(String.format("", value));
        } else {
            textView.setText(String.format("", value));
        }
    }

    private void setPercentText(TextView textView, double value) {
        setFormattedPercent(textView, value, true);
    }

    /**
     * Tapping a new column sets defaultSortOrder. Tapping the same column again swaps it with
     * defaultSortKey, and any other stored key resets to defaultSortOrder. For example, tapping
     * column 3 twice gives defaultSortOrder and then defaultSortKey.
     */
    public String toggleSort(int col) {
        if (sortableColumns != null) {
            for (int sortableColumn : sortableColumns) {
                if (sortableColumn == col) {
                    return sortKey;
                }
            }
        }

        if (sortedColumn == col) {
            if (defaultSortOrder.equals(sortKey)) {
                sortKey = defaultSortKey;
            } else if (defaultSortKey.equals(sortKey)) {
                sortKey = defaultSortOrder;
            } else {
                sortKey = defaultSortOrder;
            }
        } else {
            sortKey = defaultSortOrder;
        }

        // sortedColumn is updated only after the comparison above, which needs the previous value.
        sortedColumn = col;
        return sortKey;
    }

    private void setSortArrow(String sortArr, TextView textView) {
        Drawable image;

        // Any key other than the two defaults, such as an unrecognised sortKey passed to the
        // constructor, shows the neutral arrow.
        switch (sortArr) {
            case defaultSortKey:
                image = DrawableUtil.getDrawable(ResourceUtil.getAppResources(), R.drawable.arrow_up_sort_new);
                break;
            case defaultSortOrder:
                image = DrawableUtil.getDrawable(ResourceUtil.getAppResources(), R.drawable.arrow_down_sort_new);
                break;
            default:
                image = DrawableUtil.getDrawable(ResourceUtil.getAppResources(), R.drawable.arrow_no_sort_new);
                break;
        }

        // Setting only the right-hand drawable also clears any left, top or bottom drawable on the
        // header.
        textView.setCompoundDrawablesWithIntrinsicBounds(null, null, image, null);
    }

    private void clearSortArrow(TextView textView) {
        textView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
    }

    private boolean isSpecialColumn(int column) {
        // Columns 1 and 2 share the two-line block used by column 0 in place of the single value
        // text.
        return (column == 1) || (column == 2);
    }

    /**
     * One inflated layout holds both cell styles, and applyColumnLayout shows one of them. The
     * views are looked up once per holder.
     */
    public class CellViewHolder extends RecyclerView.ViewHolder {
        TextView nameText;
        TextView codeText;
        LinearLayout firstColumn;
        FrameLayout content;
        TextView valueText;
        ImageView imageView;

        public CellViewHolder(View itemView) {
            super(itemView);

            nameText = itemView.findViewById(R.id.table_item_first_column_text1);
            codeText = itemView.findViewById(R.id.table_item_first_column_text2);
            firstColumn = itemView.findViewById(R.id.table_item_first_column);

            content = itemView.findViewById(R.id.table_item_content);
            valueText = itemView.findViewById(R.id.table_item_text);
            imageView = itemView.findViewById(R.id.table_item_image);
        }

        public void applyColumnLayout(int col) {
            // The image view is hidden in both branches. Column 0 and the special columns show the
            // two-line block, and every other column shows the value container.
            if (col == 0 || isSpecialColumn(col)) {
                valueText.setVisibility(View.GONE);
                imageView.setVisibility(View.GONE);

                content.setVisibility(View.GONE);
                firstColumn.setVisibility(View.VISIBLE);

                if (col == 0) {
                    firstColumn.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
                    nameText.setGravity(Gravity.LEFT);

                    // Column 0 uses a slightly larger code line (12 sp) than columns 1 and 2 (11
                    // sp), whose block is right-aligned.
                    codeText.setTextSize(12.f);
                } else {
                    firstColumn.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
                    nameText.setGravity(Gravity.RIGHT);

                    codeText.setTextSize(11.f);
                }
            } else {
                valueText.setVisibility(View.VISIBLE);
                imageView.setVisibility(View.GONE);

                content.setVisibility(View.VISIBLE);
                firstColumn.setVisibility(View.GONE);
            }
        }
    }

    public class HeaderViewHolder extends RecyclerView.ViewHolder {
        AutoAdjustSizeTextView text;

        public HeaderViewHolder(View itemView) {
            super(itemView);
            text = itemView.findViewById(R.id.table_item_text);
            // The header text view is stored as the item view's tag so code holding only the item
            // view can reach it.
            itemView.setTag(text);
        }
    }
}
