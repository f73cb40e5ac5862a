/*
 * Shows a paged list of one fund's historical net asset values. onCreate builds a
 * pull-up-to-refresh list, attaches the adapter and requests page 1, and each pull-up requests the
 * page after currentPage. The response handler takes the page number the server reports, replaces
 * the list on page 1 or appends to it otherwise, and then tells the adapter. The adapter reads the
 * same list, with a column header as its first row.
 */
package com.sollenex.android.stockmodule.fund;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.rensara.framework.base.GsonHolder;
import com.rensara.framework.log.debug.LogManager;
import com.sollenex.android.client.HostBoundListener;
import com.sollenex.android.common.widget.ptr.PullToRefreshBase;
import com.sollenex.android.common.widget.ptr.PullToRefreshListView;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.android.stockmodule.StockModuleBaseActivity;
import com.sollenex.android.stockmodule.StockModuleManager;
import com.sollenex.android.stockmodule.R;
import com.sollenex.android.stockmodule.model.fund.NavHistoryItem;
import com.sollenex.util.PrivilegeConfig;

import java.util.ArrayList;
import java.util.List;

public class FundNavHistoryActivity extends StockModuleBaseActivity {

    /**
     * Read from the intent extra "code" and sent with every page request.
     */
    String fundCode;
    final String fundType = "fund";
    /**
     * Last page number the server reported, starting at 1. A pull-up asks for this plus one, so
     * after a response with current_page 2 the next pull requests page 3.
     */
    int currentPage = 1;
    PullToRefreshListView refreshListView;
    FundNavHistoryActivity.NavHistoryAdapter adapter;
    /**
     * Shared by the response handler, which fills it, and the adapter, which shows item n in row n
     * + 1.
     */
    List<NavHistoryItem> navHistoryItems = new ArrayList<>();
    PrivilegeConfig colorResolver = PrivilegeConfig.getInstance();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        fundCode = getIntent().getStringExtra("code");
        setTitle("历史净值");

        refreshListView = new PullToRefreshListView(FundNavHistoryActivity.this);
        // Only pulling up triggers a load, so the list only grows at the bottom and there is no
        // pull-down reload.
        refreshListView.setMode(PullToRefreshBase.MODE_PULL_UP_TO_REFRESH);
        refreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // currentPage changes only when a response arrives, so pulling again before then
                // asks for the same page.
                loadPage(currentPage + 1);
            }
        });
        ((ListView) refreshListView.getRefreshableView()).setDivider(null);
        ((ListView) refreshListView.getRefreshableView()).setDividerHeight(0);
        adapter = new NavHistoryAdapter();
        ((ListView) refreshListView.getRefreshableView()).setAdapter(adapter);
        // Both refreshListView and adapter already exist at this point, and the response callback
        // uses both.
        loadPage(currentPage);
        setContentView(refreshListView);
    }

    void loadPage(int page) {
        StockModuleManager.getInstance().getFundApi().fetchFundNavHistory(fundCode, page, new HostBoundListener(this) {
            @Override
            public void onResponse(Object o) {
                handleResponse((JsonObject) o);
            }

            public void handleResponse(JsonObject response) {
                // Runs before the checks below, so the refresh indicator stops even when the
                // response is ignored.
                refreshListView.onRefreshComplete();
                // A response without result_code, or with a non-zero one, is dropped and the list
                // stays as it was.
                if (!response.has("result_code")) {
                    return;
                }
                int resultCode = response.get("result_code").getAsInt();
                if (resultCode != 0) {
                    return;
                }
                JsonObject data = response.get("data").getAsJsonObject();
                // If current_page is missing, the earlier value is kept.
                if (data.has("current_page")) {
                    currentPage = data.get("current_page").getAsInt();
                }
                List<NavHistoryItem> newItems = GsonHolder.GsonProvider.getGson().fromJson(data.get("items"), new TypeToken<ArrayList<NavHistoryItem>>() {
                }.getType());
                // Page 1, as on the first load, replaces the list, and later pages are appended.
                if (currentPage == 1) {
                    navHistoryItems.clear();
                }
                navHistoryItems.addAll(newItems);
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onErrorResponse(SNBFClientException e) {
                // Failures are only logged at debug level and the list is left unchanged.
                LogManager.instance.debug(e.getLocalizedMessage());
            }
        });
    }

    /**
     * Row 0 is the column header and row n shows navHistoryItems[n - 1].
     */
    public class NavHistoryAdapter extends BaseAdapter {

        // One extra row for the column header
        @Override
        public int getCount() {
            return navHistoryItems.size() + 1;
        }

        @Override
        public Object getItem(int position) {
            // Rows are bound straight from navHistoryItems, so no item object is returned.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Header and data rows share one layout and recycled views can be either, so bindRow
            // sets every text, color and divider state on each call.
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.fund_history_item, parent, false);
            }
            bindRow(position, convertView);
            return convertView;
        }

        void bindRow(int position, View view) {
            if (position == 0) {
                ((TextView) view.findViewById(R.id.date)).setTextColor(view.getResources().getColor(R.color.blk_level1));
                ((TextView) view.findViewById(R.id.date)).setText("日期");
                ((TextView) view.findViewById(R.id.nav)).setText("净值");
                ((TextView) view.findViewById(R.id.nav)).setTextColor(view.getResources().getColor(R.color.blk_level1));
                ((TextView) view.findViewById(R.id.gain)).setText("日涨幅");
                ((TextView) view.findViewById(R.id.gain)).setTextColor(view.getResources().getColor(R.color.blk_level1));
                // Only the header shows the divider line, and data rows hide it again below.
                view.findViewById(R.id.line).setVisibility(View.VISIBLE);
                return;
            }

            NavHistoryItem item = navHistoryItems.get(position - 1);
            ((TextView) view.findViewById(R.id.date)).setTextColor(view.getResources().getColor(R.color.blk_level2));
            ((TextView) view.findViewById(R.id.date)).setText(item.date);
            ((TextView) view.findViewById(R.id.nav)).setText(item.nav);
            ((TextView) view.findViewById(R.id.nav)).setTextColor(view.getResources().getColor(R.color.blk_level2));
            // Only a positive gain gets a plus sign. "1.234" shows as "+1.23%", "-0.5" as "-0.50%"
            // and "0" as "0.00%".
            Double gain = Double.valueOf(item.percentage);
            String sign = gain > 0 ? "+" : "";
            ((TextView) view.findViewById(R.id.gain)).setText(sign + String.format("%.2f", gain) + "%");
            ((TextView) view.findViewById(R.id.gain)).setTextColor(colorResolver.resolveCode(gain));
            view.findViewById(R.id.line).setVisibility(View.GONE);
        }
    }
}
