/*
 * Shows a paged, pull-to-refresh list of users for one of four list types chosen by the launching
 * Intent: someone's friends, someone's followers, a user search, or users recommended for a stock.
 * onCreate reads the type and its extras, ensureUi builds the list wrapper, title and empty text,
 * and toRefreshing then starts the first load. The list calls back into onPullToRefresh and
 * onGetMore, which both go through refreshUserData to build the request for the current page. The
 * pageNo field is shared by those callbacks and onRequestDataComplete, which steps it back when a
 * load fails.
 */
package com.sollenex.android.view;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.widget.AdapterView;

import com.android.volley.Request;
import com.sollenex.android.R;
import com.sollenex.android.common.MainActivity;
import com.sollenex.android.SnowBallApplication;
import com.sollenex.android.api.ResponseListener;
import com.sollenex.android.api.SnowBallClient;
import com.sollenex.android.model.Group;
import com.sollenex.android.model.Stock;
import com.sollenex.android.model.User;
import com.sollenex.android.util.ErrorHandler;
import com.sollenex.android.util.RemoteResourceManager;
import com.sollenex.android.view.adapter.UserListAdapter;
import com.sollenex.android.view.widget.PullToRefreshListViewWithMore;

import org.apache.http.message.BasicNameValuePair;

/**
 * 显示用户列表<br/>
 * <p/>
 * 使用此{Activity}需要在Intent中指定 {@link #EXTRA_LIST_TYPE},
 * {@link #EXTRA_SCREENNAME}<br/>
 *
 */
public class UserListActivity extends BaseActivity implements
        SBListView.SBListDataRequestListener<User> {
    /**
     * List type codes read from EXTRA_LIST_TYPE; every branch in onCreate, ensureUi and
     * refreshUserData compares against these exact values.
     */
    public static final int USER_LIST_FRIENDS = 1;
    public static final int USER_LIST_FOLLOWERS = 2;
    public static final int USER_LIST_SEARCH = 3;
    // 股票相关的推荐用户
    public static final int USER_STOCK_RECOMMEND = 4;

    public static final String EXTRA_LIST_TYPE = "extra_list_type";
    public static final String EXTRA_SCREENNAME = "extra_screenname";
    public static final String EXTRA_STOCK = "extra_stock";

    /**
     * Page size sent to the server; also used to turn a page number into a row offset for stock
     * recommendations.
     */
    public static final int ONCE_RETURN_USER_COUNT = 20;

    private int userListType = USER_LIST_FOLLOWERS;
    private String screenName = null;

    private String searchKeyword = null;
    /**
     * Page most recently requested, starting at 1; reset by pull-to-refresh, incremented by
     * load-more, decremented on failure.
     */
    private int pageNo = 1;
    SBListView<User> mSBListView = null;

    // 当userListType=4时，需要传此参数
    private Stock mStock = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_list_activity);

        // A missing list-type extra falls back to the friends list, not the followers default of
        // the field.
        userListType = getIntent().getIntExtra(EXTRA_LIST_TYPE, USER_LIST_FRIENDS);

        if(userListType == USER_LIST_FRIENDS || userListType == USER_LIST_FOLLOWERS) {
            screenName = getIntent().getStringExtra(EXTRA_SCREENNAME);
        }

        // The stock must be present for this type, because ensureUi calls getName on it and
        // refreshUserData calls getCode on it.
        if(userListType == USER_STOCK_RECOMMEND) {
            mStock = (Stock)getIntent().getParcelableExtra(EXTRA_STOCK);
        }

        // Must run before toRefreshing, since mSBListView is only created inside ensureUi.
        ensureUi();

        mSBListView.toRefreshing();
    }

    /**
     * Wraps the pull-to-refresh view in an SBListView that uses this activity as its data source,
     * wires item clicks to the profile screen, and sets the title and empty-list text for the
     * current list type.
     */
    private void ensureUi() {
        RemoteResourceManager cm = ((SnowBallApplication) getApplication())
                .getCacheManager();

        final UserListAdapter mAdapter = new UserListAdapter(UserListActivity.this, cm);

        PullToRefreshListViewWithMore pullToRefreshListViewWithMore = (PullToRefreshListViewWithMore) findViewById(R.id.list_view);

        mSBListView = new SBListView<User>(pullToRefreshListViewWithMore, this);
        mSBListView.setAdapter(mAdapter);

        mSBListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                // The click position is one ahead of the adapter index, so position 1 opens the
                // first user in the adapter.
                User user = (User) mSBListView.getAdapter().getItem(position - 1);
                Intent intent = new Intent(UserListActivity.this, UserProfileActivity.class);
                intent.putExtra("extra_user", (Parcelable) user);

                startActivity(intent);
            }
        });

        // The logged-in user's id turned into a string so it can be compared with the screen name
        // taken from the Intent.
        String currentScreenName = ((SnowBallApplication) getApplication()).getUserId() + "";
        String title = "";

        if(userListType == USER_LIST_FRIENDS || userListType == USER_LIST_FOLLOWERS) {

            // When the list belongs to the logged-in user, the title uses the "me" string instead
            // of the raw screen name; a null screen name falls through and is used as is.
            if(screenName != null && screenName.equals(currentScreenName)) {
                title = this.getString(R.string.me);
            } else {
                title = screenName;
            }

        }

        if(userListType == USER_LIST_FOLLOWERS) {
            setTitle(String.format(
                    this.getString(R.string.followers_of_someone_list),
                    title));

            mSBListView.setEmptyDataDesc(getString(R.string.no_more_followers));
        } else if(userListType == USER_LIST_FRIENDS) {
            setTitle(String.format(
                    this.getString(R.string.friends_of_someone_follow_list),
                    title));
            mSBListView.setEmptyDataDesc(getString(R.string.no_more_friends));
        } else if(userListType == USER_LIST_SEARCH) {
            setTitle(this.getString(R.string.stock_search_title));
        } else if(userListType == USER_STOCK_RECOMMEND) {
            setTitle(this.mStock.getName());
            // Only the stock recommendation list asks the adapter to show why each user was
            // recommended.
            mAdapter.setShowRecommendReason(true);
        }
    }

    /**
     * Builds the request for one page of the current list type and hands it back to SBListView to
     * run; returns null when the type matches none of the four codes.
     */
    private Request<Group<User>> refreshUserData(int pageNo, ResponseListener<Group<User>> listener) {
        Request<Group<User>> mRequest = null;

        SnowBallClient requestManager = ((SnowBallApplication) getApplication()).getRequestManager();

        if (userListType == USER_LIST_FOLLOWERS) {
            String currentScreenName = screenName;

            // Followers are fetched with the screen name as the uid parameter, the page number,
            // the page size and a null key.
            mRequest = requestManager.userApi.getUserList(
                    new BasicNameValuePair[] {
                            new BasicNameValuePair("uid", currentScreenName),
                            new BasicNameValuePair("pageNo", String.valueOf(pageNo)),
                            new BasicNameValuePair("size", String.valueOf(ONCE_RETURN_USER_COUNT)),
                            new BasicNameValuePair("key", null),
                    }

                    , listener);
        } else if (userListType == USER_LIST_FRIENDS) {
            mRequest = requestManager.getFriends(screenName, pageNo, listener);
        } else if(userListType == USER_LIST_SEARCH) {
            mRequest = requestManager.searchUsers(searchKeyword, pageNo, ONCE_RETURN_USER_COUNT, listener);
        } else if(userListType == USER_STOCK_RECOMMEND) {
            // This endpoint takes a row offset, not a page: page 1 gives 0 and page 3 gives (3 -
            // 1) * 20 = 40.
            mRequest = requestManager.getStockRecommendUsers(mStock.getCode(), (pageNo - 1) * ONCE_RETURN_USER_COUNT, listener);
        }

        return mRequest;
    }

    /**
     * Called when a page request finishes; isLoadMore tells a next-page load apart from a full
     * refresh.
     */
    @Override
    public void onRequestDataComplete(Group<User> result, Exception err,
                                      boolean isLoadMore) {
        if (result == null) {
            ErrorHandler.handle(this, err);
            result = new Group<User>();

            // Rolls pageNo back after a failed load so the next onGetMore asks for the same page
            // again; for example, a failed page 3 leaves pageNo at 2.
            pageNo--;
        } else {
            result.size();
        }

        // A refresh replaces the list, so the old rows are dropped; a load-more keeps them.
        if (isLoadMore == false) {
            mSBListView.clearData();
        }
    }



    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // When nothing is below this screen in the task, the main screen is started so going back
        // does not leave the app; CLEAR_TOP reuses an existing main screen in the stack.
        if (isTaskRoot()) {
            // 作为任务根时回到主界面
            Intent intent = new Intent(this, MainActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            this.startActivity(intent);
        }
        finish();
    }

    @Override
    public Request<Group<User>> onPullToRefresh(ResponseListener<Group<User>> listener) {
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(4);

        // A pull always restarts from the first page.
        pageNo = 1;
        return refreshUserData(pageNo, listener);
    }

    @Override
    public Request<Group<User>> onGetMore(ResponseListener<Group<User>> listener) {
        // Advances to the next page before requesting it; onRequestDataComplete undoes this if the
        // request fails.
        pageNo++;
        return refreshUserData(pageNo, listener);
    }


}
