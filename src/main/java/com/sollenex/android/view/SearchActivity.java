/*
 * Shows search results for a keyword and type taken from the launching intent: topics, users or
 * stocks. Each type builds the same pull-to-refresh list with its own adapter and request
 * listener, then starts a refresh at once. The listeners build paged requests through the
 * application's client and queue a tracking event for each request. On completion they report
 * errors, show a toast for empty results and roll back the shared page counter. Besides the result
 * lists, the activity holds two helper paths on the same pageNo counter: a quick user search run
 * on the Enter key, and a load of recent contacts followed by friends, split into two titled
 * groups.
 */
package com.sollenex.android.view;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.util.Pair;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.sollenex.android.R;
import com.sollenex.android.SnowBallApplication;
import com.sollenex.android.client.DataRequest;
import com.sollenex.android.api.ResponseListener;
import com.sollenex.android.api.SnowBallClient;
import com.sollenex.android.model.Group;
import com.sollenex.android.model.PortFolio;
import com.sollenex.android.model.Status;
import com.sollenex.android.model.Stock;
import com.sollenex.android.model.User;
import com.sollenex.android.util.ErrorHandler;
import com.sollenex.android.util.RemoteResourceManager;
import com.sollenex.android.util.SearchParams;
import com.sollenex.android.util.TrackingEvent;
import com.sollenex.android.view.adapter.QuickSearchUserAdapter;
import com.sollenex.android.view.adapter.StatusListAdapter;
import com.sollenex.android.view.adapter.StockListAdapter;
import com.sollenex.android.view.adapter.UserListAdapter;
import com.sollenex.android.view.adapter.UserListGroupAdapter;
import com.sollenex.android.view.widget.PullToRefreshListViewWithMore;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/***
 * 按关键字搜索来，显示搜索结果。包括话题搜索，用户搜索，股票搜索
 */
public class SearchActivity extends BaseActivity {
    /**
     * Intent extra keys; SEARCH_TYPE holds one of the three int constants below.
     */
    public static final String SEARCH_KEYWORD = "search_word";
    public static final String SEARCH_TYPE = "search_type";
    public static final int SEARCH_TOPIC = 1;
    public static final int SEARCH_USER = 2;
    public static final int SEARCH_STOCK = 3;

    /**
     * Set from the intent in onCreate; it stays 0 when the intent carries no extras, and then none
     * of the branches in onCreate builds a list.
     */
    private int currentSearchType;
    SBListView mSBListView = null;
    private ListView mQuickSearchListView = null; // 快速查找的ListView
    private ListView mPrivateMsgUserListView = null; // 私信好友的ListView
    private RemoteResourceManager mRequestManager = null;
    private StatusListAdapter statusListAdapter = null;
    private UserListAdapter userListAdapter = null;
    private StockListAdapter stockListAdapter = null;
    private UserListGroupAdapter userListGroupAdapter = null;
    String searchKeyword = null;
    /**
     * Page counter shared by all paths: refresh sets it to 1, "more" increments it, and failures
     * decrement it. Stock click tracking and the friend loading path also read it.
     */
    int pageNo = 1;
    private View mFriendsfootView = null;
    private EditText mInputEditText = null;

    /**
     * Filled by onRefreshFriendComplete with two (title, users) pairs: index 0 holds recent
     * contacts and index 1 holds friends. Later friend pages are appended into index 1.
     */
    private List<Pair<String, List<User>>> mGroupUserList = new ArrayList<Pair<String, List<User>>>();
    /**
     * Rows for the quick-search adapter. Each row is a map read by "name_key", and the first row
     * is the synthesized "search user" entry.
     */
    List<Map<String, String>> mQuickSearchList = new ArrayList<Map<String, String>>();
    QuickSearchUserAdapter mQuickSearchUserAdapter = null;
    /**
     * Kept so a new quick search can cancel the one still in flight.
     */
    private Request<List<Map<String, String>>> mQuickSearchRequest = null;
    private View mQuickSearchfootView = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        if (getIntent().getExtras() != null) {
            // Falls back to topic search when the extras lack a type; the keyword stays null when
            // it is absent.
            currentSearchType = getIntent().getExtras().getInt(SEARCH_TYPE, SEARCH_TOPIC);
            searchKeyword = getIntent().getExtras().getString(SEARCH_KEYWORD);

        }
        // The cache manager obtained here is handed to the status and user adapters.
        mRequestManager = ((SnowBallApplication) getApplication()).getCacheManager();
        ensureView();
        // Each init method builds its list and then calls doSearch, so the first page is requested
        // during onCreate. The title is formatted with the keyword.
        if (currentSearchType == SEARCH_USER) {
            initUserListView();
            setTitle(getString(R.string.search_user_title, searchKeyword));
        } else if (currentSearchType == SEARCH_TOPIC) {
            initStatusListView();
            setTitle(getString(R.string.search_topic_title, searchKeyword));
        } else if (currentSearchType == SEARCH_STOCK) {
            initStockListView();
            setTitle(getString(R.string.search_stock_title, searchKeyword));
        }
    }

    private void ensureView() {
    }

    private void initStatusListView() {
        // All three search types use the same list view inside hot_layout, and only one of them is
        // built per activity.
        PullToRefreshListViewWithMore listview = (PullToRefreshListViewWithMore) findViewById(R.id.hot_layout).findViewById(
                R.id.load_listview);
        mSBListView = new StatusSBListView(listview, statusRequestListener);
        // An adapter that already exists is reused and emptied with a fresh Group, so earlier
        // results are not shown.
        if (statusListAdapter == null) {
            statusListAdapter = new StatusListAdapter(this, mRequestManager);
        } else {
            statusListAdapter.setGroup(new Group<Status>());
        }
        mSBListView.setAdapter(statusListAdapter);
        mSBListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int position, long id) {
                // Subtracts one from the list position before indexing the adapter, so list
                // position 3 reads adapter item 2.
                Status item = (Status) mSBListView.getAdapter().getItem(position - 1);
                Intent intent = new Intent(SearchActivity.this, StatusDetailActivity.class);
                intent.putExtra("status", item);
                startActivity(intent);
            }

        });
        doSearch();
    }

    /**
     * 搜索用户列表
     */
    private void initUserListView() {
        PullToRefreshListViewWithMore listview = (PullToRefreshListViewWithMore) findViewById(R.id.hot_layout).findViewById(
                R.id.load_listview);
        mSBListView = new SBListView<User>(listview, userRequestListener);
        if (userListAdapter == null) {
            userListAdapter = new UserListAdapter(this, mRequestManager);
        } else {
            userListAdapter.setGroup(new Group<User>());
        }
        mSBListView.setAdapter(userListAdapter);
        mSBListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int position, long id) {
                User item = (User) mSBListView.getAdapter().getItem(position - 1);
                Intent intent = new Intent(SearchActivity.this, UserProfileActivity.class);
                try {
                    // Runs the screen name through Html.fromHtml to get plain text before passing
                    // the user on. If the conversion throws, the raw name is kept.
                    item.setScreenName(Html.fromHtml(item.getScreenName()).toString());
                } catch (Exception e) {
                    // do nothing
                }
                intent.putExtra("extra_user", item);
                startActivity(intent);
            }
        });
        doSearch();
    }

    /**
     * 清除输入框的文字
     */
    private void clearText() {
        // Does nothing while no input field is assigned.
        if (mInputEditText != null) {
            mInputEditText.setText("");
        }
    }

    /**
     * 股票列表
     */
    private void initStockListView() {
        PullToRefreshListViewWithMore listview = (PullToRefreshListViewWithMore) findViewById(R.id.hot_layout).findViewById(
                R.id.load_listview);
        mSBListView = new SBListView<Stock>(listview, stockRequestListener);
        // The "more" action is turned off because stock requests carry no page number.
        mSBListView.setShowMoreAction(false);
        if (stockListAdapter == null) {
            stockListAdapter = new StockListAdapter(this);
        } else {
            stockListAdapter.setGroup(new Group<Stock>());
        }
        mSBListView.setAdapter(stockListAdapter);
        mSBListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int position, long id) {
                Stock item = (Stock) mSBListView.getAdapter().getItem(position - 1);

                SnowBallApplication app = (SnowBallApplication) getApplication();
                // Queues a click event recording the keyword, the current pageNo, a count of 20
                // and the clicked stock code.
                TrackingEvent event = new TrackingEvent("stock/search", "stock_search_click", getString(R.string.app_name));
                event.setUserId(SnowBallApplication.getCurrentUserId());
                event.setSource("android_search");
                SearchParams params = new SearchParams();
                params.keyword = searchKeyword;
                params.page = pageNo;
                params.count = 20;
                params.stockCode = item.getCode();
                event.setParams(params.build());
                app.addPendingEvent(event);

                Intent intent = new Intent(SearchActivity.this, StockDetailActivity.class);
                // The detail screen receives a PortFolio built only from the stock's name and
                // code.
                intent.putExtra("extra_stock", new PortFolio(item.getName(), item.getCode()));
                startActivity(intent);
            }
        });
        doSearch();
    }

    /**
     * 执行搜索
     */
    private void doSearch() {
        // Puts the list into its refreshing state. pageNo is then set to 1, the same value the
        // refresh listeners set themselves.
        mSBListView.toRefreshing();
        pageNo = 1;
    }

    /**
     * 话题请求监听
     */
    private SBListView.SBListDataRequestListener<Status> statusRequestListener = new SBListView.SBListDataRequestListener<Status>() {

        @Override
        public void onRequestDataComplete(Group<Status> data, Exception e, boolean noMoreData) {
            // Null data means the request failed. The error is shown, and past the first page the
            // counter steps back so the next "more" asks for the same page again. For example, a
            // failure on page 3 leaves pageNo at 2, so the next onGetMore requests page 3. The
            // empty Group assigned here is local only.
            if (data == null) {
                ErrorHandler.handle(SearchActivity.this, e);
                data = new Group<Status>();
                if (pageNo > 1) {
                    pageNo--;
                }
            } else if (data.size() == 0) {
                Toast.makeText(SearchActivity.this, getString(R.string.no_more_data_found), Toast.LENGTH_SHORT).show();
            } else if (!noMoreData) {
                mSBListView.clearData();

            }
        }

        @Override
        public Request<Group<Status>> onPullToRefresh(ResponseListener<Group<Status>> listener) {
            // Refresh always fetches page 1 here and resets the counter, so "more" continues
            // from page 2.
            pageNo = 1;
            return refreshStatusData(pageNo, listener);
        }

        @Override
        public Request<Group<Status>> onGetMore(ResponseListener<Group<Status>> listener) {
            // Increments before requesting, so right after a refresh the first "more" asks for
            // page 2.
            pageNo++;
            return refreshStatusData(pageNo, listener);
        }

    };

    /**
     * 话题
     * 
     * @param page
     * @param listener
     */
    final DataRequest<Group<Status>> refreshStatusData(int page, ResponseListener<Group<Status>> listener) {
        SnowBallApplication app = (SnowBallApplication) getApplication();
        SnowBallClient client = app.getRequestManager();

        // add track event
        SnowBallApplication app2 = (SnowBallApplication) getApplication();
        // Every topic request, whether a refresh or a "more", queues a tracking event with the
        // keyword, the requested page and a count of 20 before the request is built.
        TrackingEvent event = new TrackingEvent("statuses_search", "status_search_query", getString(R.string.app_name));
        event.setUserId(SnowBallApplication.getCurrentUserId());
        event.setSource("android_search");
        SearchParams params = new SearchParams();
        params.keyword = searchKeyword;
        params.page = page;
        params.count = 20;
        event.setParams(params.build());
        app2.addPendingEvent(event);

        // Returns the request to the list widget, which passes it on to the listener it supplied.
        return client.searchStatuses(searchKeyword, null, null, page, "time", listener);
    }

    /**
     * 搜索相关的用户
     */
    private SBListView.SBListDataRequestListener<User> userRequestListener = new SBListView.SBListDataRequestListener<User>() {

        @Override
        public void onRequestDataComplete(Group<User> data, Exception e, boolean noMoreData) {
            if (data == null) {
                ErrorHandler.handle(SearchActivity.this, e);
                data = new Group<User>();
                if (pageNo > 1) {
                    pageNo--;
                }
            } else if (data.size() == 0) {
                Toast.makeText(SearchActivity.this, getString(R.string.no_more_data_found), Toast.LENGTH_SHORT).show();
            } else if (!noMoreData) {
                // Same rule as the topic listener: clearData runs only for a non-empty result when
                // more pages remain.
                mSBListView.clearData();

            }
        }

        @Override
        public Request<Group<User>> onPullToRefresh(ResponseListener<Group<User>> listener) {
            // As in topic refresh, user refresh resets the counter itself, so "more" continues
            // from page 2.
            pageNo = 1;
            return refreshUserData(pageNo, listener);
        }

        @Override
        public Request<Group<User>> onGetMore(ResponseListener<Group<User>> listener) {
            // Same paging as topics: a failed "more" is undone by the decrement in
            // onRequestDataComplete.
            pageNo++;
            return refreshUserData(pageNo, listener);
        }

    };

    /**
     * 搜索用户
     * 
     * @param page
     * @param listener
     */
    final DataRequest<Group<User>> refreshUserData(int page, ResponseListener<Group<User>> listener) {
        SnowBallApplication app = (SnowBallApplication) getApplication();
        SnowBallClient client = app.getRequestManager();

        // add track event
        SnowBallApplication app2 = (SnowBallApplication) getApplication();
        TrackingEvent event = new TrackingEvent("users/search", "user_search_query", getString(R.string.app_name));
        event.setSource("android_search");
        SearchParams params = new SearchParams();
        params.keyword = searchKeyword;
        params.page = page;
        params.count = 20;
        event.setParams(params.build());
        app2.addPendingEvent(event);

        // The page size of 20 matches the count recorded in the tracking event.
        return client.searchUsers(searchKeyword, page, 20, listener);
    }

    /**
     * The number of recent contacts at the front of the merged group. onRefreshFriendComplete uses
     * it to split that group into two sections.
     */
    int recentNum = 0;
    private Request getFriendListRequest = null;

    /**
     * Cancels any friend request in flight and drops the reference. With no request held, it only
     * clears the field.
     */
    private void cancelRefreshUserFriendTash() {
        if (getFriendListRequest != null) {
            getFriendListRequest.cancel();
        }
        getFriendListRequest = null;
    }

    /**
     * 私信联系人，搜索过的人,
     * 
     * @param page
     *            0是刷新，否则 翻页。
     */
    private void refreshUserfriend(int page) {

        // Cancels the previous load first, so an older response cannot land after a newer one.
        cancelRefreshUserFriendTash();
        if (page > 1) {
            mFriendsfootView.findViewById(R.id.progress_layout).setVisibility(View.VISIBLE);
        }
        // Treats a page of 0 or below as a refresh of page 1; for example, 0 becomes 1.
        if (page <= 0) {
            page = 1;
        }
        pageNo = page;

        // get request manager
        SnowBallApplication app = (SnowBallApplication) getApplication();
        SnowBallClient client = app.getRequestManager();

        if (pageNo == 1) {

            ResponseListener<List<Map<String, String>>> listener = new ResponseListener<List<Map<String, String>>>() {

                @Override
                public void onResponse(List<Map<String, String>> result) {
                    // Each map becomes a User from its "name_key" and "id_key". Long.parseLong
                    // throws if "id_key" is missing or not numeric. On an empty or null result the
                    // friends are never fetched.
                    if (result != null && result.size() > 0) {
                        Group<User> recentFriends = new Group<User>();
                        for (Map<String, String> frimap : result) {
                            User friend = new User();
                            friend.setScreenName(frimap.get("name_key"));
                            friend.setUserId(Long.parseLong(frimap.get("id_key")));
                            recentFriends.add(friend);
                        }
                        // Recorded before friends are appended. For example, 3 recent contacts
                        // plus 10 friends give a merged group of 13 that is split at 3.
                        recentNum = recentFriends.size();
                        getUserFriends(recentFriends);
                    }

                }

                @Override
                public void onErrorResponse(VolleyError error) {
                    onRefreshFriendFailed(error);
                    ErrorHandler.handle(SearchActivity.this, error);
                }
            };

            // A null keyword with a count of 10 fetches the recent contacts list.
            getFriendListRequest = client.quickSearchUsers(null, 10, listener);
        }

    }

    /**
     * Fetches the current user's friends at pageNo and appends them to the given recent-contacts
     * group. The merged group goes to onRefreshFriendComplete; a failure goes to
     * onRefreshFriendFailed.
     */
    final void getUserFriends(final Group<User> recentFriends) {
        ResponseListener<Group<User>> listener = new ResponseListener<Group<User>>() {

            @Override
            public void onResponse(Group<User> result) {
                if (null != result && result.size() > 0) {
                    // A null or empty friend result still completes, with the recent contacts
                    // only.
                    recentFriends.addAll(result);
                }
                onRefreshFriendComplete(recentFriends);
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                onRefreshFriendFailed(error);
                ErrorHandler.handle(SearchActivity.this, error);
            }
        };
        // get request manager
        SnowBallApplication app = (SnowBallApplication) getApplication();
        SnowBallClient client = app.getRequestManager();

        getFriendListRequest = client.getFriends(String.valueOf(SnowBallApplication.getCurrentUserId()), pageNo, listener);
    }

    /**
     * Decrements pageNo with no lower bound, unlike the result list listeners. A failure on page 1
     * leaves it at 0.
     */
    final void onRefreshFriendFailed(Exception e) {
        ErrorHandler.handle(this, e);
        pageNo--;
    }

    /**
     * On page 1 it rebuilds both sections from the merged group; on later pages it appends friends
     * or stops paging.
     */
    protected void onRefreshFriendComplete(Group<User> newGroup) {
        mFriendsfootView.findViewById(R.id.progress_layout).setVisibility(View.GONE);
        if (pageNo == 1) {
            userListGroupAdapter.clearData();
            String recentFriendsTitle = getString(R.string.qs_recent_friends);
            String friendsTitle = getString(R.string.friends);
            List<User> recentFriends = new ArrayList<User>();
            List<User> friends = new ArrayList<User>();
            // The first recentNum users go to the recent section and the rest go to friends. For
            // example, recentNum 3 and a size of 13 give sections of 3 and 10.
            for (int i = 0; i < recentNum; i++) {
                recentFriends.add(newGroup.get(i));
            }
            for (int i = recentNum; i < newGroup.size(); i++) {
                friends.add(newGroup.get(i));
            }
            Pair<String, List<User>> recentFriendsGroup = Pair.create(recentFriendsTitle, recentFriends);
            Pair<String, List<User>> friendsGroup = Pair.create(friendsTitle, friends);

            mGroupUserList.add(recentFriendsGroup);
            mGroupUserList.add(friendsGroup);
            userListGroupAdapter.notifyDataSetChanged();
        } else {
            // An empty later page shows a toast, rolls pageNo back and removes the footer, which
            // stops further paging.
            if (newGroup != null && newGroup.size() == 0) {
                Toast.makeText(this, getString(R.string.no_more_data_found_msg), Toast.LENGTH_SHORT).show();
                pageNo--;
                if (mPrivateMsgUserListView.getFooterViewsCount() > 0) {
                    mPrivateMsgUserListView.removeFooterView(mFriendsfootView);
                }
            } else {
                // Index 1 is the friends section built on page 1, so page 1 must have completed
                // before this runs.
                List<User> UserItems = mGroupUserList.get(1).second;
                UserItems.addAll(newGroup);
                userListGroupAdapter.notifyDataSetChanged();
            }
        }
    }

    private void cancelQuickserchTask() {
        if (mQuickSearchRequest != null) {
            mQuickSearchRequest.cancel();
        }
        mQuickSearchRequest = null;
    }

    /**
     * 快速查找的任务
     */
    private void startQuickSearchTask(final String keyword) {
        // Cancels any earlier quick search so that only the latest keyword fills the list.
        cancelQuickserchTask();
        ResponseListener<List<Map<String, String>>> listener = new ResponseListener<List<Map<String, String>>>() {

            @Override
            public void onResponse(List<Map<String, String>> response) {
                // A non-null empty response leaves the list unchanged and shows a toast. A null or
                // non-empty response rebuilds the list with the "search user" row for the keyword
                // first, followed by any response rows.
                if (response != null && response.size() == 0) {
                    Toast.makeText(SearchActivity.this, getString(R.string.no_more_data_found), Toast.LENGTH_SHORT).show();
                } else {
                    mQuickSearchList.clear();// 先clear掉
                    Map<String, String> map = new HashMap<String, String>();
                    map.put("name_key", getString(R.string.qs_search_user, keyword));
                    mQuickSearchList.add(map);
                    if (response != null) {
                        mQuickSearchList.addAll(response);
                    }
                    mQuickSearchUserAdapter.notifyDataSetChanged();
                }

            }

            @Override
            public void onErrorResponse(VolleyError error) {
                ErrorHandler.handle(SearchActivity.this, error);
            }
        };

        // get request manager
        SnowBallApplication app = (SnowBallApplication) getApplication();
        SnowBallClient client = app.getRequestManager();

        // Requests up to 20 matches for the typed keyword.
        mQuickSearchRequest = client.quickSearchUsers(keyword, 20, listener);
    }

    /**
     * 监听回车键，启动快速查找
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Reacts to any key event whose code is Enter while an input field is set, then still
        // passes the event on to the default handling.
        if (KeyEvent.KEYCODE_ENTER == event.getKeyCode() && mInputEditText != null) {
            startQuickSearchTask(mInputEditText.getText().toString());
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * Stock search does not page: refresh and "more" run the same request, and pageNo is never
     * changed here.
     */
    private SBListView.SBListDataRequestListener<Stock> stockRequestListener = new SBListView.SBListDataRequestListener<Stock>() {

        @Override
        public void onRequestDataComplete(Group<Stock> data, Exception e, boolean noMoreData) {
            // On failure the error is shown with no page rollback, since stock requests do not
            // page.
            if (data == null) {
                ErrorHandler.handle(SearchActivity.this, e);
                data = new Group<Stock>();
            } else if (data.size() == 0) {
                Toast.makeText(SearchActivity.this, getString(R.string.no_stock_found), Toast.LENGTH_SHORT).show();
            } else {
                mSBListView.clearData();
            }
        }

        @Override
        public Request<Group<Stock>> onPullToRefresh(ResponseListener<Group<Stock>> listener) {
            return refreshStockData(listener);
        }

        @Override
        public Request<Group<Stock>> onGetMore(ResponseListener<Group<Stock>> listener) {
            return refreshStockData(listener);
        }

        // The tracking event records pageNo even though the stock request itself takes no page.
        private Request<Group<Stock>> refreshStockData(ResponseListener<Group<Stock>> listener) {
            SnowBallClient client = ((SnowBallApplication) getApplication()).getRequestManager();

            // add track event
            SnowBallApplication app = (SnowBallApplication) getApplication();
            TrackingEvent event = new TrackingEvent("stock/search", "stock_search_query", getString(R.string.app_name));
            event.setSource("android_search");
            SearchParams params = new SearchParams();
            params.keyword = searchKeyword;
            params.page = pageNo;
            params.count = 20;
            event.setParams(params.build());
            app.addPendingEvent(event);

            // Sends the keyword, a count of 20 and the current user id.
            return client.searchStocks(searchKeyword, 20, SnowBallApplication.getCurrentUserId(), listener);
        }

    };

}
