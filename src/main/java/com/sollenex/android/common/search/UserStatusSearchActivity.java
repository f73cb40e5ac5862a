/*
 * Lists a user's statuses in one of two modes. With a symbol extra it fetches that user's statuses
 * about the symbol and hides the search bar; otherwise it searches the user's statuses by a
 * keyword taken from the intent or typed into the search view. Every request goes through
 * loadData, which sets the page counter, and requestStatuses, which skips an empty keyword and
 * picks the endpoint; both endpoints report to onStatusesLoaded or onLoadError. Page 1 replaces
 * the list and later pages append through the adapter's load-more footer.
 */
package com.sollenex.android.common.search;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.sollenex.android.R;
import com.sollenex.android.base.AppEngine;
import com.sollenex.android.base.ApiManager;
import com.sollenex.android.base.util.ImageLoader;
import com.sollenex.android.base.util.ToastUtils;
import com.sollenex.android.client.HostBoundListener;
import com.sollenex.android.common.widget.SNBSearchView;
import com.sollenex.android.commonui.util.ResourceUtil;
import com.sollenex.android.commonui.view.SNBEmptyView;
import com.sollenex.android.commonui.view.SNBShimmerLoadingView;
import com.sollenex.android.community.StatusDetailActivity;
import com.sollenex.android.community.model.Status;
import com.sollenex.android.community.model.StatusArrayList;
import com.sollenex.android.community.model.User;
import com.sollenex.android.community.timeline.SpacingItemDecoration;
import com.sollenex.android.community.timeline.TimelineAdapter;
import com.sollenex.android.community.timeline.TimelineLoadMoreView;
import com.sollenex.android.event.EventFacade;
import com.sollenex.android.event.TrackEvent;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.temp.AppBaseActivity;

import java.util.ArrayList;
import java.util.Locale;

/**
 * 在用户的讨论中搜索，或展示个股相关讨论.
 */
public class UserStatusSearchActivity extends AppBaseActivity {

    @BindView(R.id.shimmer_loading_view)
    SNBShimmerLoadingView loadingView;
    @BindView(R.id.search_view_container)
    RelativeLayout searchViewContainer;
    @BindView(R.id.search_view)
    SNBSearchView searchView;
    @BindView(R.id.refresh_layout)
    SmartRefreshLayout refreshLayout;
    @BindView(R.id.user_status_search_listview)
    RecyclerView recyclerView;

    /**
     * Required: requestStatuses reads its id and the search hint uses its screen name.
     */
    private User user;
    private String keyword = "";
    /**
     * Counted from 1; raised before a load-more request and lowered again if that request fails.
     */
    private int page = 1;
    private TimelineAdapter adapter;
    private String symbol;

    /**
     * On each edit the list is cleared and the adapter reattached. A non-empty trimmed keyword
     * starts a page-1 load, and an empty one shows the blank view.
     */
    private TextWatcher textWatcher = new TextWatcher() {

        @Override
        public void afterTextChanged(Editable s) {
            keyword = s.toString().trim();
            adapter.getData().clear();
            recyclerView.setAdapter(adapter);
            if (!TextUtils.isEmpty(keyword)) {
                if (adapter != null) {
                    adapter.setKeyword(keyword);
                }
                loadData(false);
                return;
            } else {
                showBlankEmptyView();
                adapter.notifyDataSetChanged();
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start,
                                      int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start,
                                  int before, int count) {
            // before == 0 means characters were inserted without replacing any; afterTextChanged
            // then replaces this raw text with the trimmed form.
            if (before == 0) {
                // add
                keyword = s.toString();
            }
        }
    };

    @SuppressLint("ClickableViewAccessibility")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_status_search);
        ButterKnife.bind(this);
        user = getIntent().getParcelableExtra("extra_user");
        keyword = getIntent().getStringExtra("extra_keyword");
        symbol = getIntent().getStringExtra("extra_symbol");
        // The source property tells apart the symbol mode and the profile mode in the reported
        // event.
        TrackEvent trackEvent = new TrackEvent(2705,0);
        if(!TextUtils.isEmpty(symbol)){
            setTitle("相关讨论");
            searchViewContainer.setVisibility(View.GONE);
            trackEvent.addProperty("source","个股粉丝页");
        }else {
          getSupportActionBar().hide();
          trackEvent.addProperty("source","个人页");
        }
        EventFacade.report(trackEvent);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new TimelineAdapter("usst", this);
        recyclerView.setAdapter(adapter);
        recyclerView.addItemDecoration(new SpacingItemDecoration());
        recyclerView.setItemAnimator(null);
        adapter.setEnableLoadMore(true);
        // Asks the adapter to start loading the next page a couple of items before the end of the
        // list.
        adapter.setPreLoadNumber(2);
        adapter.setLoadMoreView(new TimelineLoadMoreView());
        adapter.addDividerHeader();
        refreshLayout.setEnableRefresh(false);
        adapter.setOnLoadMoreListener(() -> this.loadMore(), recyclerView);
        showBlankEmptyView();
        adapter.setOnItemClickListener((adapter, view, position) -> this.onItemClick(adapter, view, position));
        recyclerView.setOnTouchListener((v, event) -> this.onTouch(v, event));

        // Without a keyword the search view is set up for typing; with one, the title is set and
        // the refresh animation runs for the first load.
        if (TextUtils.isEmpty(keyword)) {
            setupSearchView();
        } else {
            setTitle("相关讨论");
            refreshLayout.autoRefresh();
        }
        // In typing mode the keyword is empty, so requestStatuses returns at once and nothing
        // loads until the user types.
        loadData(false);
    }

    private void loadMore() {
        loadData(true);
    }

    private void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        // Reads from the adapter field, not the lambda parameter; null entries are ignored.
        Status status = (Status) this.adapter.getData().get(position);
        if (status != null) {
            Intent statusIntent = new Intent(this, StatusDetailActivity.class);
            statusIntent.putExtra("status", status);
            statusIntent.putExtra("extra_source", "usst");

            startActivity(statusIntent);
        }
    }

    /**
     * Hides the keyboard and clears the input focus when the list is touched, and returns false so
     * the list still handles the touch.
     */
    private boolean onTouch(View v, MotionEvent event) {
        EditText inputView = searchView.getInputView();
        if (inputView.isFocused()) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(inputView.getWindowToken(), 0);
            inputView.clearFocus();
        }
        return false;
    }

    /**
     * A plain view in the theme background, shown before any search has run; showNoResultView
     * replaces it once a search comes back empty.
     */
    private void showBlankEmptyView() {
        View neutralView = new View(this);
        neutralView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        neutralView.setBackgroundColor(ResourceUtil.getThemeColor(R.attr.attr_bg_color, getTheme()));
        adapter.setEmptyView(neutralView);
    }

    private void showNoResultView() {
        SNBEmptyView emptyView = new SNBEmptyView(this);
        emptyView.setText("暂无搜索结果，换个词试试");
        adapter.setEmptyView(emptyView);
    }

    private void setupSearchView() {
        searchView.setHintText(String.format(Locale.CHINA, "搜索%s的讨论", ImageLoader.getScreenName(user)));
        searchView.setShowClose(true);
        searchView.setWatcher(textWatcher);
        searchView.focusInput();
        searchView.setupViews(this);
    }

    /**
     * Load-more from page 3 requests page 4; a fresh load resets to page 1.
     */
    private void loadData(Boolean isLoadMore) {
        if (isLoadMore) {
            page++;
            requestStatuses(page);
        } else {
            page = 1;
            requestStatuses(page);
        }
    }

    private void requestStatuses(int page) {
        // In symbol mode the keyword from the intent must also be non-empty, or no request is
        // made.
        if (TextUtils.isEmpty(keyword)) {
            return;
        }
        searchView.showLoading();

        // A non-null symbol selects the symbol endpoint; the keyword is then not sent. Both
        // endpoints use a page size of 20.
        if(symbol!=null){
            ApiManager.getHttpClient().getSymbolUserStatuses(symbol, user.getUserId(), page, 20, new HostBoundListener<ArrayList<Status>>(this) {
                @Override
                public void onResponse(ArrayList<Status> statuses) {
                    onStatuses(statuses);
                }

                public void onStatuses(ArrayList<Status> statuses) {
                    onStatusesLoaded(statuses, page);
                }

                @Override
                public void onErrorResponse(SNBFClientException e) {
                    onLoadError(e);
                }
            });
        }else{
            ApiManager.getHttpClient().searchUserStatuses(keyword, user.getUserId(), page, 20, new HostBoundListener<ArrayList<Status>>(this) {
                @Override
                public void onResponse(ArrayList<Status> statuses) {
                    onStatuses(statuses);
                }

                public void onStatuses(ArrayList<Status> statuses) {
                    onStatusesLoaded(statuses, page);
                }

                @Override
                public void onErrorResponse(SNBFClientException e) {
                    onLoadError(e);
                }
            });
        }

    }

    public void onStatusesLoaded(ArrayList<Status> statuses, int page) {
        searchView.showSearchIcon();
        refreshLayout.finishRefresh();

        // The no-result view is shown only while the list is empty, so setting it on a later page
        // leaves the rows visible.
        if (statuses == null || statuses.size() < 1) {
            showNoResultView();
        }
        // A null result also ends the load-more footer when it came from a later page.
        if (statuses == null) {
            loadingView.stopLoading();
            if (page > 1) {
                this.adapter.loadMoreEnd();
            }
            return;
        }

        // The client must return a StatusArrayList here, because hasMore is read from it to decide
        // whether load-more stays on.
        StatusArrayList s = (StatusArrayList) statuses;

        if (!s.hasMore()) {
            adapter.setEnableLoadMore(false);
        }

        // Page 1 replaces all rows and stops the shimmer; a later page closes the footer and
        // appends.
        if (page == 1) {
            this.adapter.setStatuses(statuses);
            loadingView.stopLoading();
        } else {
            this.adapter.loadMoreComplete();
            this.adapter.addData(s);
        }

    }

    public void onLoadError(SNBFClientException e) {
        searchView.showSearchIcon();
        loadingView.stopLoading();
        // Rolls the counter back so the retry asks for the same page: if page 3 fails, page
        // returns to 2 and the next load-more asks for 3 again. A page-1 failure only stops the
        // loading views and shows the error.
        if (page > 1) {
            page--;
            this.adapter.loadMoreFail();
        }
        ToastUtils.showError(e);
    }

    @Override
    protected void applyMethodProviderTheme() {
        // The theme follows the app-wide night-mode flag.
        if (AppEngine.getInstance().isNightMode()) {
            setTheme(R.style.SNB_Theme_Night);
        } else {
            setTheme(R.style.SNB_Theme);
        }
    }
}
