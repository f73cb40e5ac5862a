/*
 * Shows stock and fund search results in a list paged 20 at a time, with the click behaviour
 * chosen by searchType. In mode 0, rows show follow state and price, and a click opens the stock
 * page. In mode 1, a click hands the chosen stock back to the calling activity. When quick-follow
 * mode is set through setQuickFollowMode, a click or a follow broadcast returns the symbol and
 * closes the screen. A local broadcast receiver, registered in onCreate and removed in onDestroy,
 * keeps each row's followed flag in step with follow changes.
 */
package com.sollenex.android.common.search;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.sollenex.android.R;
import com.sollenex.android.base.util.IntentFactory;
import com.sollenex.android.common.search.listener.StockSearchCallbacks;
import com.sollenex.android.common.search.adapter.StockSearchAdapter;
import com.sollenex.android.common.search.presenter.StockSearchPresenter;
import com.sollenex.android.stockmodule.StockCodeMapper;
import com.sollenex.android.stockmodule.util.AppRouter;
import com.sollenex.temp.AppBaseActivity;
import com.sollenex.temp.classes.Presenter;
import com.sollenex.temp.stock.Stock;

import java.util.ArrayList;

/**
 * 股票、基金搜索结果页fragment
 */
public class StockSearchFragment extends BaseSearchFragment implements StockSearchCallbacks.StockListCallback {

    private View rootView;
    @BindView(R.id.layout_refresh)
    SmartRefreshLayout refreshLayout;
    @BindView(R.id.list)
    RecyclerView listView;

    private StockSearchAdapter adapter;

    /**
     * Next page index. It is reset to 1 by onSearch and raised only after a full page of 20.
     */
    private int page = 1;

    //是否加自选快捷模式
    private boolean quickFollowMode = false;

    @Override
    public Presenter createPresenter() {
        return buildPresenter();
    }

    public StockSearchCallbacks.StockSelectCallback buildPresenter() {
        return new StockSearchPresenter(this, keyword);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (rootView != null) {
            return rootView;
        }
        rootView = inflater.inflate(R.layout.fragment_search_new, container, false);

        ButterKnife.bind(this, rootView);

        setupEmptyView(rootView);
        return rootView;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            this.keyword = args.getString("extra_keyword");
        }

        //注册关注状态变化的广播
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.sollenex.android.action.followStock");
        // Registered here and removed in onDestroy, so follow updates arrive for the fragment's
        // whole lifetime.
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(followReceiver, filter);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(followReceiver);
    }

    @Override
    protected void setupEmptyView(View rootView) {
        super.setupEmptyView(rootView);

        listView.setLayoutManager(new LinearLayoutManager(getContext()));
        refreshLayout.setEnableRefresh(false);
        refreshLayout.setEnableLoadMore(true);

        adapter = new StockSearchAdapter(getActivity());
        adapter.setHighlight(true, keyword);
        // The follow button and price are shown only in mode 0.
        adapter.setShowFollow(searchType == 0);
        adapter.setShowPrice(searchType == 0);
        listView.setAdapter(adapter);
        // The empty view is attached at setup, so an empty list shows it from the start.
        adapter.setEmptyView(emptyView);

        adapter.setOnItemClickListener((adapter, view, position) -> onItemClicked(adapter, view, position));
        refreshLayout.setOnLoadMoreListener((com.scwang.smartrefresh.layout.listener.OnLoadMoreListener) refresh -> onLoadMore(refresh));

        setupTouchHideKeyboard(listView);
    }


    private void onItemClicked(BaseQuickAdapter adapter, View view, int position) {

        Stock resultItem = (Stock) adapter.getItem(position);

        if (quickFollowMode && resultItem != null) {
            //需要返回股票代码
            returnStockCode(resultItem.getSymbol());
            return;
        }

        if (searchType == 0) {
            if (resultItem == null || TextUtils.isEmpty(resultItem.getSymbol()) || TextUtils.isEmpty(resultItem.getName())) {
                return;
            }

            // Symbols of CSI plus exactly four digits, such as CSI1234, and the three-digit CSI666
            // and CSI999 are not opened. A message is shown through the app info instead, if one
            // is available.
            if (resultItem.getSymbol() != null
                    && (resultItem.getSymbol().matches("^CSI\\d{4}$") || resultItem.getSymbol().equalsIgnoreCase("CSI666") || resultItem.getSymbol().equalsIgnoreCase("CSI999"))) { //中证指数
                if (AppRouter.getAppInfo() != null) {
                    AppRouter.getAppInfo().showMessage(getActivity(), resultItem.getSymbol());
                }
                return;
            }

            Stock stock = new Stock(resultItem.getName(), resultItem.getSymbol());
            stock.setType(resultItem.getType());
            Intent intent = IntentFactory.createStockIntent(getContext(), stock);
            // Opens the stock page as a new task, clearing any activities above an existing
            // instance of it.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("extra_trace_source", resultItem.getTraceSource());
            // The come-from type is derived from the search type by StockCodeMapper.
            intent.putExtra("extra_come_from_type", StockCodeMapper.getRankCode(getSearchType()));
            startActivity(intent);

            if (searchListener != null) {
                searchListener.onTrackEvent(2, 2, resultItem.getSymbol(), 0L, position);
            }

        } else if (searchType == 1) {
            ((StockSearchCallbacks.StockSelectCallback) presenter).onStockSelected(resultItem);

            // The selected stock goes back as extra_stock, along with the first-char flag copied
            // from the host's launch intent (default false).
            Bundle bundle = new Bundle();
            bundle.putParcelable("extra_stock", resultItem);
            Intent intent = new Intent();
            intent.putExtras(bundle);
            if (getActivity() != null) {
                intent.putExtra("extra_has_input_first_char", getActivity().getIntent().getBooleanExtra("extra_has_input_first_char", false));
            }
            getActivity().setResult(Activity.RESULT_OK, intent);
            getActivity().finish();
        }
    }

    /**
     * Requests the current page of 20. True marks this as load-more rather than a fresh search.
     */
    private void onLoadMore(RefreshLayout refreshLayout) {
        ((StockSearchCallbacks.StockSelectCallback) presenter).loadStocks(keyword, page, 20, true);
    }

    @Override
    public void onSearch(String keyword) {
        if (listView == null || adapter == null || presenter == null) {
            return;
        }
        listView.scrollToPosition(0);
        this.keyword = keyword;
        page = 1;
        refreshLayout.setEnableLoadMore(true);
        adapter.setHighlight(true, this.keyword);
        ((StockSearchCallbacks.StockSelectCallback) presenter).loadStocks(keyword, page, 20, false);
    }

    @Override
    public void onStocksLoaded(String keyword, ArrayList<Stock> stocks, boolean loaded) {

        // Replies for a keyword other than the current one are discarded, unless keyword is null.
        if (this.keyword != null && !this.keyword.equals(keyword)) return;

        if (!loaded) {
            adapter.getData().clear();
            adapter.notifyDataSetChanged();
            if (searchListener != null) {
                searchListener.onSearchLoading(true);
            }
        }

        if ((stocks == null || stocks.size() == 0) && !loaded) {
            refreshLayout.finishLoadMore(0);
            return;
        }


        if (stocks != null) {
            adapter.addData(stocks);
        }

        // Exactly 20 or more rows means another page may exist. For example, 20 rows move page
        // from 1 to 2, while 13 rows turn load-more off.
        if (stocks != null && stocks.size() >= 20) {
            page++;
            refreshLayout.finishLoadMore(0);
            refreshLayout.setEnableLoadMore(true);
        } else {
            refreshLayout.finishLoadMore(false);
            refreshLayout.setEnableLoadMore(false);
        }

    }


    @Override
    public void onStocksReceived(ArrayList<Stock> stocks) {

        // Mode 0 ignores this full-list replacement. In other modes the list is cleared and paging
        // is disabled.
        if (searchType == 0) {
            return;
        }

        adapter.getData().clear();
        adapter.notifyDataSetChanged();
        refreshLayout.setEnableLoadMore(false);

        // In quick-follow mode the cleared list stays empty.
        if (!quickFollowMode && stocks != null && stocks.size() != 0) {
            adapter.addData(stocks);
            listView.smoothScrollToPosition(0);
        }
    }

    public void setQuickFollowMode(boolean quickFollowMode) {
        this.quickFollowMode = quickFollowMode;
    }

    /**
     * 从自选搜索调用时，返回股票代码
     *
     * @param code
     */
    private void returnStockCode(String code) {
        Intent returnIntent = new Intent();
        returnIntent.putExtra("extra_quick_follow_stock_code", code);
        AppBaseActivity activity = ((AppBaseActivity) getActivity());
        activity.setResult(Activity.RESULT_OK, returnIntent);
        activity.finishWithAnimation(R.anim.default_fade_in, R.anim.default_fade_out);
    }

    /**
     * Handles follow changes broadcast under the followStock action, each carrying extra_symbol
     * and extra_followed.
     */
    private BroadcastReceiver followReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String symbol = intent.getStringExtra("extra_symbol");
            boolean followed = intent.getBooleanExtra("extra_followed", false);
            // A broadcast without a symbol is ignored.
            if (symbol == null) {
                return;
            }

            // In quick-follow mode, a follow (but not an unfollow) returns that symbol and closes
            // the screen before any row is updated.
            if (quickFollowMode && followed) {
                returnStockCode(symbol);
            }

            if (adapter == null) {
                return;
            }

            // Only the first row whose symbol matches is updated and redrawn.
            for (int i = 0; i < adapter.getData().size(); i++) {
                if (symbol.equals(adapter.getData().get(i).getSymbol())) {
                    adapter.getData().get(i).setFollowed(followed);
                    adapter.notifyItemChanged(i);
                    break;
                }
            }

        }
    };
}
