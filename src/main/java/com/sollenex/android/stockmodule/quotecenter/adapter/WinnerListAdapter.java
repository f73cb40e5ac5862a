/*
 * Feeds a scrollable table of stocks with a first column of name, symbol and tag badges, then
 * percent change, net buy, total turnover and float market value. getCellViewType separates the
 * first column (type 1, bound by WinnerItemHolder) from the value columns (type 0, a plain
 * DINTextView), and header binding uses the same rule. Header taps update sortColumn and
 * sortOrder, which drive only the arrows. openDetail loads every listed stock into StockCache
 * before opening the detail screen for the tapped row.
 */
package com.sollenex.android.stockmodule.quotecenter.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.rensara.framework.AppContext;
import com.sollenex.android.commonui.theme2.DisplayUtils;
import com.sollenex.android.commonui.widget.DINTextView;
import com.sollenex.android.stockmodule.R;
import com.sollenex.android.stockmodule.model.WinnerListSymbolData;
import com.sollenex.android.stockmodule.quotecenter.activity.LongHuListDetailActivity;
import com.sollenex.android.stockmodule.quotecenter.scrollabletable.ScrollableTableAdapter;
import com.sollenex.android.stockmodule.quotecenter.scrollabletable.ScrollableTableAdapter2;
import com.sollenex.gear.util.TextFormatter;
import com.sollenex.stock.cache.StockCache;
import com.sollenex.temp.stock.Stock;
import com.sollenex.util.PrivilegeConfig;

import java.util.ArrayList;
import java.util.List;

public class WinnerListAdapter extends ScrollableTableAdapter {
    private List<WinnerListSymbolData> winners;
    private final int headType = 0;
    private final int itemType = 1;
    /**
     * Titles for the value columns only: table column n uses headerTitles[n - 1].
     */
    private String[] headerTitles = {"涨跌幅", "净买入", "总成交额", "流通市值"};

    /**
     * sortColumn indexes headerTitles, not table columns. A sortOrder of -1 shows the down arrow
     * and 1 the up arrow.
     */
    public int sortColumn;
    public int sortOrder;

    private PrivilegeConfig colorHelper;

    /**
     * Read once when the adapter is built; all column widths scale from it.
     */
    private float screenWidth = DisplayUtils.getScreenWidthCompat(AppContext.appContext);

    private Context context;

    public WinnerListAdapter(Context context, List<WinnerListSymbolData> winners) {
        sortColumn = 0; // 涨跌幅
        sortOrder = -1; // 降序
        colorHelper = PrivilegeConfig.getInstance();
        this.context = context;
        this.winners = winners;
    }

    /**
     * A tap on the first column does nothing. A tap on the sorted column flips the order between
     * -1 and 1, and a tap on another column selects it with order -1. Example: header 2 maps to
     * sortColumn 1; the first tap sets -1 and the second sets 1. This method neither reorders
     * winners nor redraws.
     */
    public void onHeaderClick(int column) {
        if (column == 0) {
            return;
        }
        int ascColumn = column - 1;
        if (ascColumn == sortColumn) {
            int newOrder = nextSortOrder(sortOrder);
            sortOrder = newOrder;
        } else {
            sortColumn = ascColumn;
            sortOrder = -1;
        }
    }

    /**
     * Rebuilds the shared symbols and names lists from every winner, turns them into Stock objects
     * in list order and hands them to StockCache. Only then does it start LongHuListDetailActivity
     * with the tapped row's stock as extra_stock. An index outside winners throws from List.get
     * before anything changes.
     */
    public void openDetail(int position) {
        WinnerListSymbolData pair = winners.get(position);
        symbols.clear();
        names.clear();
        for (int i = 0; i < winners.size(); i++) {
            symbols.add(winners.get(i).getSymbol());
            names.add(winners.get(i).getName());
        }
        ArrayList<Stock> stocks = new ArrayList<Stock>();
        for (int i = 0; i < symbols.size(); i++) {
            Stock stock = new Stock();
            stock.setSymbol(symbols.get(i));
            stocks.add(stock);
        }
        for (int j = 0; j < names.size(); j++) {
            stocks.get(j).setName(names.get(j));
        }
        StockCache.getInstance().setStocks(stocks);
        Intent intent = new Intent(context, LongHuListDetailActivity.class);
        intent.putExtra("extra_stock", new Stock(pair.getName(), pair.getSymbol()));
        context.startActivity(intent);
    }

    /**
     * The first column returns itemType (1) and every other column returns headType (0); these are
     * the numbers the bind methods test against.
     */
    @Override
    public int getCellViewType(int row, int column) {
        if (column == getFirstColumn()) {
            return itemType;
        }
        return headType;
    }


    /**
     * Widths are laid out on a 375-wide base: 115, 75, 92 and 88, then 90 for column 4 or any
     * higher column. They total 460, so the row is wider than the screen. On a 1080 px screen the
     * factor is 2.88, giving 331, 216, 264, 253 and 259 px.
     */
    @Override
    public int getColumnWidth(int row, int column) {
        if (column == 0) {
            return (int) (screenWidth / 375.0 * 115.0);
        } else if (column == 1) {
            return (int) (screenWidth / 375.0 * 75.0);
        } else if (column == 2) {
            return (int) (screenWidth / 375.0 * 92.0);
        } else if (column == 3) {
            return (int) (screenWidth / 375.0 * 88.0);
        }
        return (int) (screenWidth / 375.0 * 90.0);
    }

    @Override
    public RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup parent, int viewType) {
        // View type 0 inflates the titled header cell; any other type inflates
        // view_selector_result_head_head.
        View view;
        if (viewType == 0) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_winners_head_item, parent, false);

        } else {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_selector_result_head_head, parent, false);
        }
        ScrollableTableAdapter2.HeaderHolder item = new ScrollableTableAdapter2.HeaderHolder(view);
        return item;
    }

    @Override
    public void onBindHeaderViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Header cells reuse the body type rule with row 0. Only type-0 positions get a title and
        // arrow, and their title comes from position - 1.
        int itemType = getCellViewType(0, position);
        if (itemType == 0) {
            TextView textView = (TextView) holder.itemView.findViewById(R.id.tv_item);
            textView.setText(headerTitles[position - 1]);
            TextView itemText = (TextView) holder.itemView.findViewById(R.id.tv_item);
            setSortArrow(itemText, position);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateCellViewHolder(ViewGroup parent, int viewType) {
        View view;
        if (viewType == 0) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_winners_item_1, parent, false);
            ScrollableTableAdapter2.HeaderHolder item = new ScrollableTableAdapter2.HeaderHolder(view);
            return item;
        } else {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_winners_item_0, parent, false);
            WinnerListAdapter.WinnerItemHolder item1 = new WinnerListAdapter.WinnerItemHolder(view);
            return item1;
        }
    }

    @Override
    public void bindCellViewHolder(RecyclerView.ViewHolder holder, int position, int column) {
        // Type 0 treats the whole item view as one DINTextView. Percent and net buy take their
        // color from their own value via colorHelper.resolveCode, while turnover and market value
        // pass 0, so their color does not vary with the value.
        WinnerListSymbolData winnerListSymbolData = winners.get(position);
        int itemType = getCellViewType(position, column);
        switch (itemType) {
            case 0://cell
                DINTextView itemView = (DINTextView) holder.itemView;
                if (column == 1) {
                    itemView.setTextColor(colorHelper.resolveCode(Double.valueOf(winnerListSymbolData.getPercent())));
                    itemView.setText(TextFormatter.formatSignedPercent(winnerListSymbolData.getPercent(), 2));
                } else if (column == 2) {
                    itemView.setTextColor(colorHelper.resolveCode(Double.valueOf(winnerListSymbolData.getNetBuy())));
                    itemView.setText(TextFormatter.formatLargeNumber(winnerListSymbolData.getNetBuy()));
                } else if (column == 3) {
                    itemView.setTextColor(colorHelper.resolveCode(Integer.valueOf(0)));
                    itemView.setText(TextFormatter.formatLargeNumber(winnerListSymbolData.getTransAmt()));
                } else if (column == 4) {
                    itemView.setTextColor(colorHelper.resolveCode(Integer.valueOf(0)));
                    itemView.setText(TextFormatter.formatLargeNumber(winnerListSymbolData.getFloatMarketCapital()));
                }
                break;
            case 1:
                WinnerListAdapter.WinnerItemHolder itemHolder = (WinnerListAdapter.WinnerItemHolder) holder;
                itemHolder.bind(winnerListSymbolData);
            default:
                break;
        }
    }

    @Override
    public int getRowCount() {
        return winners.size();
    }

    @Override
    public int getColumnCount() {
        return headerTitles.length + 1;
    }

    private ArrayList<String> symbols = new ArrayList<>();
    private ArrayList<String> names = new ArrayList<>();

    /**
     * Any order of 0 or above becomes -1 and anything negative becomes 1, so an unset 0 also
     * starts descending.
     */
    private int nextSortOrder(int sortOrder) {
        return sortOrder >= 0 ? -1 : 1;
    }

    /**
     * Only the header whose position minus 1 equals sortColumn shows a direction arrow; an order
     * other than -1 or 1 keeps the neutral arrow.
     */
    private void setSortArrow(TextView view, int headerPosition) {
        int drawableRes = R.drawable.arrow_no_sort_new;
        if (headerPosition - 1 == sortColumn) {
            if (sortOrder == -1) {
                drawableRes = R.drawable.arrow_down_sort_new;
            } else if (sortOrder == 1) {
                drawableRes = R.drawable.arrow_up_sort_new;
            }
        }
        view.setCompoundDrawablesWithIntrinsicBounds(0, 0, drawableRes, 0);
    }


    private class WinnerItemHolder extends RecyclerView.ViewHolder {
        private View rootView;
        private TextView symbolView;
        private TextView nameView;
        private TextView nameStatusView;
        private TextView symbolStatusView;

        public WinnerItemHolder(View itemView) {
            super(itemView);
            rootView = itemView;
            nameView = (TextView) itemView.findViewById(R.id.tv_name);
            nameStatusView = (TextView) itemView.findViewById(R.id.tv_name_status);
            symbolView = (TextView) itemView.findViewById(R.id.tv_symbol);
            symbolStatusView = (TextView) itemView.findViewById(R.id.tv_symbol_status);
        }

        /**
         * Every branch sets visibility, so a recycled holder drops the badges of the row it showed
         * before. The name badge shows only for codeTag 1.
         */
        public void bind(WinnerListSymbolData winnerListSymbolData) {
            nameView.setText(winnerListSymbolData.getName());
            symbolView.setText(winnerListSymbolData.getSymbol());
            if (winnerListSymbolData.getCodeTag() == 1) {
                nameStatusView.setVisibility(View.VISIBLE);
            } else {
                nameStatusView.setVisibility(View.GONE);
            }

            if (winnerListSymbolData.getBranchTag() == 2) {
                // 机构游资tag (2:机构，3：游资)
                symbolStatusView.setVisibility(View.VISIBLE);
                symbolStatusView.setText("机构");
            } else if (winnerListSymbolData.getBranchTag() == 3) {
                symbolStatusView.setVisibility(View.VISIBLE);
                symbolStatusView.setText("游资");
            } else {
                symbolStatusView.setVisibility(View.GONE);
            }
        }
    }
}
