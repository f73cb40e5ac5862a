/*
 * Lets the user pick another user, either to mention in a post (type 0, the default) or, in ask
 * mode (type 1), to choose whom to send a paid question to. With an empty keyword the list is
 * built by chained requests: auto-add and intimacy users first, then followed users in normal mode
 * or paged users in ask mode. Typing replaces the list with search results, and clearing the box
 * rebuilds the default list. Every source writes into the shared users list, which the adapter
 * shows and selectUser indexes by clicked position. An ask choice opens ReplierProfileActivity,
 * and onActivityResult forwards the PaidAskData it returns.
 */
package com.sollenex.android.community.post;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.sollenex.android.R;
import com.sollenex.android.base.ApiManager;
import com.sollenex.android.base.legacy.PreferenceHelper;
import com.sollenex.android.base.util.StatusUtil;
import com.sollenex.android.base.util.ToastUtils;
import com.sollenex.android.client.HostBoundListener;
import com.sollenex.android.common.widget.SNBSearchView;
import com.sollenex.android.commonui.theme2.StatusBarUtil2;
import com.sollenex.android.commonui.util.ResourceUtil;
import com.sollenex.android.commonui.widget.AutoResizeTextView;
import com.sollenex.android.community.PostStatusActivity;
import com.sollenex.android.community.ReplierProfileActivity;
import com.sollenex.android.community.UserHistoryManager;
import com.sollenex.android.community.model.AutoAddUser;
import com.sollenex.android.community.model.PaidAskData;
import com.sollenex.android.community.model.User;
import com.sollenex.android.community.post.adapter.PostSearchUserAdapter;
import com.sollenex.android.foundation.http.ResponseListener;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.android.stockmodule.quotecenter.widget.CommonLinearLayoutManager;
import com.sollenex.android.stockmodule.view.CustomLoadMoreView;
import com.sollenex.gear.account.AccountSession;
import com.sollenex.temp.AppBaseActivity;

import java.util.ArrayList;
import java.util.List;

public class PostUserSearchActivity extends AppBaseActivity {

    @BindView(R.id.rl_write_status_action_bar)
    RelativeLayout mActionBarLayout;
    @BindView(R.id.rl_action_back)
    RelativeLayout mBackArrowContainer;
    @BindView(R.id.tv_action_back)
    ImageView mBackArrowIv;
    @BindView(R.id.tv_action_bar_title_1)
    TextView mTitleTv;
    @BindView(R.id.action_bar_title)
    LinearLayout mPayTitleLayout;
    @BindView(R.id.tv_action_bar_title)
    AutoResizeTextView mPayTitleTv;
    @BindView(R.id.tv_action_bar_subtitle)
    TextView mPaySubTitleTv;
    @BindView(R.id.search_view)
    SNBSearchView mSearchView;
    @BindView(R.id.recycler_user_list)
    RecyclerView mUserRecyclerView;

    /**
     * Trimmed search text; when empty, the default list is shown and searchUsers only ends
     * load-more.
     */
    private String searchKeyword;
    PostSearchUserAdapter adapter;
    /**
     * 0 for mention mode, 1 for ask mode. selectUser treats any non-zero value as ask mode, while
     * updateViewMode sets askMode only for 1.
     */
    private int type = 0;
    boolean askMode;
    private User paidToUser;
    /**
     * When true, a confirmed paid question opens PostStatusActivity directly instead of returning
     * a result; only start sets this extra.
     */
    private boolean searchUserDirect = false;

    /**
     * Single backing list for every section and for search results; selectUser reads it by adapter
     * position, so its order must match what is shown.
     */
    List<User> users = new ArrayList<>();

    public static void start(Context context, int type, boolean searchUserDirect) {
        Intent intent = new Intent(context, PostUserSearchActivity.class);
        intent.putExtra("extra_type", type);
        intent.putExtra("extra_search_user_direct", searchUserDirect);
        context.startActivity(intent);
    }

    public static void startForResult(Activity activity, int type, int requestCode) {
        Intent intent = new Intent(activity, PostUserSearchActivity.class);
        intent.putExtra("extra_type", type);
        activity.startActivityForResult(intent, requestCode);
    }

    public static void startForResultWithUser(Activity activity,
                                              int type,
                                              User user, int requestCode) {
        Intent intent = new Intent(activity, PostUserSearchActivity.class);
        intent.putExtra("extra_type", type);
        intent.putExtra("extra_paid_to_user", user);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * hasInputFirstChar is not read here except to be passed back unchanged in the mention result
     * from selectUser.
     */
    public static void startForResultWithFlag(Activity activity,
                                              int type,
                                              boolean hasInputFirstChar, int requestCode) {
        Intent intent = new Intent(activity, PostUserSearchActivity.class);
        intent.putExtra("extra_type", type);
        intent.putExtra("extra_has_input_first_char", hasInputFirstChar);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Page counters for keyword search and for the ask-mode user list; each is reset to 1 on a
     * fresh load and incremented on each load-more.
     */
    private int searchPage = 1;
    private int userPage = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The built-in action bar is hidden because the layout carries its own bar, which
        // updateViewMode colours.
        getSupportActionBar().hide();
        setContentView(R.layout.post_user_search_activity);
        ButterKnife.bind(this);
        // initVars must come first because updateViewMode reads type. setupRecyclerView must
        // precede addListeners, which attaches listeners to the adapter it creates.
        initVars();
        updateViewMode();
        setupRecyclerView();
        setupSearchView();
        addListeners();
        loadAutoAddUsers();
        redirectIfNotLoggedIn();
    }

    private void setupSearchView() {
        mSearchView.initInputListeners();
        mSearchView.setShowClose(false);
        mSearchView.setHintText(getString(R.string.post_search_people));
        mSearchView.setupViews(this);
    }

    private void redirectIfNotLoggedIn() {
        // In ask mode the paid-question guide is shown while the stored flag is false, which is
        // also its default when unset.
        if (!PreferenceHelper.getPayAskFirstIn(false) && askMode) {
            StatusUtil.showPayAskGuide(this);
        }
    }

    private void setupRecyclerView() {
        CommonLinearLayoutManager mLayoutManager = new CommonLinearLayoutManager(this);
        mUserRecyclerView.setLayoutManager(mLayoutManager);
        adapter = new PostSearchUserAdapter();
        adapter.setEmptyView(R.layout.empty_view, mUserRecyclerView);
        adapter.setHeaderAndEmpty(true);
        mUserRecyclerView.setAdapter(adapter);
        CustomLoadMoreView loadMoreView = new CustomLoadMoreView();
        adapter.setLoadMoreView(loadMoreView);
        adapter.setEnableLoadMore(true);
    }

    private void addListeners() {
        mBackArrowContainer.setOnClickListener(this::onBackClick);
        mSearchView.setWatcher(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Trimmed, so a keyword of only spaces counts as empty.
                searchKeyword = s.toString().trim();
                if (adapter != null) {
                    adapter.setKeyword(searchKeyword);
                }
                // A non-empty keyword starts a fresh search from page 1; an empty one rebuilds the
                // default list from scratch.
                if (!TextUtils.isEmpty(searchKeyword)) {
                    searchUsers(false);
                } else {
                    searchKeyword = "";
                    loadAutoAddUsers();
                }
            }
        });
        adapter.setOnItemClickListener(this::onItemClick);
        adapter.setOnLoadMoreListener(this::onLoadMore, mUserRecyclerView);
        mUserRecyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                hideKeyboardOnScroll(newState);
            }
        });
    }

    private void onBackClick(View v) {
        onBackPressed();
    }

    private void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        selectUser(position);
    }

    private void onLoadMore() {
        //加载更多
        searchUsers(true);
        if (askMode)
            loadUserPage(true);
    }

    private void hideKeyboardOnScroll(int newState) {
        // Any non-idle state, dragging or settling, hides the soft keyboard and drops focus from
        // the search input.
        if (newState != RecyclerView.SCROLL_STATE_IDLE) {
            EditText editText = mSearchView.getInputView();
            if (editText.isFocused()) {
                InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                inputMethodManager.hideSoftInputFromWindow(editText.getWindowToken(), 0);
                editText.clearFocus();
            }
        }
    }

    private void selectUser(int position) {
        // The adapter position indexes users directly, which relies on the adapter showing users
        // in the same order.
        User user = users.get(position);

        // Rows whose user id is 0 are ignored, with no result and no toast.
        if (user.getUserId() == 0) {
            return;
        }

        if (type == 0) {
            // For example, screen name "abc" returns "@abc" with RESULT_OK and the launch flag,
            // after recording the user in history.
            String userName = "@" + user.getScreenName();
            UserHistoryManager.getInstance().recordUser(user);

            Intent intent = new Intent();
            intent.putExtra("extra_select", userName);
            intent.putExtra("extra_has_input_first_char", getIntent().getBooleanExtra("extra_has_input_first_char", false));
            setResult(Activity.RESULT_OK, intent);
            finish();
        } else {
            // The user's id is compared with AccountSession's getTokenTime value. Block status 1
            // shows one message, and 2 or 3 show another. Each rejected case returns without
            // opening a profile or recording history.
            if (user.getUserId() == AccountSession.getInstance().getTokenTime()) {
                ToastUtils.show(R.string.can_not_ask_yourself);
                return;
            } else if (user.getBlockStatus() == 1) {
                ToastUtils.show(R.string.blocking);
                return;
            } else if (user.getBlockStatus() == 2 || user.getBlockStatus() == 3) {
                ToastUtils.show(R.string.blocked);
                return;
            }

            Intent intent = new Intent(PostUserSearchActivity.this, ReplierProfileActivity.class);
            intent.putExtra("user_id", String.valueOf(user.getUserId()));
            // Request code 1000 is the one matched in onActivityResult.
            startActivityForResult(intent, 1000);

            UserHistoryManager.getInstance().recordUser(user);
        }
    }

    private void updateViewMode() {
        // Only type 1 enables ask mode. The ask bar uses the gold colour with a white back arrow;
        // mention mode takes its colours and back icon from theme attributes.
        askMode = type == 1; //问

        mTitleTv.setVisibility(askMode ? View.GONE : View.VISIBLE);
        mPayTitleLayout.setVisibility(askMode ? View.VISIBLE : View.GONE);
        String title = getString(askMode ? R.string.select_to_ask : R.string.select_user);
        if (askMode) {
            mPayTitleTv.setText(title);
            mPaySubTitleTv.setTextColor(getResources().getColor(R.color.white));
            mActionBarLayout.setBackgroundColor(getResources().getColor(R.color.gold_color));
            mBackArrowIv.setImageResource(R.drawable.nav_icon_back_white);
        } else {
            mTitleTv.setText(title);
            mBackArrowIv.setImageDrawable(ResourceUtil.getThemeDrawable(R.attr.attr_icon_tool_back, getTheme()));
            mActionBarLayout.setBackgroundColor(ResourceUtil.getThemeColor(R.attr.attr_nav_color, getTheme()));
        }
    }

    private void initVars() {
        // When extras are absent, type defaults to 0 (mention mode) and searchUserDirect to false.
        paidToUser = getIntent().getParcelableExtra("extra_paid_to_user");
        type = getIntent().getIntExtra("extra_type", 0);
        searchUserDirect = getIntent().getBooleanExtra("extra_search_user_direct", false);
    }

    /**
     * Hands the shared users list to the adapter and redraws; called after every change to users.
     */
    private void refreshUserList() {
        adapter.setNewData(users);
        adapter.notifyDataSetChanged();
    }

    /**
     * 加载自动填充的用户数据
     */
    private void loadAutoAddUsers() {
        // The list is cleared before the request is sent, so a rebuild starts empty even if the
        // request fails.
        if (users.size() > 0) {
            users.clear();
        }
        ApiManager.getHttpClient().getAutoAddUsers(new HostBoundListener(this) {
            @Override
            public void onResponse(Object response) {
                handleResponse((AutoAddUser) response);
            }

            public void handleResponse(AutoAddUser autoAddUser) {
                // A null body only ends load-more. On success, the auto-add sections are shown
                // first and the second request is chained, so its rows always land after them.
                if (autoAddUser != null) {
                    handleAutoAddUsers(autoAddUser);
                    refreshUserList();
                    if (askMode) {
                        loadUserPage(false);
                    } else {
                        loadFollowedUsers();
                    }
                } else {
                    finishLoadMore();
                }
            }

            @Override
            public void onErrorResponse(SNBFClientException error) {
                finishLoadMore();
            }
        });
    }

    /**
     * 纯粹查询用户
     */
    private void loadUserPage(boolean isLoadMore) {
        // Example: a fresh load asks for page 1, and two later load-more events ask for pages 2
        // and 3, each of 20 users.
        if (isLoadMore) {
            userPage++;
        } else {
            userPage = 1;
        }
        ApiManager.getHttpClient().getUserList(userPage, 20,
                new HostBoundListener(PostUserSearchActivity.this) {
                    @Override
                    public void onResponse(Object response) {
                        handleUserPage((ArrayList<User>) response);
                    }

                    public void handleUserPage(ArrayList<User> userList) {
                        if (userList != null) {
                            // Only a fresh load marks its first user as a section title; rows get
                            // item type 3 and load-more pages are appended at the end.
                            appendUsers(!isLoadMore, userList, 3);
                            refreshUserList();
                        }
                        // Load-more is ended after every response, including a null body and an
                        // error.
                        finishLoadMore();
                    }

                    @Override
                    public void onErrorResponse(SNBFClientException error) {
                        finishLoadMore();
                    }
                });
    }

    private void loadFollowedUsers() {
        final long userId = AccountSession.getInstance().getTokenTime();
        ApiManager.getHttpClient().getFollowedUsers(userId, 0, 1, 20,
                new HostBoundListener(PostUserSearchActivity.this) {
                    @Override
                    public void onResponse(Object response) {
                        handleFollowedUsers((ArrayList<User>) response);
                    }

                    public void handleFollowedUsers(ArrayList<User> userList) {
                        if (userList != null) {
                            // An empty list leaves users unchanged; a non-empty one becomes a
                            // titled section of item type 1 after the auto-add rows.
                            if (userList.size() > 0) {
                                appendUsers(true, userList, 1);
                                refreshUserList();
                            }
                        }
                        finishLoadMore();
                    }

                    @Override
                    public void onErrorResponse(SNBFClientException error) {
                        // Unlike the auto-add and user-page requests, a failure here is also shown
                        // as a toast.
                        ToastUtils.showError(error);
                        finishLoadMore();
                    }
                });
    }

    private void finishLoadMore() {
        adapter.loadMoreComplete();
        // Marks the current load done, then ends load-more with its footer hidden, as the true
        // argument requests.
        adapter.loadMoreEnd(true);
    }

    /**
     * @param isLoadMore 是否是加载更多
     */
    private void searchUsers(final boolean isLoadMore) {
        // An empty keyword leaves searchPage unchanged.
        if (TextUtils.isEmpty(searchKeyword)) {
            finishLoadMore();
            return;
        }
        if (!isLoadMore) {
            searchPage = 1;
        } else {
            searchPage++;
        }
        ResponseListener listener = new ResponseListener() {
            @Override
            public void onResponse(Object response) {
                handleSearchResults((ArrayList<User>) response);
            }

            public void handleSearchResults(ArrayList<User> userList) {
                onSearchResult(userList, null, isLoadMore);
            }

            @Override
            public void onErrorResponse(SNBFClientException error) {
                onSearchResult(null, error, isLoadMore);
            }
        };
        // Asks for page searchPage of 20 results; the final flag is 1 in ask mode and 0 otherwise.
        // Both success and error go through onSearchResult with the same isLoadMore.
        ApiManager.getHttpClient().searchUsers(
                searchKeyword,
                searchPage,
                20,
                0,
                0,
                1,
                0,
                1,
                askMode ? 1 : 0, /* 问答 */
                listener);
    }

    /**
     * 处理返回的用户数据
     *
     * @param autoAddUser 数据列表
     */
    private void handleAutoAddUsers(AutoAddUser autoAddUser) {
        // Auto-add users become item type 0 and intimacy users type 2, each section titled on its
        // first row; a null or empty section is skipped.
        List<User> autoAddUsers = autoAddUser.getUsers();
        List<User> intimacyUsers = autoAddUser.getIntimacyUsers();

        if (autoAddUsers != null && autoAddUsers.size() > 0)
            appendUsers(true, autoAddUsers, 0);

        if (intimacyUsers != null && intimacyUsers.size() > 0)
            appendUsers(true, intimacyUsers, 2);
    }

    /**
     * Changes the given User objects in place. Every row gets itemType, and only the first gets
     * showTitle, and only when isFirstTitle is true. For example, three users give true, false,
     * false; the rows are then appended after users' current contents.
     */
    private void appendUsers(boolean isFirstTitle, List<User> moreUsers, int itemType) {
        for (int i = 0; i < moreUsers.size(); i++) {
            User user = moreUsers.get(i);
            user.setItemType(itemType);
            user.setShowTitle(i == 0 && isFirstTitle);
        }
        users.addAll(moreUsers);
    }

    /**
     * 展示搜索结果
     *
     * @param searchUsers 用户列表
     * @param error       错误
     * @param isLoadMore  是否为加载更多的结果
     */
    public void onSearchResult(List<User> searchUsers, Exception error, boolean isLoadMore) {
        // An error shows a toast and ends load-more without touching the list.
        if (error != null) {
            ToastUtils.showError(error);
            finishLoadMore();
        } else if (searchUsers != null && searchUsers.size() > 0) {
            // Search rows are item type 4. A fresh search replaces the whole list, auto-add
            // sections included, while load-more appends.
            for (User user : searchUsers) {
                user.setItemType(4);
            }
            if (isLoadMore) {
                users.addAll(searchUsers);
            } else {
                users.clear();
                users.addAll(searchUsers);
            }
            refreshUserList();

        } else {
            finishLoadMore();
        }
    }

    @Override
    protected void applyStatusBarStyle(boolean isDarkMode, boolean sbLight) {
        if (askMode) {
            setStatusBarColor(getResources().getColor(R.color.gold_color), false);
        } else {
            final int statusBarColor = ResourceUtil.getThemeColor(R.attr.attr_nav_color, getTheme());
            setStatusBarColor(statusBarColor, false);
            // StatusBar Text/Icon 需要黑
            StatusBarUtil2.applyTransparentWindow(this, true);
            StatusBarUtil2.setStatusBarLightMode(getWindow());
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a confirmed result from the profile screen opened in selectUser is handled; with
        // null data this screen stays open.
        if (requestCode == 1000 && resultCode == Activity.RESULT_OK) {
            if (data != null) {
                PaidAskData paidAskData = data.getParcelableExtra("extra_paid_ask_data");
                // Both branches pass the PaidAskData on with write type 5 and then finish. The
                // direct path opens PostStatusActivity itself; the other returns the data to the
                // caller.
                if (searchUserDirect) {
                    Intent intent = new Intent(PostUserSearchActivity.this, PostStatusActivity.class);
                    intent.putExtra("extra_paid_ask_data", paidAskData);
                    intent.putExtra("extra_write_type", 5);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent();
                    intent.putExtra("extra_paid_ask_data", paidAskData);
                    intent.putExtra("extra_write_type", 5);
                    setResult(Activity.RESULT_OK, intent);
                }
                finish();
            }
        }

    }
}
