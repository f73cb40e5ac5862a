/*
 * Searches posts about one symbol by a typed keyword, ten per request, with two tabs that switch
 * the sort order. The text watcher stores the keyword, empties the list and posts a search for
 * page 1 that runs 400 ms after the last keystroke. The adapter's load-more calls loadPage(true),
 * which moves page forward. The response replaces the list for page 1 and appends later pages, and
 * an error on a later page moves page back. keyword, page and sortType are shared between these
 * paths and always read at request time.
 */
package com.sollenex.android.common.search;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.sobot.chat.utils.ToastUtil;
import com.viewpagerindicator.SimpleTabIndicator;
import com.sollenex.android.R;
import com.sollenex.android.base.ApiManager;
import com.sollenex.android.base.AppEngine;
import com.sollenex.android.base.util.NetworkUtil;
import com.sollenex.android.base.util.StatusUtil;
import com.sollenex.android.client.HostBoundListener;
import com.sollenex.android.common.widget.SNBSearchView;
import com.sollenex.android.commonui.util.ResourceUtil;
import com.sollenex.android.commonui.view.SNBEmptyView;
import com.sollenex.android.commonui.view.SNBShimmerLoadingView;
import com.sollenex.android.community.model.Status;
import com.sollenex.android.community.model.StatusArrayList;
import com.sollenex.android.community.timeline.SpacingItemDecoration;
import com.sollenex.android.community.timeline.TimelineAdapter;
import com.sollenex.android.community.timeline.TimelineLoadMoreView;
import com.sollenex.android.event.EventFacade;
import com.sollenex.android.event.TrackEvent;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.temp.AppBaseActivity;

import java.util.ArrayList;

public class StockStatusSearchActivity extends AppBaseActivity {

    @BindView(R.id.search_view)
    SNBSearchView searchView;

    @BindView(R.id.tab_indicator_view)
    SimpleTabIndicator simpleTabIndicator;

    @BindView(R.id.list_view)
    RecyclerView recyclerView;

    @BindView(R.id.refresh_layout)
    SmartRefreshLayout refreshLayout;

    @BindView(R.id.shimmer_loading_view)
    SNBShimmerLoadingView loadingView;

    /**
     * Title of the selected tab. onCreate replaces it with the intent extra and each tab click
     * replaces it again, and it decides sortType.
     */
    private String statusType = "新帖";
    private String symbol;
    private TimelineAdapter timelineAdapter;
    private TimelineLoadMoreView loadMoreView;
    private Handler handler = new Handler();
    private String keyword;
    /**
     * Page of the last request. It starts at 1, grows by one per load-more, drops back by one when
     * a later page fails, and returns to 1 on a new keyword or tab.
     */
    private int page = 1;
    /**
     * The pending debounced search posted on handler, kept so that the next keystroke can cancel
     * it before it runs.
     */
    private Runnable loadMoreRunnable;
    /**
     * Sort order sent with each request: time for the first tab title, alpha for any other.
     */
    private String sortType;

    /**
     * Wires the search box, tabs and list, then reports an open event with the symbol. statusType
     * is dereferenced right away, so the launching intent must carry extra_status_type.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }
        setContentView(R.layout.activity_search_stock_status);
        ButterKnife.bind(this);
        searchView.setHintText(getString(R.string.stock_status_search_input_hint_new));
        searchView.getCloseView().setTextColor(ResourceUtil.getThemeColor(R.attr.attr_text_level1_color, getTheme()));
        searchView.setCloseFromTop(true);
        searchView.setShowClose(true);
        searchView.setWatcher(textWatcher);
        searchView.focusInput();
        searchView.setupViews(this);
        handler.removeCallbacksAndMessages(null);
        statusType = getIntent().getStringExtra("extra_status_type");
        symbol = getIntent().getStringExtra("extra_symbol");
        sortType = statusType.equals("新帖") ? "time" : "alpha";
        simpleTabIndicator.setTitles(new String[]{"新帖", "热帖"});
        simpleTabIndicator.selectByTitle(statusType);
        simpleTabIndicator.setOnTabClickListener(tabListener);

        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        timelineAdapter = new TimelineAdapter("ssst", this);
        recyclerView.setAdapter(timelineAdapter);
        recyclerView.addItemDecoration(new SpacingItemDecoration());
        recyclerView.setItemAnimator(null);

        // With a preload number of 2, the adapter calls loadNextPage once the list scrolls to
        // within two items of its end.
        timelineAdapter.setEnableLoadMore(true);
        timelineAdapter.setPreLoadNumber(2);
        loadMoreView = new TimelineLoadMoreView();
        timelineAdapter.setLoadMoreView(loadMoreView);
        timelineAdapter.addDividerHeader();
        timelineAdapter.setOnLoadMoreListener(this::loadNextPage, recyclerView);
        // Pull-to-refresh stays off, so new results come only from typing, tab clicks or
        // load-more.
        refreshLayout.setEnableRefresh(false);
        timelineAdapter.setOnItemClickListener(this::onItemClick);
        // Until a keyword is typed, the empty slot shows a plain background instead of a
        // no-results hint.
        showBlankEmptyView();
        recyclerView.setOnTouchListener(this::hideKeyboardOnTouch);

        TrackEvent ssstEvent = new TrackEvent(1608, 0);
        ssstEvent.addProperty("symbol", symbol);
        EventFacade.report(ssstEvent);
    }

    /**
     * Load-more callback that advances page through loadPage.
     */
    private void loadNextPage() {
        loadPage(true);
    }

    /**
     * Opens the tapped post's detail screen with request code 100, then reports the click with the
     * current symbol and keyword.
     */
    private void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        final Status status = (Status) timelineAdapter.getData().get(position);
        StatusUtil.openStatusDetail(status, this, "ssst", 100);

        TrackEvent ssstItem = new TrackEvent(1608, 1);
        ssstItem.addProperty("symbol", symbol);
        ssstItem.addProperty("key", keyword);
        EventFacade.report(ssstItem);
    }

    /**
     * While the input has focus, a touch on the list hides the soft keyboard and clears that
     * focus. Returning false lets the list still handle the touch for scrolling and clicks.
     */
    private boolean hideKeyboardOnTouch(View view, MotionEvent motionEvent) {
        EditText inputView = searchView.getInputView();
        if (inputView.isFocused()) {
            final InputMethodManager manager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            manager.hideSoftInputFromWindow(inputView.getWindowToken(), 0);
            inputView.clearFocus();
        }
        return false;
    }

    /**
     * Empty view that fills the list with the theme background, so an empty keyword shows a blank
     * page.
     */
    private void showBlankEmptyView() {
        final View child = new View(this);
        final FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT
        );
        child.setLayoutParams(layoutParams);
        child.setBackgroundColor(
                ResourceUtil.getThemeColor(R.attr.attr_bg_color, getTheme()));
        timelineAdapter.setEmptyView(child);
    }

    /**
     * Empty view with a hint text. It is set once a keyword is present, so a search with zero
     * results shows the hint.
     */
    private void showSearchEmptyView() {
        SNBEmptyView emptyView = new SNBEmptyView(this);
        emptyView.setText("暂无搜索结果，换个词试试");
        timelineAdapter.setEmptyView(emptyView);
    }

    /**
     * Load-more moves page from n to n+1 (1 becomes 2 after the first results), any other call
     * restarts at 1, and the request follows.
     */
    private void loadPage(Boolean isLoadMore) {
        if (isLoadMore) {
            page += 1;
            requestSearch(page);
        } else {
            page = 1;
            requestSearch(page);
        }
    }

    /**
     * Sends one search for the current keyword, symbol and sortType, ten items per page, and does
     * nothing while the keyword is empty. The request reads the page field, while the callbacks
     * read the page parameter captured at call time; every caller here passes the field, so both
     * hold the same value.
     */
    private void requestSearch(int page) {
        if (TextUtils.isEmpty(keyword)) {
            return;
        }
        ApiManager.getHttpClient().searchStockStatuses(
                keyword,
                symbol,
                "all",
                this.page,
                10,
                -1L,
                sortType,
                false,
                -1,
                new HostBoundListener<ArrayList<Status>>(this) {
                    @Override
                    public void onResponse(ArrayList<Status> object) {
                        handleResponse(object);
                    }

                    // Ends the search-bar loading state and turns load-more off when the result
                    // reports no more items. It then replaces the list for page 1 and hides the
                    // shimmer, or appends a later page and ends the load-more spinner.
                    public void handleResponse(final ArrayList<Status> object) {
                        searchView.showSearchIcon();
                        refreshLayout.finishRefresh();
                        StatusArrayList statusArrayList = (StatusArrayList) object;
                        if (!statusArrayList.hasMore()) {
                            timelineAdapter.setEnableLoadMore(false);
                        }
                        if (object != null) {
                            if (page == 1) {
                                timelineAdapter.setStatuses((StatusArrayList) object);
                                loadingView.hide();
                            } else {
                                timelineAdapter.addData(object);
                                timelineAdapter.loadMoreComplete();
                            }
                        }
                    }

                    // Shows a network toast only when the device is offline, then clears the
                    // loading indicators. A failed later page rolls page back (3 returns to 2), so
                    // the next load-more asks for that page again, and the load-more view is set
                    // to status 3.
                    @Override
                    public void onErrorResponse(SNBFClientException snbFClientException) {
                        if (!NetworkUtil.isNetworkConnected()) {
                            ToastUtil.showToast(StockStatusSearchActivity.this, "网络异常，请检查！");
                        }
                        searchView.showSearchIcon();
                        loadingView.hide();
                        if (page > 1) {
                            StockStatusSearchActivity.this.page = page - 1;
                            timelineAdapter.loadMoreComplete();
                            loadMoreView.setLoadMoreStatus(3);
                        }
                    }
                }
        );
    }

    /**
     * Switching tabs changes the sort order, empties the list and searches page 1 again with the
     * current keyword, then reports the tab with the symbol. With no keyword, requestSearch
     * returns early and the list stays empty.
     */
    private SimpleTabIndicator.OnTabClickListener tabListener = new SimpleTabIndicator.OnTabClickListener() {
        @Override
        public void onTabClick(SimpleTabIndicator view, String title, int position, boolean selected) {
            statusType = title;
            sortType = statusType.equals("新帖") ? "time" : "alpha";
            timelineAdapter.getData().clear();
            timelineAdapter.notifyDataSetChanged();
            page = 1;
            requestSearch(page);

            TrackEvent sst = new TrackEvent(1608, 2);
            sst.addProperty("symbol", symbol);
            sst.addProperty("tab_name", title);
            EventFacade.report(sst);
        }
    };

    /**
     * Each change of the search text empties the list at once, and the request runs only 400 ms
     * after the last change.
     */
    private TextWatcher textWatcher = new TextWatcher() {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // An edit that replaces no characters stores the raw text; afterTextChanged then
            // overwrites it with the trimmed text.
            if (before == 0) {
                keyword = s.toString();
            }
        }

        // Example: typing a and then b within 400 ms removes the runnable posted for a, so one
        // request runs, for ab. Clearing the text to empty or spaces restores the blank view. A
        // search still queued then finds the keyword empty and returns without a request.
        @Override
        public void afterTextChanged(Editable s) {
            keyword = s.toString().trim();
            timelineAdapter.getData().clear();
            timelineAdapter.notifyDataSetChanged();
            if (!TextUtils.isEmpty(keyword)) {
                showSearchEmptyView();
                searchView.showLoading();
                handler.removeCallbacks(loadMoreRunnable);
                timelineAdapter.setKeyword(keyword);
                // search only after typing has paused
                loadMoreRunnable = () -> {
                    page = 1;
                    requestSearch(page);
                };
                handler.postDelayed(loadMoreRunnable, 400);
            } else {
                searchView.focusInput();
                showBlankEmptyView();
                timelineAdapter.notifyDataSetChanged();
            }
        }
    };

    /**
     * In night mode the activity sets the night theme directly; otherwise the base class picks the
     * theme.
     */
    @Override
    protected void applyMethodProviderTheme() {
        if (AppEngine.getInstance().isNightMode()) {
            setTheme(R.style.SNB_Theme_Night);
        } else {
            super.applyMethodProviderTheme();
        }
    }
}
