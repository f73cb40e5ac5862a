/*
 * Shows a composite search result page: a RecyclerView of posts, with a header that holds up to
 * three matching users, up to three stocks plus a brand ad, one topic and one live entry. A new
 * search resets the paging and sort state and asks CompositeSearchPresenter for page 1. The
 * presenter's result comes back through renderSearchInfo, which redraws the header sections only
 * for a fresh, non-sort result and passes the posts to renderStatusList. renderStatusList replaces
 * or appends list data and moves the shared page counter forward; load-more and sort changes reuse
 * keyword, secondaryKeyword, sortType and page. Local broadcasts keep follow states in the header
 * in sync, and scroll, resume and visibility callbacks report exposure and ad tracking events.
 */
package com.sollenex.android.common.search;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.collection.LongSparseArray;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.sollenex.android.R;
import com.sollenex.android.base.legacy.PreferenceHelper;
import com.sollenex.android.base.legacy.SnowballPrefs;
import com.sollenex.android.base.util.RemoteConfigSync;
import com.sollenex.android.base.util.RxSchedulers;
import com.sollenex.android.base.util.DensityUtils;
import com.sollenex.android.base.util.IntentFactory;
import com.sollenex.android.base.util.StatusUtil;
import com.sollenex.android.common.UrlRouter;
import com.sollenex.android.common.format.JsonHelper;
import com.sollenex.android.common.format.TimeUtils;
import com.sollenex.android.common.guide.GuideManager;
import com.sollenex.android.common.model.SearchAdVert;
import com.sollenex.android.common.model.SearchInfo;
import com.sollenex.android.common.model.SearchMeta;
import com.sollenex.android.common.model.SearchTag;
import com.sollenex.android.common.search.adapter.StatusSearchAdapter;
import com.sollenex.android.common.search.presenter.CompositeSearchPresenter;
import com.sollenex.android.common.search.view.BrandAdView;
import com.sollenex.android.common.search.view.LiveSearchView;
import com.sollenex.android.common.search.view.StockSearchView;
import com.sollenex.android.common.search.view.TopicSearchView;
import com.sollenex.android.common.search.view.UserSearchView;
import com.sollenex.android.commonui.view.SNBShimmerLoadingView;
import com.sollenex.android.community.StatusDetailActivity;
import com.sollenex.android.community.UserProfileActivity;
import com.sollenex.business.community.model.QuoteCards;
import com.sollenex.android.community.model.Status;
import com.sollenex.android.community.model.User;
import com.sollenex.android.community.topic.TopicWordActivity;
import com.sollenex.android.cube.model.LiveSearchModel;
import com.sollenex.android.cube.model.TopicModel;
import com.sollenex.android.event.EventFacade;
import com.sollenex.android.event.TrackEvent;
import com.sollenex.android.stockmodule.StockCodeMapper;
import com.sollenex.android.stockmodule.util.AppRouter;
import com.sollenex.stock.StockDetailNavigator;
import com.sollenex.temp.classes.Presenter;
import com.sollenex.temp.stock.Stock;
import com.sollenex.gear.account.AccountSession;
import com.google.gson.JsonObject;
import com.rensara.framework.log.debug.LogManager;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import org.jetbrains.annotations.NotNull;

/**
 * 综合搜索界面：在 listView 的 header 中放一个 View，内部展示用户、股票、话题和直播结果，
 * 列表本身展示帖子，并在 Resume 后执行曝光上报
 */
public class CompositeSearchFragment extends BaseSearchFragment {
    /**
     * Passed to each UserSearchView through setFromContext, so user rows created here carry this
     * fragment's fully qualified class name.
     */
    public static final String CLASS_NAME = "com.sollenex.android.common.search.CompositeSearchFragment";

    @BindView(R.id.list)
    RecyclerView listView;

    @BindView(R.id.layout_refresh)
    SmartRefreshLayout refreshLayout;

    /**
     * Last user list drawn in the header, kept so the follow broadcast receiver can flip a flag
     * and redraw; set only when renderUserView actually shows the section.
     */
    private ArrayList<User> userList;

    /**
     * Last stock list drawn in the header, kept for the stock follow receiver in the same way as
     * userList.
     */
    private ArrayList<Stock> stockList;

    /**
     * Cached root view: onCreateView hands it back on later calls instead of inflating and binding
     * again, so views and listeners survive view re-creation.
     */
    private View rootView;

    private View userResultView;

    private View stockResultView;

    /**
     * Header label showing the current sort name; it also anchors the sort popup.
     */
    private TextView orderTextView;

    private View headerView;

    private SNBShimmerLoadingView shimmerView;

    /**
     * Built lazily by showOrderMenu and set to null on every new search, so the next menu is
     * rebuilt with the default sort marked as selected.
     */
    private PopupWindow orderPopup;

    private StatusSearchAdapter statusAdapter;//帖子列表使用这个adapter

    /**
     * Tag string of the selected sort option, "1" by default; compared to menu item tags and sent
     * to the presenter with every request.
     */
    private String sortType;

    private String sortName;

    /**
     * Next page to request. A new search or sort change sets it to 1, and renderStatusList adds
     * one after each non-empty batch: the first search fetches page 1, the batch arrives, page
     * becomes 2, and the next load-more asks for page 2.
     */
    private int page = 1;

    /**
     * Query id from the status meta of the latest result, attached to post exposure events and
     * post click tracking.
     */
    private long queryId;

    /**
     * Handed to StatusUtil.reportExposure on every scroll callback, so whatever it holds lasts for
     * the fragment's lifetime rather than per call.
     */
    private LongSparseArray<Long> scrollQueryIds = new LongSparseArray<>();

    /**
     * Starts as an empty instance so ad checks have an object before the first result;
     * renderSearchInfo replaces it with each result's advert, which may be null.
     */
    private SearchAdVert advert = new SearchAdVert();

    private LinearLayoutManager layoutManager;

    /**
     * Scroll position saved before a sort change and restored by renderStatusList when the sorted
     * result arrives with stopRetry set.
     */
    private int firstVisiblePosition, firstVisibleOffset;

    private View contentTitleView;

    private View topicResultView;

    private View liveResultView;

    /**
     * Read from the arguments; when true, the user and stock sections stay hidden and the content
     * title is hidden at setup.
     */
    private boolean showContent;

    /**
     * True while the header is scrolled out of view, which arms the ad impression report for the
     * next time the list reaches the top, so reaching the top reports once rather than on every
     * scroll event there.
     */
    private Boolean firstScrollFlag = true;

    /**
     * 创建 Presenter.
     */
    @Override
    public Presenter createPresenter() {
        return newPresenter();
    }

    /**
     * onCreate has already set keyword and sortName, which setupEmptyView reads when it builds the
     * adapter and the header label.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView != null) {
            return rootView;
        }
        rootView = inflater.inflate(R.layout.fragment_search_new, container, false);
        // Binding must come before setupEmptyView, which uses the bound listView and
        // refreshLayout.
        ButterKnife.bind(this, rootView);
        setupEmptyView(rootView);
        return rootView;
    }

    /**
     * Beyond the base empty view, builds the whole list: layout manager, adapter with header,
     * click, load-more and scroll listeners, header sub-views and the loading shimmer.
     */
    @Override
    protected void setupEmptyView(View rootView) {
        super.setupEmptyView(rootView);
        layoutManager = new LinearLayoutManager(getContext());
        listView.setLayoutManager(layoutManager);

        // Pull-to-refresh is off; only load-more is used, triggered automatically as the list
        // nears its end.
        refreshLayout.setEnableRefresh(false);
        refreshLayout.setEnableLoadMore(true);

        refreshLayout.setEnableAutoLoadMore(true);

        statusAdapter = new StatusSearchAdapter(getActivity());
        statusAdapter.setHighlight(true);
        statusAdapter.setKeyword(keyword);
        statusAdapter.setShowOriginContent(true);
        listView.setAdapter(statusAdapter);
        statusAdapter.setEmptyView(emptyView);

        // Inflated with listView as parent only for layout params; it is attached as an adapter
        // header, so post rows sit after getHeaderLayoutCount positions.
        headerView = LayoutInflater.from(getContext()).inflate(R.layout.header_composite_search, listView, false);
        statusAdapter.addHeaderView(headerView);

        statusAdapter.setOnItemClickListener((adapter, view, position) -> onStatusItemClick(adapter, view, position));
        refreshLayout.setOnLoadMoreListener(refreshLayout -> this.onLoadMore(refreshLayout));
        listView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) { //加空判断
                if (listView == null) {
                    return;
                }
                // Item 0 is the header. Example: scrolling down sets the flag to true; scrolling
                // back until the header shows sends the two ad events once and clears the flag,
                // and further scrolling with the header still visible sends nothing.
                if (layoutManager.findFirstVisibleItemPosition() == 0){
                    if (firstScrollFlag && advert != null && !TextUtils.isEmpty(keyword) && !TextUtils.isEmpty(advert.getSymbol())) {
                        TrackEvent event = new TrackEvent(2200, 25);
                        event.addProperty("search_keyword", keyword);
                        event.addProperty("symbol", advert.getSymbol());
                        EventFacade.report(event);

                        TrackEvent ad_event = new TrackEvent(2200, 27);
                        ad_event.addProperty("search_keyword", keyword);
                        ad_event.addProperty("symbol", advert.getSymbol());
                        ad_event.addProperty("url", advert.getPromoteUrl());
                        EventFacade.report(ad_event);
                    }
                    firstScrollFlag = false;
                }else {
                    firstScrollFlag = true;
                }
                // Built on every scroll callback, with the visible range and the header count
                // passed along with the adapter and the shared id map.
                TrackEvent exposureEvent = new TrackEvent(2200, 14);
                exposureEvent.addProperty("query_id", String.valueOf(queryId));
                StatusUtil.reportExposure(
                        layoutManager.findFirstVisibleItemPosition(),
                        layoutManager.findLastVisibleItemPosition(),
                        statusAdapter.getHeaderLayoutCount(),
                        scrollQueryIds,
                        statusAdapter,
                        exposureEvent);
            }
        });
        // The shimmer lives in the root layout, not in the header, and runs until a result or an
        // empty state stops it.
        shimmerView = this.rootView.findViewById(R.id.shimmer_loading_view);

        //subViews in headerView
        userResultView = headerView.findViewById(R.id.ll_user_result_view);
        stockResultView = headerView.findViewById(R.id.ll_stock_result_view);
        topicResultView = headerView.findViewById(R.id.ll_topic_result_view);
        liveResultView = headerView.findViewById(R.id.ll_live_result_view);
        contentTitleView = headerView.findViewById(R.id.ll_content_title);


        orderTextView = headerView.findViewById(R.id.tv_order);
        orderTextView.setText(sortName);
        orderTextView.setOnClickListener(view -> this.onOrderClick(view));
        // showContent only hides the title here; the user and stock render methods check it on
        // their own.
        if (showContent) {
            contentTitleView.setVisibility(View.GONE);
        }
        setupTouchHideKeyboard(listView);
        showShimmer();
    }

    private void onStatusItemClick(BaseQuickAdapter adapter, View view, int position) {
        // The position comes from the BaseQuickAdapter listener and indexes the adapter's data
        // list directly.
        Status status = (Status) adapter.getData().get(position);
        if (status == null) {
            return;
        }
        if (searchListener != null) {
            // Post clicks are tracked with the current queryId and the clicked position.
            searchListener.onTrackEvent(1, 5, String.valueOf(status.getStatusId()), queryId, position);
        }
        openStatus(status);
    }

    private void onLoadMore(RefreshLayout refreshLayout) {
        LogManager.INSTANCE.debug("onLoadMore keyword = " + keyword + " mPage = " + page);
        // page above 1 means at least one page has arrived; before that, the load-more spinner is
        // closed at once without a request. Load-more asks for 10 items with append true and
        // stopRetry false.
        if (page > 1) {
            ((CompositeSearchPresenter) presenter).search(keyword, secondaryKeyword,
                    page, 10, sortType, true, false);
        } else {
            refreshLayout.finishLoadMore(0);
        }
    }

    private void onOrderClick(View view) {
        // The cast expects the hosting activity to be a USearchActivity; the keyboard is hidden so
        // it does not cover the menu.
        showOrderMenu();
        ((USearchActivity) getActivity()).hideKeyboard();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Sends the same ad impression pair as the scroll listener and setUserVisibleHint, only
        // when a keyword exists and the advert carries a symbol.
        if (advert != null && !TextUtils.isEmpty(keyword) && !TextUtils.isEmpty(advert.getSymbol())) {
            TrackEvent event = new TrackEvent(2200, 25);
            event.addProperty("search_keyword", keyword);
            event.addProperty("symbol", advert.getSymbol());
            EventFacade.report(event);

            TrackEvent ad_event = new TrackEvent(2200, 27);
            ad_event.addProperty("search_keyword", keyword);
            ad_event.addProperty("symbol", advert.getSymbol());
            ad_event.addProperty("url", advert.getPromoteUrl());
            EventFacade.report(ad_event);
        }
    }

    private void openStatus(Status status) {

        String newsUrl = null;
        // The first quote card's target URL decides the path. A URL ending in .pdf or .PDF, or the
        // native-news preference being off, opens the post as a web page: "a/b.PDF" matches,
        // "a/b.Pdf" does not.
        if (status.getQuoteCards() != null && status.getQuoteCards().size() > 0) {
            newsUrl = ((QuoteCards) status.getQuoteCards().get(0)).getTargetUrl();
            boolean nativeNews = PreferenceHelper.getNativeNews(true);
            if (!TextUtils.isEmpty(newsUrl) && (newsUrl.matches("^.*?\\.(pdf|PDF)$") || !nativeNews)) {
                StatusUtil.openStatusAsWeb(status, getActivity(), "sstl");
                return;
            }
        }

        Intent intent = new Intent(getContext(), StatusDetailActivity.class);
        // The whole Status is parcelled only when its user id is not positive; otherwise the
        // detail screen gets just the id and source.
        if (status.getUser().getUserId() <= 0) {
            intent.putExtra("status", status);
        }
        intent.putExtra("extra_long_id", status.getStatusId());
        intent.putExtra("extra_source", "sstl");
        if (!TextUtils.isEmpty(newsUrl)) {
            intent.putExtra("extra_news_url", newsUrl);
        }
        // Request code 100 is matched in onActivityResult to copy updated counters back into the
        // list.
        startActivityForResult(intent, 100);
    }

    @Override
    public void onViewCreated(@NotNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        LogManager.INSTANCE.debug("onViewCreated this = " + this + " presenter = " + presenter);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Defaults are set before the arguments are read, so a fragment without arguments still
        // has a sort type and label.
        sortType = "1";
        sortName = "默认排序";
        Bundle args = getArguments();
        LogManager.INSTANCE.debug("onCreate bundle = " + args);
        if (args != null) {
            // A missing "extra_keyword" argument gives null here, which overwrites any keyword
            // held before.
            keyword = args.getString("extra_keyword");
            showContent = args.getBoolean("extra_show_content");
        }
        LogManager.INSTANCE.debug("onCreate keyword = " + keyword);
        // Receivers are registered in onCreate and removed in onDestroy, which ties them to the
        // fragment's lifetime rather than its view's.
        IntentFilter filter = new IntentFilter();
        filter.addAction("intent_action_follow_status_update");
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(userFocusReceiver,
                filter);
        IntentFilter stockfilter = new IntentFilter();
        stockfilter.addAction("com.sollenex.android.action.followStock");
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(stockFocusReceiver,
                stockfilter);

    }

    /**
     * Finds the first header user with the broadcast user's id, copies its following flag and
     * redraws. The redraw passes null meta, so renderUserView stops before the more link and the
     * exposure event.
     */
    private BroadcastReceiver userFocusReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            LogManager.INSTANCE.debug("mUserFocusStateChangeReceiver onReceive intent = " + intent);
            User user = intent.getParcelableExtra("extra_user");
            if (user == null) {
                return;
            }
            if (userList == null || userList.size() == 0) {
                return;
            }
            for (int i = 0; i < userList.size(); i++) {
                if (userList.get(i).getUserId() == user.getUserId()) {
                    userList.get(i).setFollowing(user.isFollowing());
                    break;
                }
            }
            renderUserView(userList, null);
        }
    };

    /**
     * Matches the broadcast symbol against the header stocks, copies the followed flag to the
     * first match and redraws with null meta, which skips the more link, the guide bubble and the
     * exposure event.
     */
    private BroadcastReceiver stockFocusReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            LogManager.INSTANCE.debug("mStockFocusStateChangeReceiver onReceive intent = " + intent);
            String code = intent.getStringExtra("extra_symbol");
            boolean focused = intent.getBooleanExtra("extra_followed", false);
            if (code == null) {
                return;
            }
            LogManager.INSTANCE.debug("code = " + code + " focus = " + focused);
            if (stockList == null || stockList.size() == 0) {
                return;
            }
            for (int i = 0; i < stockList.size(); i++) {
                if (code.equals(stockList.get(i).getSymbol())) {
                    stockList.get(i).setFollowing(focused);
                    break;
                }
            }
            renderStockView(stockList, null);
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registrations in onCreate.
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(userFocusReceiver);
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(stockFocusReceiver);
    }

    private void showOrderMenu() {
        // The menu is built once per search. Each child TextView with a tag starts selected when
        // its tag equals the current sortType, and every child TextView gets the option click
        // handler.
        if (orderPopup == null) {
            ViewGroup menuContainer = (ViewGroup) LayoutInflater.from(getActivity()).inflate(R.layout.search_order_menu, null);
            orderPopup = new PopupWindow(menuContainer, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
            orderPopup.setBackgroundDrawable(new ColorDrawable(0));
            orderPopup.setFocusable(true);
            orderPopup.setOutsideTouchable(true);
            // Returning false lets touches reach the popup's own views as usual.
            orderPopup.setTouchInterceptor((view, motionEvent) -> false);

            for (int i = 0; i < menuContainer.getChildCount(); i++) {
                View child = menuContainer.getChildAt(i);
                if (child instanceof TextView) {
                    if (child.getTag() != null) {
                        child.setSelected(child.getTag().toString().equals(sortType));
                    }
                    child.setOnClickListener(view -> this.onOrderOptionClick(menuContainer, view));
                }
            }

        }
        orderPopup.showAsDropDown(orderTextView);
    }

    private void onOrderOptionClick(ViewGroup menuContainer, View view) {
        // Tapping the option that is already selected does nothing; otherwise every child is
        // cleared and the tapped one selected.
        if (view.isSelected()) {
            return;
        }

        for (int j = 0; j < menuContainer.getChildCount(); j++) {
            menuContainer.getChildAt(j).setSelected(false);
        }

        if (!(view instanceof TextView)) { //类型断言
            return;
        }

        TextView orderTitle = (TextView) view;
        orderTitle.setSelected(true);
        // The tag is read without a null check, so every TextView in the menu layout needs one.
        sortType = orderTitle.getTag().toString();
        sortName = orderTitle.getText().toString();
        orderTextView.setText(sortName);
        // A sort change starts again from page 1 with load-more on, and requests with append false
        // and stopRetry true, so renderSearchInfo keeps the header and renderStatusList restores
        // the scroll position saved below.
        page = 1;
        refreshLayout.setEnableLoadMore(true);
        ((CompositeSearchPresenter) presenter).search(keyword, secondaryKeyword, page, 10, sortType, false, true);
        orderPopup.dismiss();

        saveScrollPosition();

        TrackEvent evt = new TrackEvent(2200, 22);
        evt.addProperty("option_name", sortName);
        EventFacade.report(evt);

    }

    /**
     * On Lollipop and later, stores the first visible adapter position and the first child's top
     * minus the list's top padding; for example, a top of 40px with 16px padding stores 24. Older
     * versions store only the position, in firstVisibleOffset.
     */
    private void saveScrollPosition() {
        // 记录当前的位置
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            firstVisiblePosition = layoutManager.findFirstVisibleItemPosition();
            View firstVisibleChildView = listView.getChildAt(0);
            firstVisibleOffset = (firstVisibleChildView == null) ? 0 : (firstVisibleChildView.getTop() - listView.getPaddingTop());
        } else {
            firstVisibleOffset = layoutManager.findFirstVisibleItemPosition();
        }
    }

    private void restoreScrollPosition() {
        // 将当前位置信息恢复到当前页面中
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Puts the saved item back at the same pixel offset from the top.
            layoutManager.scrollToPositionWithOffset(firstVisiblePosition, firstVisibleOffset);
        } else {
            listView.scrollToPosition(firstVisibleOffset);
        }
    }

    @Override
    public void onSearch(String keyword) {
        // A plain search has no secondary keyword.
        onSearchWithSecondary(keyword, null);
    }

    @Override
    public void onSearchWithSecondary(String keyword, String secondaryKeyword) {
        showShimmer();
        // Returns before touching views or the presenter when the fragment is not attached.
        if (!isAdded()) {
            return;
        }
        if (TextUtils.isEmpty(keyword)) {
            return;
        }
        listView.scrollToPosition(0);
        // Dropping the popup makes the next showOrderMenu rebuild it with the default option
        // selected.
        orderPopup = null;

        this.keyword = keyword;
        this.secondaryKeyword = secondaryKeyword;

        page = 1;
        statusAdapter.setKeyword(keyword);

        // Clears the previous query's no-more-data state so load-more works again.
        refreshLayout.setNoMoreData(false);
        refreshLayout.setEnableLoadMore(true);

        // Every new search goes back to the default sort.
        sortType = "1";
        sortName = "默认排序";
        this.orderTextView.setText(sortName);
        ((CompositeSearchPresenter) presenter).search(keyword, secondaryKeyword, 1,
                10, sortType, false, false);
    }

    /**
     * 创建 Presenter
     *
     * @return Presenter 的实例
     */
    public CompositeSearchPresenter newPresenter() {
        // The presenter receives the keyword held when it is created.
        return new CompositeSearchPresenter(this, keyword);
    }

    /**
     * 帖子
     *
     * @param statusList
     * @param append
     * @param hasContent
     * @param stopRetry
     */
    public void renderStatusList(ArrayList<Status> statusList, boolean append, boolean hasContent, boolean stopRetry) {
        // With append false or stopRetry true, the list is cleared first. Example: a fresh search
        // with 10 posts clears, shows the title, adds them and moves page from 1 to 2; a later
        // load-more returning nothing ends paging and disables load-more.
        LogManager.INSTANCE.debug("renderStatusListView statusList = " + statusList);
        if (!append || stopRetry) {
            //列表刷新，置空原列表
            statusAdapter.getData().clear();
            statusAdapter.notifyDataSetChanged();
            if (searchListener != null) {
                searchListener.onSearchLoading(true);
            }
        }

        // An empty first page: if the header found users or stocks, the title and empty view are
        // hidden; otherwise the empty view shows and the shimmer stops. Load-more is disabled
        // either way.
        if ((statusList == null || statusList.size() == 0) && !append) {
            if (hasContent) {
                contentTitleView.setVisibility(View.GONE);
                statusAdapter.setEmptyView(null);
            } else {
                statusAdapter.setEmptyView(emptyView);
                stopShimmer();
            }
            refreshLayout.finishLoadMore(0);
            refreshLayout.setEnableLoadMore(false);
            return;
        }

        if (statusList != null && statusList.size() > 0 && !append) {
            contentTitleView.setVisibility(View.VISIBLE);
        }

        // Only sort-change results carry stopRetry, and they come back to the position saved
        // before the request.
        if (stopRetry) {
            restoreScrollPosition();
        }


        if (statusList != null) {
            // Adapter errors while adding are logged instead of ending the render.
            try {
                statusAdapter.addStatuses(statusList);
                statusAdapter.notifyDataSetChanged();
            } catch (Exception e) {
                LogManager.INSTANCE.error(e);
            }
        }

        // An empty batch, as after an appended load-more, ends paging; a non-empty one moves to
        // the next page.
        if (statusList == null || statusList.size() == 0) {
            refreshLayout.finishLoadMore(false);
            refreshLayout.setEnableLoadMore(false);
        } else {
            page++;
            refreshLayout.finishLoadMore(0);
        }
    }

    /**
     * 股票
     *
     * @param stockList
     */
    private void renderStockView(ArrayList<Stock> stockList, SearchMeta stockMeta) {
        // Hidden when there are no stocks or showContent is set. Otherwise up to three rows are
        // drawn, then a brand ad whenever an advert object exists, even one without a symbol.
        if (stockList == null || stockList.size() <= 0 || showContent) {
            stockResultView.setVisibility(View.GONE);
            return;
        }

        stockResultView.setVisibility(View.VISIBLE);
        this.stockList = stockList;
        ViewGroup container = stockResultView.findViewById(R.id.ll_stock_item_container);
        container.removeAllViews();
        // For example, 5 stocks give 3 rows and 2 stocks give 2 rows.
        int showCnt = Math.min(stockList.size(), 3);
        for (int i = 0; i < showCnt; i++) {
            StockSearchView stockSearchView = new StockSearchView(getContext());
            stockSearchView.setHighlight(true, keyword);
            stockSearchView.setInAdapter(true);
            Stock stock = stockList.get(i);
            // The row index is read back as the tracking position on click.
            stockSearchView.setTag(i);
            stockSearchView.bindStock(stock);
            stockSearchView.setOnClickListener(view -> onStockItemClick(stock, stockSearchView, view));
            container.addView(stockSearchView);
        }

        if (advert != null) {
            BrandAdView brandAdView = new BrandAdView(getContext());
            brandAdView.setBannerClickInterface(() -> onBrandAdClick());
            brandAdView.bind(advert, keyword);
            container.addView(brandAdView);
        }

        TextView stockMoreView = stockResultView.findViewById(R.id.tv_search_stock_item);

        // Null meta, as sent by the follow receiver, stops here after the rows are redrawn.
        if (stockMeta == null) {
            return;
        }
        // The more link shows only while pages remain, such as page 1 of a max of 4.
        if (stockMeta.getMaxPage() > stockMeta.getPage()) {
            stockMoreView.setVisibility(View.VISIBLE);
            stockMoreView.setOnClickListener(view -> this.onStockMoreClick(view));
        } else {
            stockMoreView.setVisibility(View.GONE);
        }

        // The guide bubble is considered only when the top stock is not followed.
        if (stockList.get(0) != null && !stockList.get(0).isFollowing()) {
            maybeShowGuideBubble();
        }

        TrackEvent evt = new TrackEvent(2200, 23);
        evt.addProperty("type", "股票");
        evt.addProperty("numbers", String.valueOf(showCnt));
        EventFacade.report(evt);
    }

    private void onStockItemClick(Stock stock, StockSearchView stockSearchView, View view) {
        // Symbols matching CSI plus four digits, or CSI666 or CSI999 in any case, open no detail
        // page and only show a message when app info exists. "CSI1234" matches the pattern,
        // "csi1234" does not, and "csi666" matches through equalsIgnoreCase.
        if (stock.getSymbol() != null && (stock.getSymbol().matches("^CSI\\d{4}$")
                || stock.getSymbol().equalsIgnoreCase("CSI666") || stock.getSymbol().equalsIgnoreCase("CSI999"))) {
            if (AppRouter.getAppInfo() != null) {
                AppRouter.getAppInfo().showMessage(getActivity(), stock.getSymbol());
            }
            return;
        }
        Intent stockIntent = IntentFactory.createStockIntent(getActivity(), stock);
        stockIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        stockIntent.putExtra("extra_trace_source", stock.getTraceSource());
        stockIntent.putExtra("extra_come_from_type", StockCodeMapper.getRankCode(getSearchType()));
        // Request code 2 is not handled in onActivityResult here and goes straight to the
        // superclass.
        startActivityForResult(stockIntent, 2);
        if (searchListener != null) {
            // Stock clicks are tracked with a zero query id and the row index stored as the view
            // tag.
            searchListener.onTrackEvent(1, 2, stock.getSymbol(), 0L, (int) stockSearchView.getTag());
        }
    }

    /**
     * The detail page is opened from a Stock that carries only the advert's symbol.
     */
    private void onBrandAdClick() {
        Stock stock = new Stock();
        stock.setSymbol(advert.getSymbol());
        StockDetailNavigator.openStockDetail(getActivity(), stock, "extra_come_from_type", StockCodeMapper.getRankCode(getSearchType()), null);
    }

    private void onStockMoreClick(View view) {
        if (searchListener != null) {
            searchListener.onTabSelected(2);
        }
    }

    /**
     * Hidden without a tag. The displayed name drops every "#" ("#abc#" becomes "abc"), while the
     * click passes the raw title to TopicWordActivity.
     */
    private void renderTopicView(SearchTag tag) {
        if (tag == null) {
            topicResultView.setVisibility(View.GONE);
            return;
        }

        topicResultView.setVisibility(View.VISIBLE);

        //构造
        TopicModel topicModel = new TopicModel();
        topicModel.setTag(tag.getTitle().replace("#", ""));
        topicModel.setHot(true);
        topicModel.setReadCount(tag.getReason());
        topicModel.setStatusCount(tag.getStatusCount());

        TopicSearchView topicSearchView = topicResultView.findViewById(R.id.topic_search_view);
        TextView topicReturn = topicResultView.findViewById(R.id.tv_search_topic_item);
        topicResultView.setVisibility(View.VISIBLE);
        topicSearchView.setHighlight(true, keyword);
        topicSearchView.bindModel(topicModel);

        topicSearchView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), TopicWordActivity.class);
                intent.putExtra("extra_tag", tag.getTitle());
                startActivity(intent);

                //上报event
                TrackEvent evt = new TrackEvent(2200, 29);
                EventFacade.report(evt);
            }
        });

        topicReturn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tab switch and its event both need a listener; without one the link does
                // nothing.
                if (searchListener != null) {
                    searchListener.onTabSelected(5);

                    //上报event
                    TrackEvent evt = new TrackEvent(2200, 30);
                    EventFacade.report(evt);
                }
            }
        });
    }

    /**
     * Hidden without a live result; the card opens its show URL through UrlRouter only when that
     * URL is non-empty.
     */
    private void renderLiveView(LiveSearchModel liveSearch) {
        if (liveSearch == null) {
            liveResultView.setVisibility(View.GONE);
            return;
        }

        liveResultView.setVisibility(View.VISIBLE);
        LiveSearchView liveSearchView = liveResultView.findViewById(R.id.live_search_view);
        liveSearchView.setHighlight(true, keyword);
        liveSearchView.bindModel(liveSearch);
        TextView liveReturn = liveResultView.findViewById(R.id.tv_search_live_item);
        liveReturn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (searchListener != null) {
                    searchListener.onTabSelected(6);

                    //上报event
                    TrackEvent evt = new TrackEvent(2200, 30);
                    EventFacade.report(evt);
                }
            }
        });

        liveSearchView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!TextUtils.isEmpty(liveSearch.getShowUrl())) {
                    Intent intent = UrlRouter.buildIntent(liveSearch.getShowUrl(), getContext());
                    startActivity(intent);
                }
            }

        });
    }

    /**
     * 用户
     *
     * @param userList
     */
    private void renderUserView(ArrayList<User> userList, SearchMeta userMeta) {
        // Also hidden when the fragment has no activity, since the rows are built with it. Up to
        // three rows are drawn; the more link and the exposure event need meta, as in
        // renderStockView.
        LogManager.INSTANCE.debug("renderUserView users = " + userList);
        if (userList == null || userList.size() <= 0 || showContent || getActivity() == null) { //加空判断

            userResultView.setVisibility(View.GONE);
            return;
        }

        userResultView.setVisibility(View.VISIBLE);
        this.userList = userList;
        LinearLayout container = userResultView.findViewById(R.id.ll_user_item_container);

        container.removeAllViews();
        int showCnt = Math.min(userList.size(), 3);
        for (int i = 0; i < showCnt; i++) {
            User user = userList.get(i);

            UserSearchView userSearchView = new UserSearchView(getActivity());
            userSearchView.setHighlight(true, keyword);
            userSearchView.setShowFollowersCount(true);
            userSearchView.setFromContext(CLASS_NAME);
            userSearchView.bindUser(user);
            // The row index is kept as the tag and read back as the tracking position on click.
            userSearchView.setTag(i);
            userSearchView.setOnClickListener(view -> onUserItemClick(user, userSearchView, view));
            container.addView(userSearchView);
        }

        TextView userMoreView = userResultView.findViewById(R.id.tv_search_user_item);
        if (userMeta == null) {
            return;
        }
        if (userMeta.getMaxPage() > userMeta.getPage()) {
            userMoreView.setVisibility(View.VISIBLE);
            userMoreView.setOnClickListener(view -> this.onUserMoreClick(view));
        } else {
            userMoreView.setVisibility(View.GONE);
        }

        TrackEvent evt = new TrackEvent(2200, 23);
        evt.addProperty("type", "用户");
        evt.addProperty("numbers", String.valueOf(showCnt));
        EventFacade.report(evt);
    }

    private void onUserItemClick(User user, UserSearchView userSearchView, View view) {
        Intent intent = new Intent(getContext(), UserProfileActivity.class);
        intent.putExtra("extra_user", user);
        startActivity(intent);
        if (searchListener != null) {
            // User clicks are tracked with a zero query id and the row index.
            searchListener.onTrackEvent(1, 3, String.valueOf(user.getUserId()), 0L, (int) userSearchView.getTag());
        }
    }

    private void onUserMoreClick(View view) {
        if (searchListener != null) {
            searchListener.onTabSelected(3);
        }
    }

    /**
     * The bubble shows at most once, as the stored flag records, needs a logged-in user whose
     * update time falls on today, and is shown after a 500 ms delay on the main worker.
     */
    private void maybeShowGuideBubble() {
        if (SnowballPrefs.getEditor().getBoolean("extra_second_bubble", false)) {
            // 只显示一次
            return;
        }
        // 需要登录
        if (AccountSession.getInstance().getLogonUser() == null) {
            return;
        }
        if (!TimeUtils.isSameDay(AccountSession.getInstance().getLogonUser().getUpdateTime(), System.currentTimeMillis())) {
            // 不是同一天则不弹
            return;
        }
        RxSchedulers.mainWorker.schedule(() -> showGuideBubble(), 500, TimeUnit.MILLISECONDS);//延迟弹出
    }

    private void showGuideBubble() {
        // The text comes from the remote guide config under key "2". The shown flag is saved only
        // when the text is non-empty, so missing config leaves later attempts possible. The
        // activity must be an AppCompatActivity.
        String id = "2";
        JsonObject config = RemoteConfigSync.getInstance().getGuideBubbleConfig();
        String text = JsonHelper.getString(config, id, "");
        if (!TextUtils.isEmpty(text)) {
            GuideManager.INSTANCE.showAutoDismiss((AppCompatActivity) getActivity(), 0, ((int) DensityUtils.dpToPx(152.0F)), 3, text, 100);
            SnowballPrefs.getEditor().putBoolean("extra_second_bubble", true);
            TrackEvent event = new TrackEvent(624, 0);
            event.addProperty("popid", id);
            EventFacade.report(event);
        }
    }

    /**
     * Each shimmer method is null-guarded, so calls made before setupEmptyView finds the view do
     * nothing.
     */
    public void showShimmer() {
        if (shimmerView != null) {
            shimmerView.start();
        }
    }

    public void hideShimmer() {
        if (shimmerView != null) {
            shimmerView.stop();
        }
    }

    public void stopShimmer() {
        if (shimmerView != null) {
            shimmerView.stop();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // A detail screen started with code 100 that returns result 5 sends back an updated
        // status, whose counters are copied into the list.
        if (requestCode == 100 && resultCode == 5) {//帖子更新
            Status status = data.getParcelableExtra("back_status");
            updateStatusInList(status);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Matches by status id, copies the retweet, comment, reward, offer, like and view fields to
     * the first match and refreshes only that item.
     */
    private void updateStatusInList(Status status) {
        if (statusAdapter == null) {
            return;
        }
        ArrayList<Status> statusList = (ArrayList<Status>) statusAdapter.getData();
        for (int i = 0; i < statusList.size(); i++) {
            Status tempStatus = statusList.get(i);
            if (tempStatus.getStatusId() != status.getStatusId()) {
                continue;
            }
            tempStatus.setRetweetsCount(status.getRetweetsCount());
            tempStatus.setCommentsCount(status.getCommentsCount());
            tempStatus.setRewardUserCount(status.getRewardUserCount());
            tempStatus.setOffer(status.getOffer());
            tempStatus.setLikeCount(status.getLikeCount());
            tempStatus.setLiked(status.isLiked());
            tempStatus.setViewCount(status.getViewCount());
            statusAdapter.notifyItemChanged(i);
            break;
        }
    }

    /**
     * A null result stops the shimmer for a fresh search and ends load-more as failed. Otherwise,
     * for a sort change (append false, stopRetry true), the list is cleared, the header left as it
     * is, and the scroll position restored.
     */
    public void renderSearchInfo(SearchInfo resultObj, boolean append, boolean stopRetry) {
        if (resultObj == null) {
            if (!append) {
                stopShimmer();
            }
            if (searchListener != null) {
                searchListener.onSearchLoading(false);
            }
            refreshLayout.finishLoadMore(false);
            return;
        }
        if (!append) {
            statusAdapter.getData().clear();
            statusAdapter.notifyDataSetChanged();
        }
        ArrayList<Status> statusList = resultObj.getStatusList();
        ArrayList<User> userList = resultObj.getUserList();
        ArrayList<Stock> stockList = resultObj.getStockList();
        // The advert is replaced before the header is drawn, so the brand ad and later impression
        // reports use this result's advert.
        advert = resultObj.getAdvert();
        SearchTag tag = resultObj.getStockTag();
        LiveSearchModel liveSearch = resultObj.getLiveSearch();
        // Header sections are redrawn only for a brand-new search, not for load-more or a sort
        // change.
        if (!append && !stopRetry) {
            renderUserView(userList, resultObj.getUserMeta());
            renderStockView(stockList, resultObj.getStockMeta());
            renderTopicView(tag);
            renderLiveView(liveSearch);
        }

        // Only users and stocks count as header content here; topic and live results do not.
        boolean hasContent = (userList != null && userList.size() != 0) ||
                (stockList != null && stockList.size() != 0);

        if (resultObj.getStatusMeta() != null) {
            // queryId is set before the posts are rendered so their exposure events carry it.
            queryId = resultObj.getStatusMeta().getQueryId();
        }
        renderStatusList(statusList, append, hasContent, stopRetry);

        if (searchListener != null) {
            searchListener.onSearchLoading(true);
        }
    }

    /**
     * A guide bubble still showing when the page pauses is hidden, and the hide is reported.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (GuideManager.INSTANCE.isShowing()) {
            GuideManager.INSTANCE.hide();
            TrackEvent event = new TrackEvent(624, 2);
            event.addProperty("popid", "2");
            EventFacade.report(event);
        }
    }
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (!isVisibleToUser) {
            if (GuideManager.INSTANCE.isShowing()) {
                GuideManager.INSTANCE.hide();
                TrackEvent event = new TrackEvent(624, 2);
                event.addProperty("popid", "2");
                EventFacade.report(event);
            }
        } if (isVisibleToUser && advert != null && !TextUtils.isEmpty(keyword) && !TextUtils.isEmpty(advert.getSymbol())) {
            TrackEvent event = new TrackEvent(2200, 25);
            event.addProperty("search_keyword", keyword);
            event.addProperty("symbol", advert.getSymbol());
            EventFacade.report(event);

            TrackEvent ad_event = new TrackEvent(2200, 27);
            ad_event.addProperty("search_keyword", keyword);
            ad_event.addProperty("symbol", advert.getSymbol());
            ad_event.addProperty("url", advert.getPromoteUrl());
            EventFacade.report(ad_event);
        }
    }
}
