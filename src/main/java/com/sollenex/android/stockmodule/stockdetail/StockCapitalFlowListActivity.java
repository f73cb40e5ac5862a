/*
 * Lists recent capital-flow history for one stock in a pull-to-refresh scrolling table. onCreate
 * reads the StockQuote extra, then initViews wires the refresh layout, back button, title, row
 * divider and a CapitalFlowTableAdapter that shares the activity's items list. Only after that
 * does the first request run, because the response callbacks use refreshLayout and scrollTable.
 * Every pull-to-refresh repeats the same request. A response with rows replaces the list contents
 * in place and notifies the table, while one with no rows shows the empty view and turns
 * pull-to-refresh off.
 */
package com.sollenex.android.stockmodule.stockdetail;

import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.DividerItemDecoration;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.rensara.framework.log.debug.LogManager;
import com.sollenex.android.client.HostBoundListener;
import com.sollenex.android.commonui.theme2.DisplayUtils;
import com.sollenex.android.commonui.util.ErrorNotifier;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.android.stockmodule.R;
import com.sollenex.stock.StockModuleBaseActivity;
import com.sollenex.android.stockmodule.StockModuleManager;
import com.sollenex.android.stockmodule.model.CapitalHistoryItem;
import com.sollenex.android.stockmodule.model.CapitalHistoryList;
import com.sollenex.android.stockmodule.quotecenter.scrollabletable.RefreshableScrollTable;
import com.sollenex.android.stockmodule.stockdetail.adapter.CapitalFlowTableAdapter;
import com.sollenex.util.StockUtils;
import com.sollenex.gear.util.JsonFieldReader;
import com.sollenex.temp.stock.StockQuote;

import java.util.ArrayList;
import java.util.List;

/**
 * 资金流向列表页
 */
public class StockCapitalFlowListActivity extends StockModuleBaseActivity {

    private RefreshableScrollTable scrollTable;
    private StockQuote stock;
    /**
     * Shared with the adapter by reference: it is cleared and refilled rather than reassigned, so
     * the adapter sees each new set of rows.
     */
    private List<CapitalHistoryItem> items = new ArrayList<>();

    private SmartRefreshLayout refreshLayout;
    private CapitalFlowTableAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_stock_capital_flow_list);
        getSupportActionBar().hide();

        if (getIntent() != null && getIntent().hasExtra("extra_stock")) {
            stock = (StockQuote) getIntent().getParcelableExtra("extra_stock");
        }

        initViews();
        requestCapitalHistory();
    }

    private void requestCapitalHistory() {
        // Requests the history for the current symbol, passing 20 along with it; the same call
        // serves the first load and each refresh.
        StockModuleManager.getInstance().getBasicApi().getCapitalHistory(stock.symbol, 20, new HostBoundListener(this) {
            @Override
            public void onResponse(Object response) {
                JsonObject o = (JsonObject) response;
                handleResponse(o);
            }

            @Override
            public void onErrorResponse(SNBFClientException error) {
                // On failure the refresh spinner stops and an error is shown; the rows already on
                // screen are kept.
                refreshLayout.finishRefresh();
                ErrorNotifier.showError(error, true);
            }

            private void handleResponse(JsonObject o) {
                // The spinner is stopped first so that every exit below, including a null
                // response, ends the refresh.
                refreshLayout.finishRefresh();
                if (o == null) {
                    return;
                }
                LogManager.INSTANCE.info("getCapitalHistoryList onResponse: " + o.toString());

                JsonObject data = o.getAsJsonObject("data");
                // A response without data or without a symbol is dropped. The current rows stay
                // as they were.
                if (data == null || JsonFieldReader.getString(data, "symbol") == null) {
                    return;
                }

                CapitalHistoryList capitalHistoryList = new CapitalHistoryList();
                capitalHistoryList.setSymbol(JsonFieldReader.getString(data, "symbol"));

                JsonArray jsonArray = data.getAsJsonArray("items");
                // A missing or empty items array goes to the empty state, which also disables
                // pull-to-refresh, so the user cannot pull again from that screen.
                if (jsonArray == null || jsonArray.size() <= 0) {
                    showEmptyState();
                    return;
                }

                List<CapitalHistoryItem> list = new ArrayList<>();

                // Elements are parsed in array order, so table rows keep the order the server
                // sent.
                for (int i = 0; i < jsonArray.size(); i++) {
                    list.add(parseItem(jsonArray.get(i).getAsJsonObject()));
                }

                capitalHistoryList.setItems(list);

                // Rows are swapped only after the whole array has parsed, so if parsing throws
                // partway the table keeps its previous rows.
                items.clear();
                items.addAll(list);
                showCapitalHistory();
            }

        });
    }

    /**
     * 展示近期资金流向列表
     */
    private void showCapitalHistory() {
        // Re-enables pull-to-refresh, which showEmptyState may have turned off on an earlier empty
        // response, and hides the empty view once the table is notified.
        refreshLayout.finishRefresh();
        scrollTable.notifyDataChanged();
        scrollTable.setEmptyViewVisible(false);
        refreshLayout.setEnableRefresh(true);
    }


    private void showEmptyState() {
        stopRefreshing();
        scrollTable.setEmptyViewVisible(true);
    }

    private void stopRefreshing() {
        refreshLayout.finishRefresh();
        refreshLayout.setEnableRefresh(false);
    }

    /**
     * json 解析
     */
    private CapitalHistoryItem parseItem(JsonObject jsonObject) {
        // Copies the eight numeric fields of one history row into a new CapitalHistoryItem,
        // reading timestamp as a long and the rest as doubles; a null object yields null.
        if (jsonObject != null) {

            CapitalHistoryItem item = new CapitalHistoryItem();

            long timestamp = JsonFieldReader.getLong(jsonObject, "timestamp");
            double percent = JsonFieldReader.getDouble(jsonObject, "percent");
            double amount = JsonFieldReader.getDouble(jsonObject, "amount");
            double xlarge = JsonFieldReader.getDouble(jsonObject, "xlarge");
            double large = JsonFieldReader.getDouble(jsonObject, "large");
            double medium = JsonFieldReader.getDouble(jsonObject, "medium");
            double small = JsonFieldReader.getDouble(jsonObject, "small");
            double close = JsonFieldReader.getDouble(jsonObject, "close");

            item.setTimestamp(timestamp);
            item.setClose(close);
            item.setAmount(amount);
            item.setLarge(large);
            item.setXlarge(xlarge);
            item.setMedium(medium);
            item.setSmall(small);
            item.setPercent(percent);

            return item;
        }
        return null;
    }

    private void initViews() {
        scrollTable = (RefreshableScrollTable) findViewById(R.id.capital_history_list_view);
        refreshLayout = scrollTable.getSmartRefreshLayout();
        // Pull-to-refresh reloads the full list, and load-more is turned off, so only full reloads
        // happen.
        refreshLayout.setOnRefreshListener(layout -> StockCapitalFlowListActivity.this.onRefresh(layout));
        refreshLayout.setEnableLoadMore(false);

        View backButton = findViewById(R.id.action_back);
        backButton.setOnClickListener(v -> onBackClick(v));
        bindTitle();
        initDivider();

        // The adapter gets the same items instance that handleResponse refills, plus the stock
        // read in onCreate.
        adapter = new CapitalFlowTableAdapter(stock, items);
        scrollTable.setTableAdapter(adapter);
    }

    private void onRefresh(RefreshLayout layout) {

        requestCapitalHistory();
    }

    private void onBackClick(View v) {
        finish();
    }

    private void bindTitle() {
        TextView capital_flow_title = findViewById(R.id.capital_flow_title);
        // StockUtils.isMainCapitalFlowType on the stock type picks which of the two title
        // resources is shown.
        capital_flow_title.setText(StockUtils.isMainCapitalFlowType(stock.type) ? getResources().getString(R.string.string_capital_flow_title) : getResources().getString(R.string.string_capital_flow_title_two));
    }

    /**
     * 设置分割线
     */
    private void initDivider() {
        // Builds a 1-pixel-high rectangle filled with the theme's toolbar line color and uses it
        // as the vertical RecyclerView divider between rows.
        ShapeDrawable decorationDrawable = new ShapeDrawable(new RectShape());
        decorationDrawable.setIntrinsicHeight(1);
        int color = DisplayUtils.getThemeColor(R.attr.attr_toolbar_line_color, this);
        decorationDrawable.getPaint().setColor(color);
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(this, DividerItemDecoration.VERTICAL);
        dividerItemDecoration.setDrawable(decorationDrawable);
        scrollTable.recyclerView.addItemDecoration(dividerItemDecoration);
    }
}
