/*
 * Shows a fund ranking list that loads page by page as the user pulls up. onCreate reads the rank
 * type and title from the intent, sets up a pull-up list and loads page 1; each pull-up asks for
 * currentPage + 1. A response sets currentPage from the server's current_page. A page-1 response
 * resets items to a single placeholder row, which the adapter draws as the column header, so fund
 * rows start at index 1. Tapping a fund row opens its info page through the URL opener.
 */
package com.sollenex.android.stockmodule.quotecenter.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.rensara.framework.base.GsonHolder;
import com.rensara.framework.log.debug.LogManager;
import com.rensara.framework.router.DefaultUrlOpener;
import com.sollenex.android.commonui.theme2.DisplayUtils;
import com.sollenex.android.commonui.util.ResourceUtil;
import com.sollenex.android.common.widget.ptr.PullToRefreshBase;
import com.sollenex.android.common.widget.ptr.PullToRefreshListView;
import com.sollenex.android.stockmodule.StockModuleBaseActivity;
import com.sollenex.android.stockmodule.R;
import com.sollenex.android.stockmodule.model.RankItem;
import com.sollenex.android.stockmodule.quotecenter.fragment.MultiRankFragment;
import com.sollenex.util.PrivilegeConfig;

import java.util.ArrayList;
import java.util.List;

public class FundFilterRankActivity extends StockModuleBaseActivity {
    /**
     * Taken from the intent's "type" extra and sent as the request's type option.
     */
    String rankType;

    // how we will show this rank
    String pageTitle;

    final String category = "fund";

    PullToRefreshListView listView;
    /**
     * Last page the server reported. The next pull-up loads currentPage + 1.
     */
    int currentPage = 1;
    /**
     * Once page 1 has loaded, index 0 holds a placeholder for the header and fund rows follow it.
     */
    List<RankItem> items = new ArrayList<>();

    RankAdapter adapter;
    PrivilegeConfig colorHelper = PrivilegeConfig.getInstance();

    Activity activity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
        rankType = getIntent().getStringExtra("type");
        pageTitle = getIntent().getStringExtra("title");
        setTitle("\u96ea\u7403\u2014" + pageTitle);
        listView = new PullToRefreshListView(this);
        // Pull-up only, so the list can only page forward and has no pull-down reload.
        listView.setMode(PullToRefreshBase.MODE_PULL_UP_TO_REFRESH);
        listView.setBackgroundResource(ResourceUtil.getThemeResourceId(R.attr.attr_background_color,
                getTheme()));
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Asks for the page after the last one the server reported.
                loadPage(currentPage + 1);
            }
        });
        ListView listView2 = (ListView)listView.getRefreshableView();
        listView2.setDivider(null);
        listView2.setDividerHeight(0);

        adapter = new RankAdapter();
        listView2.setAdapter(adapter);

        loadPage(currentPage);

        setContentView(listView);
    }

    void loadPage(int which) {
        JsonObject options = new JsonObject();
        // Page and size go out as strings: 20 rows per request, ordered by "td".
        options.addProperty("page", String.valueOf(which));
        options.addProperty("size", String.valueOf(20));// @todo  why 20 item one page
        options.addProperty("type", rankType);
        options.addProperty("order_by", "td");

        MultiRankFragment.request("/v3/filter/fund", "get", options, new MultiRankFragment.ResultCallback() {
            @Override
            public void onSuccess(JsonElement responseData) {
                // Ends the pull indicator before any checks, so it stops even when the body is not
                // a success result.
                listView.onRefreshComplete();
                if (responseData.isJsonObject()) {
                    JsonObject result = responseData.getAsJsonObject();
                    // Only result_code 0 is processed. Any other code, a missing code, or a
                    // non-object body leaves the list unchanged.
                    if (result.has("result_code") && result.get("result_code").getAsInt() == 0) {
                        JsonObject data = result.get("data").getAsJsonObject();


                        if (data.has("current_page")) {
                            // Uses the server's page number rather than the requested one. If
                            // current_page is absent, currentPage keeps its old value.
                            currentPage = data.get("current_page").getAsInt();
                        }

                        List<RankItem> list = GsonHolder.INSTANCE.getGson().fromJson(data.get("items"), new TypeToken<ArrayList<RankItem>>() {
                        }.getType());

                        // On page 1 the list is rebuilt starting with a placeholder whose f_type
                        // is "title". getView draws position 0 as the header whatever that row
                        // holds.
                        if (currentPage == 1) {
                            items.clear();
                            RankItem dumyFirst = new RankItem();
                            dumyFirst.f_type = "title";
                            items.add(dumyFirst);
                        }

                        // An empty page ends paging: pull-up is disabled, and nothing shown here
                        // enables it again.
                        if (list.size() == 0) {
                            listView.setPullToRefreshEnabled(false);
                        }

                        items.addAll(list);
                        adapter.notifyDataSetChanged();

                    }
                }
            }

            @Override
            public void onFailure() {
                LogManager.INSTANCE.debug("  faild ");
                listView.onRefreshComplete();
            }
        }, this);
    }

    public class RankAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // Includes the header placeholder, so n fund rows give a count of n + 1.
            return items.size();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Position 0 is always the header, inflated fresh with three fixed column titles.
            if (position == 0) {
                View view = LayoutInflater.from(activity).inflate(R.layout.stock_rank_list_title, parent, false);

                TextView columnOne = view.findViewById(R.id.title_colum_one);
                columnOne.setText("\u540d\u79f0");
                TextView columnTwo = view.findViewById(R.id.title_colum_two);
                columnTwo.setText("\u51c0\u503c");
                TextView columnThree = view.findViewById(R.id.title_colum_three);
                columnThree.setText("\u65e5\u6da8\u5e45");
                return view;
            } else {
                // Each row is inflated anew without reusing convertView, then wrapped with a
                // hidden group divider.
                View contentView = LayoutInflater.from(activity).inflate(R.layout.stock_rank_list_item, parent, false);
                contentView = wrapWithDivider(contentView);
                final RankItem item = items.get(position);

                TextView stockName = contentView.findViewById(R.id.stock_name);
                stockName.setText(item.fdName);
                TextView stockCode = contentView.findViewById(R.id.stock_code);
                stockCode.setText(item.fdCode);

                // A yield that fails to parse is logged and shown as 0.
                double changeRate = 0;
                try {
                    changeRate = Double.valueOf(item.yield);
                } catch (Exception e) {
                    LogManager.INSTANCE.error(e);
                }

                TextView columnTwo = contentView.findViewById(R.id.column_two);
                columnTwo.setText(item.unitNav);
                TextView columnThree = contentView.findViewById(R.id.column_three);
                columnThree.setTextColor(colorHelper.resolveCode(changeRate));
                // Positive values get a leading plus: "1.234" shows as "+1.23%", "-0.5" as
                // "-0.50%", and 0 as "0.00%". colorHelper resolves the text color from the same
                // value.
                columnThree.setText((changeRate > 0 ? "+" : "") + String.format("%.2f", changeRate) + "%");
                // event handler of whole view item
                contentView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String url = "https://danjuanfunds.com/info/" + item.fdCode + "?channel=1300100159";
                        DefaultUrlOpener.INSTANCE.open(activity, url);
                    }
                });

                if (contentView.findViewById(R.id.stock_rank_group_divider) != null) {
                    // Only the last row shows the divider block below it.
                    boolean showBottomDivider = position == getCount() - 1;
                    contentView.findViewById(R.id.stock_rank_group_divider)
                            .setVisibility(showBottomDivider ? View.VISIBLE : View.GONE);
                }

                return contentView;
            }
        }

        /**
         * Stacks the row above a 10 dp block in the background color with a 1 px line at its top.
         * The block starts hidden and carries the id getView looks up.
         */
        private View wrapWithDivider(View contentView) {
            LinearLayout toReturn = new LinearLayout(contentView.getContext());
            toReturn.setLayoutParams(new AbsListView.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT));
            toReturn.setOrientation(LinearLayout.VERTICAL);
            toReturn.addView(contentView);
            LinearLayout groupDivider = new LinearLayout(contentView.getContext());
            groupDivider.setOrientation(LinearLayout.VERTICAL);
            groupDivider.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    (int)DisplayUtils.dipToPxFloat(10)));
            groupDivider.setBackgroundColor(ResourceUtil.getThemeColor(R.attr.attr_background_color,
                    contentView.getContext().getTheme()));
            groupDivider.setId(R.id.stock_rank_group_divider);

            View divider = new View(contentView.getContext());
            divider.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1));
            divider.setBackgroundColor(ResourceUtil.getThemeColor(R.attr.attr_toolbar_line_color,
                    contentView.getContext().getTheme()));
            groupDivider.addView(divider);

            groupDivider.setVisibility(View.GONE);
            toReturn.addView(groupDivider);
            return toReturn;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

    }
}
