/*
 * Shows a fund's daily net-value history, keyed by the "code" intent extra, as a pull-to-refresh
 * list under a fixed header row. onCreate sets up the list and asks loadPage for the first page,
 * and each pull asks for the page after currentPage. The success callback updates currentPage from
 * the server reply and fills navItems, which is shared with NavHistoryAdapter, then tells the
 * adapter to redraw. The adapter maps list position 0 to the header and position n to navItems
 * entry n-1.
 */
package com.sollenex.android.stock.fund;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.sollenex.android.R;
import com.sollenex.android.commonui.theme.ThemeManager;
import com.sollenex.android.base.AlgorithmApi;
import com.sollenex.android.base.util.ChartScaler;
import com.rensara.framework.base.GsonHolder;
import com.logging.core.Logger;
import com.sollenex.android.client.ClientCallback;
import com.sollenex.android.common.BaseActivity;
import com.sollenex.android.common.model.fund.NavHistoryItem;
import com.sollenex.android.common.widget.ptr.PullToRefreshBase;
import com.sollenex.android.common.widget.ptr.PullToRefreshListView;
import com.sollenex.android.foundation.http.SNBFClientException;

import java.util.ArrayList;
import java.util.List;

public class FundNavHistoryActivity extends BaseActivity {
    PullToRefreshListView refreshListView;
    NavHistoryAdapter adapter;
    ChartScaler colorHelper = ChartScaler.getInstance();

    final String bizTag = "fund";
    String fundCode;
    /**
     * Page number last reported by the server. It starts at 1, and each pull requests currentPage
     * + 1.
     */
    int currentPage = 1;
    /**
     * Rows shown below the header. Only loadPage's success path changes this list, and the adapter
     * reads it on every redraw.
     */
    List<NavHistoryItem> navItems = new ArrayList<>();

    @Override
    protected void applyTheme() {
        if (ThemeManager.getInstance().isNightMode()) {
            this.setTheme(R.style.SNB_Theme_Night);
        } else {
            this.setTheme(R.style.SNB_Theme);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        fundCode = getIntent().getStringExtra("code");
        setTitle("历史净值");

        refreshListView = new PullToRefreshListView(this, 2);
        refreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull never re-reads from the start. With currentPage at 3 this asks for page
                // 4, and currentPage moves only when a successful reply reports its page.
                loadPage(currentPage + 1);
            }
        });
        ListView listView = (ListView) refreshListView.getRefreshableView();
        listView.setDivider(null);
        listView.setDividerHeight(0);
        adapter = new NavHistoryAdapter();
        listView.setAdapter(adapter);

        loadPage(currentPage);
        setContentView(refreshListView);
    }

    void loadPage(int page) {
        AlgorithmApi.getInstance();
        AlgorithmApi.getClient().getFundNavHistory(fundCode, page, new ClientCallback<JsonObject>(this) {
            @Override
            public void onSuccess(JsonObject response) {
                // The pull indicator is ended before any check, so a reply with a non-zero
                // result_code also stops it while leaving the list untouched.
                refreshListView.onRefreshComplete();
                if (response.has("result_code") && response.get("result_code").getAsInt() == 0) {
                    JsonObject data = response.get("data").getAsJsonObject();
                    if (data.has("current_page")) {
                        // When current_page is absent, currentPage keeps its previous value, and
                        // the page-one check below uses that value.
                        currentPage = data.get("current_page").getAsInt();
                    }
                    List<NavHistoryItem> items = GsonHolder.getGson().fromJson(data.get("items"), new TypeToken<ArrayList<NavHistoryItem>>() {
                    }.getType());
                    // Page one replaces the list instead of extending it. For example, after pages
                    // 1 and 2 are shown, a reply reporting current_page 1 clears both before
                    // adding its items. Later pages append in the order their replies arrive.
                    if (currentPage == 1) {
                        navItems.clear();
                    }
                    navItems.addAll(items);
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onFailure(SNBFClientException error) {
                // Failures are logged and end the pull; currentPage is unchanged, so the next pull
                // asks for the same page again.
                refreshListView.onRefreshComplete();
                Logger.error(bizTag, error.getLocalizedMessage());
            }
        });
    }

    public class NavHistoryAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            // One extra slot holds the header row at position 0, so an empty history still shows
            // the header.
            return navItems.size() + 1;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A view is inflated only when no recycled view is offered. A reused view may have
            // been either a header or a data row, so fillRow sets every text, colour and line
            // visibility in both branches.
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.fund_history_item, parent, false);
            }
            fillRow(position, convertView);
            return convertView;
        }

        void fillRow(int pos, View convertView) {
            if (pos == 0) {
                ((TextView) convertView.findViewById(R.id.date)).setTextColor(convertView.getResources().getColor(R.color.blk_level1));
                ((TextView) convertView.findViewById(R.id.date)).setText("日期");
                ((TextView) convertView.findViewById(R.id.nav)).setText("净值");
                ((TextView) convertView.findViewById(R.id.nav)).setTextColor(convertView.getResources().getColor(R.color.blk_level1));
                ((TextView) convertView.findViewById(R.id.gain)).setText("日涨幅");
                ((TextView) convertView.findViewById(R.id.gain)).setTextColor(convertView.getResources().getColor(R.color.blk_level1));
                convertView.findViewById(R.id.line).setVisibility(View.VISIBLE);
            } else {
                // Positions are shifted by one for the header, so position 1 shows navItems entry
                // 0.
                NavHistoryItem item = navItems.get(pos - 1);
                ((TextView) convertView.findViewById(R.id.date)).setTextColor(convertView.getResources().getColor(R.color.blk_level2));
                ((TextView) convertView.findViewById(R.id.date)).setText(item.date);
                ((TextView) convertView.findViewById(R.id.nav)).setText(item.nav);
                ((TextView) convertView.findViewById(R.id.nav)).setTextColor(convertView.getResources().getColor(R.color.blk_level2));
                // A percentage of 1.234 gives "+1.23%" and -0.5 gives "-0.50%". A value of 0 gets
                // no sign and gives "0.00%". The colour comes from the same number.
                Double d = Double.valueOf(item.percentage);
                String percentage = "";
                if (d.doubleValue() > 0) {
                    percentage += "+";
                }
                percentage += String.format("%.2f", d) + "%";
                ((TextView) convertView.findViewById(R.id.gain)).setText(percentage);
                ((TextView) convertView.findViewById(R.id.gain)).setTextColor(colorHelper.getColor(d.doubleValue()));
                // The separator line shows only under the header row.
                convertView.findViewById(R.id.line).setVisibility(View.GONE);
            }
        }
    }
}
