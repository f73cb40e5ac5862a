/*
 * Lists the followers of one stock in two sections: up to 100 active followers, then pages of all
 * followers whose user ids are turned into full users by a second request. The first screen zips
 * the active-followers request with the first id page. loadFollowerUsers then resolves those ids
 * and hands the combined rows to the PagedListController. Later pages come through
 * requestNextPage, which runs the same id-then-user lookup and moves pageIndex forward only on
 * success. A local broadcast keeps the following flag of listed users in step with follow changes.
 */
package com.sollenex.android.stock.stockdetail;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import com.sollenex.android.R;
import com.sollenex.android.base.AppEngine;
import com.sollenex.android.base.ApiManager;
import com.sollenex.android.base.DefaultSubscriber;
import com.sollenex.android.base.http.ObservableCallback;
import com.sollenex.android.base.util.ToastUtils;
import com.sollenex.android.common.PagedListController;
import com.sollenex.android.common.widget.SNBPullToRefreshListView;
import com.sollenex.android.community.model.StockFollowerWrapperBean;
import com.sollenex.android.community.model.User;
import com.sollenex.android.event.EventFacade;
import com.sollenex.android.event.TrackEvent;
import com.sollenex.android.foundation.http.HttpRequest;
import com.sollenex.android.foundation.http.ResponseListener;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.android.stock.stockdetail.adapter.StockFollowersAdapter;
import com.sollenex.android.stockmodule.model.StockFollowersBean;
import com.sollenex.temp.AppBaseActivity;
import com.sollenex.temp.stock.StockQuote;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import rx.Observable;
import rx.android.content.ContentObservable;

public class StockFollowersActivity extends AppBaseActivity implements PagedListController.DataSource<StockFollowerWrapperBean> {

    private PagedListController<StockFollowerWrapperBean> refreshHelper;

    private StockFollowersAdapter followersAdapter;

    private StockQuote stockQuote;

    /**
     * The all-followers page last loaded. The initial load uses 1, and each load-more asks for
     * the next page and advances it once that page has loaded, so the first load-more asks for page 2.
     */
    private int pageIndex = 1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_stock_followers);

        // The quote must be in the intent: every request reads its symbol, so a missing extra
        // throws on the first request.
        stockQuote = getIntent().getParcelableExtra("extra_stock");
        setTitle("影响力球友");
        setupListView();

        loadInitialData();

        // Each follow-status broadcast carries a user. Every listed row with the same user id
        // takes that user's following flag, and then the list redraws once.
        addSubscription(ContentObservable
                .fromLocalBroadcast(this, new IntentFilter("intent_action_follow_status_update"))
                .subscribe(new DefaultSubscriber() {

                    @Override
                    public void onNext(Object o) {
                        Intent intent = (Intent) o;
                        updateFollowStatus(intent);
                    }

                    public void updateFollowStatus(Intent intent) {
                        User user = intent.getParcelableExtra("extra_user");    //关注的user
                        if (user != null && followersAdapter != null) {
                            for (StockFollowerWrapperBean wrapperBean : followersAdapter.getItems()) {
                                if (wrapperBean.getUser() != null) {
                                    if (user.getUserId() == wrapperBean.getUser().getUserId()) {
                                        wrapperBean.getUser().setFollowing(user.getFollowing());
                                    }
                                }
                            }
                            followersAdapter.notifyDataSetChanged();
                        }
                    }
                }));

        EventFacade.report(new TrackEvent(1603, 0));
    }

    private void setupListView() {
        SNBPullToRefreshListView refreshListView = findViewById(R.id.stock_followers_list_view);
        // The activity is the controller's data source. Pull-to-refresh is off, and the first page
        // is fed in by loadInitialData rather than requested by the controller.
        refreshHelper = new PagedListController<>(refreshListView, this);
        refreshHelper.setPullToRefreshEnabled(false);
        refreshHelper.setPageSize(0);
        followersAdapter = new StockFollowersAdapter(this);
        followersAdapter.setQuote(stockQuote);
        refreshHelper.setAdapter(followersAdapter);
    }

    private void loadInitialData() {
        // zip pairs the value from each request and runs the combiner once both have arrived. If
        // either request fails, the error goes to ToastUtils.showError and this path lists
        // nothing. The combined value only goes to ignoreResult, because the real work happens
        // inside the combiner.
        Observable.zip(
                requestActiveFollowers(),
                requestFollowersPage(),
                (activeFollowers, followersPage) -> {
                    return loadFollowerUsers(activeFollowers, followersPage);
                })
                .subscribe(
                        (result) -> {
                            ignoreResult(result);
                        },
                        ToastUtils::showError
                );
    }

    /**
     * Runs as the zip combiner, and its return value is ignored. The list is filled later, inside
     * the user lookup callback. If the first page has no ids, load-more is turned off and only the
     * active followers are added.
     */
    private Object loadFollowerUsers(final ArrayList<StockFollowerWrapperBean> followers, final StockFollowersBean bean) {
        if (bean != null && bean.followers != null && bean.followers.size() > 0) {
            // Copies the page's ids into an array, in page order, for one batch user lookup.
            Long[] userIds = new Long[bean.followers.size()];
            for (int i = 0; i < bean.followers.size(); ++i) {
                userIds[i] = Long.valueOf(bean.followers.get(i));
            }
            ApiManager.getHttpClient().fetchUsers(java.util.Arrays.asList(userIds), new ResponseListener<ArrayList<User>>() {
                @Override
                public void onErrorResponse(SNBFClientException ex) {
                    // A failed user lookup is logged and shown, and the active followers are still listed.
                    ex.printStackTrace();
                    ToastUtils.showError(ex);
                    followersAdapter.setTitleCount(followers.size());
                    refreshHelper.onDataLoaded(buildFollowerList(followers, null, bean), null, false);
                }

                @Override
                public void onResponse(ArrayList<User> users) {
                    ArrayList<StockFollowerWrapperBean> datas = buildFollowerList(followers, users, bean);
                    followersAdapter.setTitleCount(followers.size());
                    refreshHelper.onDataLoaded(datas, null, false);
                    // An empty user list turns load-more off, though the rows built above are
                    // still shown.
                    if (users.size() == 0) {
                        refreshHelper.setLoadMoreEnabled(false);
                    }
                }
            });
        } else {
            followersAdapter.setTitleCount(followers.size());
            refreshHelper.onDataLoaded(buildFollowerList(followers, null, bean), null, false);
            refreshHelper.setLoadMoreEnabled(false);
        }
        return null;
    }

    private rx.Observable<StockFollowersBean> requestFollowersPage() {
        ObservableCallback<StockFollowersBean> callback = new ObservableCallback<>(this);
        // Asks for page pageIndex with 15 ids per page. This runs only from loadInitialData,
        // before any load-more, so pageIndex is still 1 here.
        ApiManager.getHttpClient().fetchStockFollowers(stockQuote.symbol, pageIndex, 15, callback);
        return callback.observeActivity(this);
    }

    private rx.Observable<ArrayList<StockFollowerWrapperBean>> requestActiveFollowers() {
        ObservableCallback<ArrayList<StockFollowerWrapperBean>> callback = new ObservableCallback<>(this);
        // Active followers always come from page 1 with up to 100 entries and are not paged
        // further.
        ApiManager.getHttpClient().getStockFollowers(stockQuote.symbol, 1, 100, callback);
        return callback.observeActivity(this);
    }

    /**
     * Builds the rows in order: a title row if there are active followers, then the active
     * followers, then, if users is non-empty, a title row with the total count and one row per
     * user. For 2 active followers and 3 users this gives 1 + 2 + 1 + 3 = 7 rows. A title row
     * wraps a User that carries only a screen name. The count reads 0 when the bean is null.
     * activeFollower must be non-null.
     */
    private ArrayList<StockFollowerWrapperBean> buildFollowerList(ArrayList<StockFollowerWrapperBean> activeFollower, List<User> users, StockFollowersBean stockFollowersBean) {
        ArrayList<StockFollowerWrapperBean> datas = new ArrayList<>();
        if (activeFollower.size() > 0) {
            User titleUser = new User();
            titleUser.setScreenName("活跃关注者");
            datas.add(new StockFollowerWrapperBean(titleUser, null));
        }
        datas.addAll(activeFollower);
        if (users != null && users.size() > 0) {
            User titleUser = new User();
            titleUser.setScreenName(String.format(Locale.CHINA, "全部球友(%d)", stockFollowersBean == null ? 0L : stockFollowersBean.count));
            datas.add(new StockFollowerWrapperBean(titleUser, null));
            for (User user : users) {
                datas.add(new StockFollowerWrapperBean(user, null));
            }
        }
        return datas;
    }

    @Override
    public HttpRequest<ArrayList<StockFollowerWrapperBean>> requestFirstPage(ResponseListener<ArrayList<StockFollowerWrapperBean>> listener) {
        return null;
    }

    @Override
    public HttpRequest<ArrayList<StockFollowerWrapperBean>> requestNextPage(final ResponseListener<ArrayList<StockFollowerWrapperBean>> listener) {
        // With pageIndex 3, page 4 is asked for, and pageIndex becomes 4 only when that page's
        // users arrive.
        final int nextPage = pageIndex + 1;
        final ResponseListener<StockFollowersBean> callback = new ResponseListener<StockFollowersBean>() {
            @Override
            public void onErrorResponse(SNBFClientException ex) {
                // A failed id page and a failed user lookup both reach the controller's listener
                // as errors.
                listener.onErrorResponse(ex);
            }

            @Override
            public void onResponse(StockFollowersBean stockFollowersBean) {
                // A missing or empty id page turns load-more off.
                if (stockFollowersBean != null && stockFollowersBean.followers != null && stockFollowersBean.followers.size() > 0) {
                    Long[] userIds = new Long[stockFollowersBean.followers.size()];
                    for (int i = 0; i < stockFollowersBean.followers.size(); ++i) {
                        userIds[i] = Long.valueOf(stockFollowersBean.followers.get(i));
                    }
                    ApiManager.getHttpClient().fetchUsers(java.util.Arrays.asList(userIds), new ResponseListener<ArrayList<User>>() {
                        @Override
                        public void onErrorResponse(SNBFClientException ex) {
                            listener.onErrorResponse(ex);
                        }

                        @Override
                        public void onResponse(ArrayList<User> users) {
                            // Later pages add plain user rows, without the section title that the
                            // first load adds.
                            ArrayList<StockFollowerWrapperBean> datas = new ArrayList<>();
                            for (User user : users) {
                                datas.add(new StockFollowerWrapperBean(user, null));
                            }
                            pageIndex = nextPage;
                            listener.onResponse(datas);
                        }
                    });
                } else {
                    refreshHelper.setLoadMoreEnabled(false);
                }
            }
        };
        // The index advances only after the page has loaded, so a failed page is asked for again.
        ApiManager.getHttpClient().fetchStockFollowers(stockQuote.symbol, nextPage, 15, callback);
        return null;
    }

    @Override
    public void onDataLoaded(ArrayList<StockFollowerWrapperBean> items, Throwable exception, boolean isFirstPage) {

    }

    @Override
    protected void applyMethodProviderTheme() {
        // Picks the night or day theme from the app's night-mode setting.
        AppEngine appEngine = AppEngine.getInstance();
        if (appEngine.isNightMode()) {
            setTheme(R.style.SNB_Theme_Night);
        } else {
            setTheme(R.style.SNB_Theme);
        }
    }

    /**
     * Discards the zip result, giving the subscribe call an onNext to run.
     */
    private static void ignoreResult(Object value) {
    }
}
