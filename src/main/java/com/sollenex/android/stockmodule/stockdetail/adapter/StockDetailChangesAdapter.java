/*
 * Shows a timeline of DyNamicData change events, one row each with time, a state icon, a title, an
 * optional detail and up to four related stocks with name and percent change. Tapping a stock
 * reports a tracking event and opens its stock detail page. While binding, each shown stock bean
 * with a symbol is filed under that symbol in changesByStock, so updatePercent can later set a new
 * percent on every bean for that symbol. Row position is the layout position less the header rows;
 * connector lines are hidden at the list's ends. OffsetLinearLayoutManager reads this adapter's
 * header count and layout to find visible rows.
 */
package com.sollenex.android.stockmodule.stockdetail.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.sollenex.android.common.format.ValueFormatter;
import com.sollenex.android.event.EventFacade;
import com.sollenex.android.event.TrackEvent;
import com.sollenex.android.stockchart.model.DyNamicData;
import com.sollenex.android.stockmodule.R;
import com.sollenex.gear.util.TextFormatter;
import com.sollenex.stock.StockDetailNavigator;
import com.sollenex.temp.stock.Stock;
import com.sollenex.util.PrivilegeConfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StockDetailChangesAdapter extends BaseQuickAdapter<DyNamicData, StockDetailChangesAdapter.ContentViewHolder> {

    private PrivilegeConfig colorResolver;

    private Context context;

    /**
     * Maps each symbol to the beans bound for it. Entries are appended on every bind and the shown
     * code never removes them, so a row bound twice files its bean twice.
     */
    private Map<String, List<DyNamicData.StocksBean>> changesByStock = new HashMap<>();

    public StockDetailChangesAdapter(Context context) {
        super(R.layout.stock_changes_item_content);
        this.context = context;
        // Sets the inherited inflater from the given context.
        mLayoutInflater = LayoutInflater.from(context);
        colorResolver = PrivilegeConfig.getInstance();
    }

    @Override
    protected void convert(ContentViewHolder helper, DyNamicData item) {
        bindItem(helper, item);
    }

    protected void bindItem(ContentViewHolder holder, DyNamicData data) {
        // groupPosition is a data index: layout position minus header rows, so 0 is the first
        // event.
        holder.bind(data, holder.getLayoutPosition() - getHeaderLayoutCount());
    }

    /**
     * An inner class, so binding can use the adapter's color resolver, context, data and
     * changesByStock.
     */
    public class ContentViewHolder extends BaseViewHolder {

        public TextView timeView;
        public TextView titleView;
        public TextView detailView;
        public ImageView stateIcon;

        public View topLine;
        public View bottomLine;
        public LinearLayout symbolsContainer;

        public List<LinearLayout> contentLayouts = new ArrayList<>();
        public List<TextView> nameViews = new ArrayList<>();
        public List<TextView> percentViews = new ArrayList<>();

        public ContentViewHolder(View itemView) {
            super(itemView);

            timeView = itemView.findViewById(R.id.tv_changes_time);
            titleView = itemView.findViewById(R.id.tv_changes_title);
            detailView = itemView.findViewById(R.id.tv_changes_des);
            stateIcon = itemView.findViewById(R.id.iv_changes_states);
            topLine = itemView.findViewById(R.id.v_line_top);
            bottomLine = itemView.findViewById(R.id.v_line_bottom);
            symbolsContainer = itemView.findViewById(R.id.ll_symbols);

            // The three slot lists are filled in the same order, so index i in each means the same
            // stock slot.
            contentLayouts.clear();
            contentLayouts.add(((LinearLayout) itemView.findViewById(R.id.ll_changes_one)));
            contentLayouts.add(((LinearLayout) itemView.findViewById(R.id.ll_changes_two)));
            contentLayouts.add(((LinearLayout) itemView.findViewById(R.id.ll_changes_third)));
            contentLayouts.add(((LinearLayout) itemView.findViewById(R.id.ll_changes_four)));

            nameViews.clear();
            nameViews.add(((TextView) itemView.findViewById(R.id.tv_name_one)));
            nameViews.add(((TextView) itemView.findViewById(R.id.tv_name_two)));
            nameViews.add(((TextView) itemView.findViewById(R.id.tv_name_third)));
            nameViews.add(((TextView) itemView.findViewById(R.id.tv_name_four)));

            percentViews.clear();
            percentViews.add(((TextView) itemView.findViewById(R.id.tv_percent_one)));
            percentViews.add(((TextView) itemView.findViewById(R.id.tv_percent_two)));
            percentViews.add(((TextView) itemView.findViewById(R.id.tv_percent_third)));
            percentViews.add(((TextView) itemView.findViewById(R.id.tv_percent_four)));

        }

        public void bind(DyNamicData item, int groupPosition) {
            // A null item leaves the row showing whatever it held before.
            if (item == null) return;

            List<DyNamicData.StocksBean> stocksBeanList = item.getStocks();

            timeView.setText(ValueFormatter.formatTime(item.getTimestamp()));
            // The icon resource is chosen by the resolver from the item's color value.
            stateIcon.setImageResource(colorResolver.resolveTertiaryCode(item.getColor()));
            titleView.setText(item.getTitle());

            // An empty detail is hidden so it takes no space; otherwise it is shown and set.
            if (TextUtils.isEmpty(item.getDetail())) {
                detailView.setVisibility(View.GONE);
            } else {
                detailView.setVisibility(View.VISIBLE);
                detailView.setText(item.getDetail());
            }

            if (stocksBeanList != null && stocksBeanList.size() > 0) {
                symbolsContainer.setVisibility(View.VISIBLE);

                // All four slots are visited; slots past the stock count become invisible and
                // disabled, keeping their space but taking no taps.
                for (int i = 0; i < contentLayouts.size(); i++) {
                    final int clickIndex = i;
                    if (i >= stocksBeanList.size()) {
                        contentLayouts.get(i).setVisibility(View.INVISIBLE);
                        contentLayouts.get(i).setEnabled(false);
                    } else {
                        contentLayouts.get(i).setVisibility(View.VISIBLE);
                        contentLayouts.get(i).setEnabled(true);

                        DyNamicData.StocksBean stockBean = stocksBeanList.get(i);

                        // Only beans with a non-empty symbol are filed for later percent updates.
                        if (stockBean != null && !TextUtils.isEmpty(stockBean.getSymbol())) {
                            if (changesByStock.containsKey(stockBean.getSymbol())) {
                                List<DyNamicData.StocksBean> changes = changesByStock.get(stockBean.getSymbol());
                                changes.add(stockBean);
                                changesByStock.put(stockBean.getSymbol(), changes);
                            } else {
                                List<DyNamicData.StocksBean> changes = new ArrayList<>();
                                changes.add(stockBean);
                                changesByStock.put(stockBean.getSymbol(), changes);
                            }
                        }

                        // A missing name or percent shows "--", and a missing percent is colored
                        // as 0.
                        nameViews.get(i).setText(stockBean != null && stockBean.getName() != null ? stockBean.getName() : "--");
                        percentViews.get(i).setText(stockBean != null && stockBean.getPercent() != null ? TextFormatter.formatPercent(stockBean.getPercent(), 2) : "--");
                        percentViews.get(i).setTextColor(colorResolver.resolveCode(Double.valueOf(stockBean != null && stockBean.getPercent() != null ? stockBean.getPercent() : 0)));
                        // The percent view's tag holds the symbol, or "--" when there is none.
                        percentViews.get(i).setTag(stockBean != null && stockBean.getSymbol() != null ? stockBean.getSymbol() : "--");

                        // The listener keeps this slot's bean and index; slot 0 reports tag "1"
                        // and the others "2" before the detail page opens with only the symbol
                        // set.
                        contentLayouts.get(i).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (stockBean != null && stockBean.getSymbol() != null) {
                                    TrackEvent event = new TrackEvent(1600, 141);
                                    if (clickIndex == 0) {
                                        event.addProperty("tag", "1");
                                    } else {
                                        event.addProperty("tag", "2");
                                    }
                                    event.addProperty("symbol", stockBean.getSymbol());
                                    EventFacade.report(event);

                                    Stock stock = new Stock();
                                    stock.setSymbol(stockBean.getSymbol());
                                    StockDetailNavigator.openStockDetail(context, stock, "extra_come_from_type", "0704", null);
                                }
                            }
                        });
                    }
                    // This runs on every pass of the loop, and slots 3 and 4 collapse to GONE only
                    // when both are invisible. Example: with 2 stocks the pass at i=3 collapses
                    // both; with 3 stocks slot 4 stays invisible and keeps its space.
                    if (contentLayouts.get(2).getVisibility() == View.INVISIBLE
                            && contentLayouts.get(3).getVisibility() == View.INVISIBLE) {
                        contentLayouts.get(2).setVisibility(View.GONE);
                        contentLayouts.get(3).setVisibility(View.GONE);
                    }
                }
            } else {
                // No stocks hides the whole symbol area.
                symbolsContainer.setVisibility(View.GONE);
            }

            // A lone row hides both lines, the first hides the top, the last hides the bottom and
            // middle rows show both. Example: with 3 rows, row 0 hides its top and row 2 its
            // bottom.
            if (groupPosition == 0 && groupPosition == getData().size() - 1) {
                topLine.setVisibility(View.INVISIBLE);
                bottomLine.setVisibility(View.INVISIBLE);
            } else if (groupPosition == 0) {
                topLine.setVisibility(View.INVISIBLE);
                bottomLine.setVisibility(View.VISIBLE);
            } else if (groupPosition == getData().size() - 1) {
                topLine.setVisibility(View.VISIBLE);
                bottomLine.setVisibility(View.INVISIBLE);
            } else {
                topLine.setVisibility(View.VISIBLE);
                bottomLine.setVisibility(View.VISIBLE);
            }

        }
    }

    /**
     * Only the stored beans change; no notify is made, so rows show the new percent when they are
     * next bound.
     */
    public void updatePercent(String symbol, double percent) {
        if (changesByStock != null && changesByStock.containsKey(symbol)) {
            for (DyNamicData.StocksBean stocks : changesByStock.get(symbol)) {
                stocks.setPercent(percent);
            }
        }
    }

}
