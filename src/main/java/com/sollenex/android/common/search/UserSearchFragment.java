/*
 * Shows paged user search results for a keyword, with load-more but no pull-to-refresh, and keeps
 * each listed user's follow state in step with locally broadcast follow changes. The keyword comes
 * from the arguments in onCreate, or later from onSearch, which resets to page 1 and asks the
 * presenter for 20 users; loadMore requests the current page in append mode. onUsersLoaded, the
 * presenter's callback, drops results for a stale keyword, clears the list on a new search,
 * appends, and advances page only after a full page arrives.
 */
package com.sollenex.android.common.search;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.sollenex.android.R;
import com.sollenex.android.common.search.adapter.UserSearchAdapter;
import com.sollenex.android.common.search.listener.UserSearchCallbacks;
import com.sollenex.android.common.search.presenter.UserSearchPresenter;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import com.sollenex.android.community.UserProfileActivity;
import com.sollenex.android.community.model.User;
import com.sollenex.temp.classes.Presenter;

import java.util.List;

public class UserSearchFragment extends BaseSearchFragment implements UserSearchCallbacks.UserListCallback {
    @BindView(R.id.list)
    RecyclerView listView;
    @BindView(R.id.layout_refresh)
    SmartRefreshLayout refreshLayout;

    private View rootView;
    /**
     * The next page to request, counted from 1.
     */
    private int page = 1;
    private UserSearchAdapter adapter;

    public static final String CLASS_NAME = "com.sollenex.android.common.search.UserSearchFragment";
    /**
     * Finds the listed user with the broadcast user's id, copies its follow flag onto that row,
     * and redraws only that row. Broadcasts that arrive before the adapter exists are ignored.
     */
    private BroadcastReceiver followReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            User user = intent.getParcelableExtra("extra_user");
            if (user == null || adapter == null) {
                return;
            }
            for (int i = 0; i < adapter.getData().size(); i++) {
                User userInAdapter = (User) adapter.getData().get(i);
                if (userInAdapter.getUserId() == user.getUserId()) {
                    ((User) adapter.getData().get(i)).setFollowing(user.isFollowing());
                    adapter.notifyItemChanged(i);
                    return;
                }
            }
        }
    };

    @Override
    public Presenter createPresenter() {
        return createUserSearchPresenter();
    }

    public UserSearchCallbacks.UserLoadCallback createUserSearchPresenter() {
        // The presenter gets the keyword known at creation; every load still passes the keyword
        // explicitly to loadUsers.
        return new UserSearchPresenter(this, keyword);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Returning the cached view skips inflating and binding again, so the adapter, its rows
        // and its listeners survive view recreation.
        if(rootView != null){
            return rootView;
        }

        rootView = inflater.inflate(R.layout.fragment_search_new, container, false);
        ButterKnife.bind(this, rootView);
        setupEmptyView(rootView);

        return rootView;
    }

    @Override
    protected void setupEmptyView(View rootView) {
        super.setupEmptyView(rootView);

        listView.setLayoutManager(new LinearLayoutManager(getContext()));
        refreshLayout.setEnableLoadMore(true);
        refreshLayout.setEnableRefresh(false);

        adapter = new UserSearchAdapter(getActivity());
        adapter.setFromContext(CLASS_NAME);
        adapter.setSearchKeyword(true, keyword);
        listView.setAdapter(adapter);
        adapter.setEmptyView(emptyView);

        // loadMore ignores the layout argument; the layout's indicator is finished later in
        // onUsersLoaded.
        refreshLayout.setOnLoadMoreListener((com.scwang.smartrefresh.layout.listener.OnLoadMoreListener) layout -> this.loadMore(layout));
        adapter.setOnItemClickListener((adapter, view, position) -> this.onItemClick(adapter, view, position));
        setupTouchHideKeyboard(listView);
    }

    /**
     * Uses page as onUsersLoaded left it, already advanced after the last full page, and passes
     * true so the results are appended.
     */
    private void loadMore(RefreshLayout refreshLayout) {
        ((UserSearchCallbacks.UserLoadCallback) presenter).loadUsers(keyword, page, 20, true);
    }

    private void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        // Guards against a click position past the end of the data.
        if (adapter.getData().size() <= position) {
            return;
        }

        User user = (User) adapter.getData().get(position);

        Intent intent = new Intent(getContext(), UserProfileActivity.class);
        intent.putExtra("extra_user", user);
        getContext().startActivity(intent);

        if(searchListener!=null){
            // Reports the clicked user's id as the label and the row position as the index.
            searchListener.onTrackEvent(3, 3, String.valueOf(user.getUserId()), 0L, position);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bundle = getArguments();
        if (bundle != null) {
            keyword = bundle.getString("extra_keyword");
        }

        // The receiver is registered here and unregistered in onDestroy, so it covers the
        // fragment's whole lifetime, not only its view.
        IntentFilter filter = new IntentFilter();
        filter.addAction("intent_action_follow_status_update");
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(followReceiver, filter);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(followReceiver);
    }

    @Override
    public void onSearch(String keyword) {
        // Load-more is turned back on because a short last page of the previous search disabled
        // it.
        listView.scrollToPosition(0);
        this.keyword = keyword;
        page = 1;
        refreshLayout.setEnableLoadMore(true);
        adapter.setSearchKeyword(true, keyword);
        ((UserSearchCallbacks.UserLoadCallback) presenter).loadUsers(keyword, page, 20, false);
    }

    @Override
    public void onUsersLoaded(String keyword, List<User> users, boolean loadMore) {
        // Drops stale responses: if the user searches "ab" and then "abc", a late reply for "ab"
        // is ignored.
        if (this.keyword == null || !this.keyword.equals(keyword)) {
            return;
        }
        if (!loadMore) {
            adapter.getData().clear();
            adapter.notifyDataSetChanged();

            if (searchListener != null) {
                searchListener.onSearchLoading(true);
            }
        }

        // An empty fresh search finishes the load indicator and leaves the list empty, so the
        // adapter's empty view shows.
        if ((users == null || users.size() == 0) && !loadMore) {
            refreshLayout.finishLoadMore(0);
            return;
        }

        if (users != null) {
            adapter.addData(users);
        }
        // With 20 users, page goes from 1 to 2 and the next loadMore asks for page 2. With 7
        // users, or none while loading more, load-more stays off until the next onSearch.
        if (users == null || users.size() == 0 || users.size() < 20) {
            refreshLayout.finishLoadMore(false);
            refreshLayout.setEnableLoadMore(false);
        } else {
            refreshLayout.finishLoadMore(0);
            page += 1;
        }
    }
}
