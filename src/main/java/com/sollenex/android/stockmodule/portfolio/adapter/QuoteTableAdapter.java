/*
 * Feeds a scrollable quote table made of a header row plus one row per StockQuote. The table has a
 * fixed name/symbol column and price and money-flow columns titled by columnTitles. The
 * RecyclerView callbacks at the end delegate to createHeaderHolder/bindHeader and
 * createItemHolder/bindItem, which choose layouts by getCellViewType. The caller sets the sort
 * column and order through setSortState; these drive only the header icons, and rows appear in the
 * order of quotes as given. A priceChanges map supplied by the caller and keyed by symbol decides,
 * in flashChangedItem, which rows flash and in what colour; each entry used is then reset.
 */
package com.sollenex.android.stockmodule.portfolio.adapter;

import android.animation.ObjectAnimator;
import android.text.TextUtils;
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
import com.sollenex.android.stockmodule.portfolio.fragment.PortfolioStockListFragment;
import com.sollenex.android.stockmodule.quotecenter.scrollabletable.ScrollableTableAdapter;
import com.sollenex.android.stockmodule.quotecenter.scrollabletable.ScrollableTableAdapter2;
import com.sollenex.android.stockmodule.util.AppRouter;
import com.sollenex.android.stockmodule.view.AutoAdjustSizeTextView;
import com.sollenex.gear.util.TextFormatter;
import com.sollenex.temp.stock.StockQuote;
import com.sollenex.util.PrivilegeConfig;
import com.sollenex.util.StockUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class QuoteTableAdapter extends ScrollableTableAdapter {

    private final PortfolioStockListFragment fragment;
    /**
     * bindHeader indexes this array by column position. Its length is getColumnCount, and its
     * order must match bindItem's column branches.
     */
    private final String[] columnTitles = {"名称", "最新价", "涨跌幅", "当日净流入", "占成交额","3日净流入","占成交额","10日净流入","占成交额"};
    /**
     * 16dp in pixels. It is the left padding for first-column cells and the fixed header, and the
     * right padding for all other cells and headers.
     */
    private final int textPadding;

    private int upBackgroundRes;
    private int downBackgroundRes;
    private PrivilegeConfig quoteConfig;

    private ArrayList<StockQuote> quotes;

    /**
     * Keyed by symbol. A positive value selects the up background and a negative value the down
     * one. setPriceChanges replaces the whole map.
     */
    private Map<String, Double> priceChanges = new HashMap<>(); // 存储股票涨跌跳


    // 固定列宽
    private final int[] columnWidths = new int[2];

    // 单元格类型
    private final int typeFirstItem = 0x01;
    private final int typeOtherItem = 0x02;
    /**
     * getCellViewType returns these header codes for the header row, and the create and bind
     * methods branch on them.
     */
    private final int typeFirstHeader = 0x05;
    private final int typeOtherHeader = 0x06;

    /**
     * -1 means no sorted column. bindHeader compares this value with each header position.
     */
    private int sortColumn = -1;
    private String sortOrder = "desc";

    public QuoteTableAdapter(ArrayList<StockQuote> quotes, int sortColumn, String sortOrder, PortfolioStockListFragment fragment) {
        this.quotes = quotes;
        this.sortColumn = sortColumn;
        this.sortOrder = sortOrder;
        this.fragment = fragment;
        quoteConfig = PrivilegeConfig.getInstance();

        // 16dp
        textPadding = (int) DisplayUtils.dipToPxFloat(16);
        int screenWidth = DisplayUtils.getScreenWidthCompat(AppContext.context);
        // 80dp
        columnWidths[0] = textPadding + (int) DisplayUtils.dipToPxFloat(80);
        // The first column gets 16dp of padding plus 80dp. Each other column takes a third of the
        // remaining width, so three columns fill the screen beside the first. Example: on a 1080px
        // screen at 3x density, the first column is 48+240=288px and each other column is
        // (1080-288)/3=264px.
        columnWidths[1] = (screenWidth - columnWidths[0]) / 3;
        // Picks the flash backgrounds once at construction. Call updateColors again to pick them
        // up after isVersionChanged or isAppReady changes.
        updateColors();
    }

    public ScrollableTableAdapter2.HeaderHolder createHeaderHolder(ViewGroup parent, int headerType) {
        // Only the first header uses the layout with the cancel-sort button. The other headers are
        // inflated from a layout whose root bindHeader expects to be a TextView.
        if (headerType == typeFirstHeader) {
            View header = LayoutInflater.from(parent.getContext()).inflate(R.layout.portfolio_fund_table_head_first_column, parent, false);
            return new FirstColumnHeaderHolder(header);
        }

        View header = LayoutInflater.from(parent.getContext()).inflate(R.layout.hk_margin_trading_table_head_item, parent, false);
        return new ScrollableTableAdapter2.HeaderHolder(header);
    }

    public void bindHeader(ScrollableTableAdapter2.HeaderHolder holder, int position) {
        // The type comes from getHeaderRow plus position, so position is treated here as a column
        // index.
        switch (getCellViewType(getHeaderRow(), position)) {
            case typeFirstHeader:
                FirstColumnHeaderHolder firstHeaderHolder = (FirstColumnHeaderHolder) holder;
                firstHeaderHolder.updateHeader();
                firstHeaderHolder.setTitle(columnTitles[0]);
                break;
            case typeOtherHeader:
                if (holder.itemView instanceof TextView) {
                    TextView headerView = (TextView) holder.itemView;
                    headerView.setText(columnTitles[position]);

                    // Only the sorted column shows the asc or desc arrow. Every other header
                    // passes an empty order and gets the neutral arrow.
                    if (position == sortColumn) {
                        applySortArrow(sortOrder, headerView);
                    } else {
                        applySortArrow("", headerView);
                    }
                    // Column 0 ends up with no arrow drawable at all.
                    if(position == 0){
                        headerView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                    }

                    // The fixed column's header aligns left with left padding, matching its cells.
                    // The other headers align right, like the values below them.
                    if (position == getFixedColumnCount()) {
                        headerView.setPadding(textPadding, 0, 0, 0);
                        headerView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
                    } else {
                        headerView.setPadding(0, 0, textPadding, 0);
                        headerView.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
                    }
                }
                break;
            default:
                // No-op
                break;
        }
    }

    public void updateColors() {
        // When isVersionChanged is true, green means up and red means down; otherwise red means up
        // and green means down. When AppRouter.isAppReady() is true, the _night drawables replace
        // the plain ones.
        if (quoteConfig.isVersionChanged()) {
          upBackgroundRes = R.drawable.bg_portfolio_cell_green;
          downBackgroundRes = R.drawable.bg_portfolio_cell_red;
            if (AppRouter.isAppReady()) {
              upBackgroundRes = R.drawable.bg_portfolio_cell_green_night;
              downBackgroundRes = R.drawable.bg_portfolio_cell_red_night;
            }
        } else {
          upBackgroundRes = R.drawable.bg_portfolio_cell_red;
          downBackgroundRes = R.drawable.bg_portfolio_cell_green;
            if (AppRouter.isAppReady()) {
              upBackgroundRes = R.drawable.bg_portfolio_cell_red_night;
              downBackgroundRes = R.drawable.bg_portfolio_cell_green_night;
            }
        }
    }


    /**
     * 设置不同列标题显示排序不同的icon
     *
     * @param sortOrder
     * @param textView
     */
    private void applySortArrow(String sortOrder, TextView textView) {
        int sortIcon = 0;
        // Any order other than "asc" or "desc", including an empty string, falls back to the
        // neutral arrow.
        switch (sortOrder) {
            case "asc":
                sortIcon = R.drawable.arrow_up_sort_new;
                break;
            case "desc":
                sortIcon = R.drawable.arrow_down_sort_new;
                break;
            default:
                sortIcon = R.drawable.arrow_no_sort_new;
                break;
        }
        textView.setCompoundDrawablesWithIntrinsicBounds(0, 0, sortIcon, 0);
    }

    private class FirstColumnHeaderHolder extends ScrollableTableAdapter2.HeaderHolder {
        TextView titleView;
        TextView restoreButton;
        public FirstColumnHeaderHolder(@NonNull View itemView) {
            super(itemView);
            restoreButton = itemView.findViewById(R.id.restore_default);
            titleView = itemView.findViewById(R.id.stock_title);
            restoreButton.setText("取消排序");
        }

        public void setTitle(String title) {
            titleView.setText(title);
        }

        public void updateHeader() {
            // TextUtils.isEmpty treats null and "" alike, and either one shows the title. Any
            // other order replaces the title with the cancel-sort button.
            if (TextUtils.isEmpty(sortOrder)) {
                restoreButton.setVisibility(View.GONE);
                titleView.setVisibility(View.VISIBLE);
            } else {
                showRestoreButton();
            }
        }

        private void showRestoreButton() {
            restoreButton.setVisibility(View.VISIBLE);
            titleView.setVisibility(View.GONE);
        }
    }

    public ItemHolder createItemHolder(ViewGroup parent, int itemType) {
       // First-column cells use a two-text layout for name and symbol. Other cells are a single
       // TextView passed to the TextView constructor. As a result, only changeView is set in value
       // cells, and only nameView and priceView in the first column.
       if (itemType == typeFirstItem) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.portfolio_fund_table_item, parent, false);
           itemView.setPadding(textPadding, 0, 0, 0);
            return new ItemHolder(itemView);
        }
       TextView changeText = (TextView) LayoutInflater.from(parent.getContext()).inflate(R.layout.hk_margin_trading_table_item_normal, parent, false);
       changeText.setPadding(0, 0, textPadding, 0);
       return new ItemHolder(changeText);
    }

    public void bindItem(ItemHolder holder, int row, int column) {
       // Rows past the end of quotes are left unbound and keep whatever the recycled holder last
       // showed.
       if (row >=quotes.size())
            return;
        StockQuote item = quotes.get(row);
       if (column == getFixedColumnCount()) {
            // A delayed quote gets a suffix on its symbol line, so a delayed symbol S is shown as
            // "S 延时".
            String symbol = item.isDelay() ? String.format("%s 延时", item.getSymbol()) : item.getSymbol();
            holder.nameView.setText(item.getName());
            holder.priceView.setText(symbol);
           // Checked in order: futures, then US, then HK. The first match wins, and any other type
           // gets no tag icon (resource 0).
           int iconRes = StockUtils.isFutures(item.getType()) ? R.drawable.tag_futures : StockUtils.isUsStock(item.getType()) ? R.drawable.tag_us : StockUtils.isHkStock(item.getType()) ? R.drawable.tag_hk : 0;
            holder.priceView.setCompoundDrawablesWithIntrinsicBounds(iconRes, 0, 0, 0);
        } else if (column == getFixedColumnCount()+1) {
            holder.changeView.setText(StockUtils.formatPrice(item.getTickSize(), item.getCurrent()));
            // The colour comes from the percent change, not the price, so the price and change
            // columns share a colour.
            holder.changeView.setTextColor(quoteConfig.resolveCode(item.getPercent()));
        } else if (column == getFixedColumnCount()+2) {
            // An exact zero is shown as "--" in the equal colour instead of a formatted
            // percentage.
            if (item.getPercent() != 0) {
                holder.changeView.setText(TextFormatter.formatSignedPercent(item.getPercent(), 2));
                holder.changeView.setTextColor(quoteConfig.resolveCode(item.getPercent()));
            } else {
                holder.changeView.setText("--");
                holder.changeView.setTextColor(quoteConfig.getEqualCode());
            }
        }
        else if (column == getFixedColumnCount()+ 3) {
           // The remaining columns come in pairs for one day, three days and ten days. Each pair
           // is an amount formatted with formatAmount, then a ratio as a signed percent with 2
           // decimals. Each value picks its own colour.
           holder.changeView.setText(TextFormatter.formatAmount(item.getAmountNet()));
           holder.changeView.setTextColor(quoteConfig.resolveCode(item.getAmountNet()));
       }
        else if (column == getFixedColumnCount()+ 4) {
           holder.changeView.setText(TextFormatter.formatSignedPercent(item.getAmountRatio(), 2));
           holder.changeView.setTextColor(quoteConfig.resolveCode(item.getAmountRatio()));
       }
        else if (column == getFixedColumnCount()+ 5) {
           holder.changeView.setText(TextFormatter.formatAmount(item.getSum3()));
           holder.changeView.setTextColor(quoteConfig.resolveCode(item.getSum3()));
       }
        else if (column == getFixedColumnCount()+ 6) {
           holder.changeView.setText(TextFormatter.formatSignedPercent(item.getSum3Ratio(), 2));
           holder.changeView.setTextColor(quoteConfig.resolveCode(item.getSum3Ratio()));
       }
        else if (column == getFixedColumnCount()+ 7) {
           holder.changeView.setText(TextFormatter.formatAmount(item.getSum10()));
           holder.changeView.setTextColor(quoteConfig.resolveCode(item.getSum10()));
       }
        else if (column == getFixedColumnCount()+ 8) {
           holder.changeView.setText(TextFormatter.formatSignedPercent(item.getSum10Ratio(), 2));
           holder.changeView.setTextColor(quoteConfig.resolveCode(item.getSum10Ratio()));
       }
    }

    @Override
    public void flashChangedItem(View convertView, int row) {
        // Only rows whose symbol has an entry in priceChanges are changed. Rows without an entry
        // keep their background.
        if (row>=quotes.size())
            return;
        // 收到行情更新时，处理背景闪烁
        StockQuote q =  quotes.get(row);
        if(q==null){
            return;
        }
        String symbol = q.getSymbol();

        if (priceChanges.containsKey(symbol)) {
            Double price = priceChanges.get(symbol);
            // Resource 0 clears the background. It is used when the stored change is zero or null.
            int backgroundRes = 0;
            if (price != null) {
                if (price > 0) {
                    backgroundRes = upBackgroundRes;
                } else if (price < 0) {
                    backgroundRes = downBackgroundRes;
                }
            }

            convertView.setBackgroundResource(backgroundRes);

            // Animates the row's alpha 0→1→0 over 1000 ms.
            startFlashAnimation(convertView);

            // Setting the entry to 0.0 instead of removing it means a later call for the same
            // symbol clears the background rather than repeating the colour, until the caller
            // writes a new value.
            priceChanges.put(symbol, 0.0); // 重置涨跌跳状态
        }
    }

    public void setPriceChanges(Map<String, Double> priceChanges) {
        // Keeps the caller's map object itself, so the resets made in flashChangedItem are visible
        // to the caller too.
        this.priceChanges = priceChanges;
    }

    private void startFlashAnimation(final View view) {
        ObjectAnimator animator = ObjectAnimator.ofFloat(view, "alpha", 0f, 1f, 0f);
        animator.setDuration(1000);
        animator.start();
    }

    /**
     * Holds either the first-column views or a single value view, depending on which constructor
     * was used. The fields the other constructor would set stay null.
     */
    class ItemHolder extends RecyclerView.ViewHolder {
        TextView nameView;
        AutoAdjustSizeTextView priceView;
        TextView changeView;

        public ItemHolder(@NonNull View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.item_text1);
            priceView = itemView.findViewById(R.id.item_text2);
        }

      public ItemHolder(TextView changeText) {
        super(changeText);
        changeView = changeText;
      }
    }

    @Override
    public int getColumnWidth(int row, int column) {
        // Width depends only on whether it is the first column
        if (column == getFixedColumnCount()) {
            return columnWidths[0];
        } else {
            return columnWidths[1];
        }
    }

    @Override
    public int getRowCount() {
        // Reports zero rows until a list is supplied.
        if (quotes == null) return 0;
        return quotes.size();
    }

    @Override
    public int getColumnCount() {
        // One column per title: nine in all, including the fixed column.
        return columnTitles.length;
    }

    @Override
    public int getCellViewType(int row, int column) {
        // Four cell types from two tests: header row or body row, and fixed column or not.
        if (row == getHeaderRow()) {
            if (column == getFixedColumnCount()) {
                return typeFirstHeader;
            } else {
                return typeOtherHeader;
            }
        } else {
            if (column == getFixedColumnCount()) {
                return typeFirstItem;
            } else {
                return typeOtherItem;
            }
        }
    }

    /**
     * Does not redraw; the header icons change on the next header bind.
     */
    public void setSortState(int col, String state) {
        sortColumn = col;
        sortOrder = state;
    }

    public void setQuotes(ArrayList<StockQuote> list) {
        // Replaces the list reference without notifying. Later binds read from the new list,
        // subject to bindItem's row check.
        quotes = list;
    }


    @Override
    public void onBindHeaderViewHolder(RecyclerView.ViewHolder holder, int column) {
        // The casts assume the holder came from createHeaderHolder or createItemHolder. bindItem
        // also relies on the holder's kind matching its column.
        bindHeader((ScrollableTableAdapter2.HeaderHolder)holder,column);
    }

    @Override
    public void bindCellViewHolder(RecyclerView.ViewHolder holder, int row, int column) {
        bindItem((ItemHolder)holder,row,column);
    }

    @Override
    public RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup parent, int viewType) {
        return createHeaderHolder(parent,viewType);
    }

    @Override
    public RecyclerView.ViewHolder onCreateCellViewHolder(ViewGroup parent, int viewType) {
        return createItemHolder(parent,viewType);
    }
}
