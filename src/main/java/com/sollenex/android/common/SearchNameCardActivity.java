/*
 * Lets the user pick another user and returns that user to the calling screen as the activity
 * result. Cached users are shown at once in a list with sticky alphabetical headers. They are then
 * refreshed from the server by id. Typing in the search box shows a second list filled by a server
 * name search. Tapping an entry in either list ends the activity with that user. The `users` field
 * feeds the search list, and `searchRequest` holds the latest search so that each new keystroke
 * can cancel an older search still in flight.
 */
package com.sollenex.android.common;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import se.emilsjolander.stickylistheaders.StickyListHeadersListView;
import com.rensara.framework.image.ImagePreloader;
import com.sollenex.android.R;
import com.sollenex.android.base.ApiManager;
import com.sollenex.android.base.AppEngine;
import com.sollenex.android.data.db.user.cache.UserCacheManager;
import com.sollenex.android.base.util.ToastUtils;
import com.sollenex.android.client.HostBoundListener;
import com.sollenex.android.community.model.User;
import com.sollenex.android.community.my.adapter.MyFollowUserAdapter;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.android.foundation.http.HttpRequest;
import com.sollenex.android.message.adapter.AlphabetIndexUserAdapter;
import com.sollenex.temp.AppBaseActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SearchNameCardActivity extends AppBaseActivity {
    private StickyListHeadersListView listView;
    private EditText searchEditText;
    private RecyclerView nameCardList;
    private LinearLayoutManager layoutManager;

    private AlphabetIndexUserAdapter userAdapter;

    /**
     * Backing list for the search-result list; initViews passes it to the adapter while it is
     * still empty, and showSearchResult replaces its contents with each non-empty result.
     */
    private ArrayList<User> users = new ArrayList<>();

    /**
     * Latest search call, null until the first keystroke; searchUsers reads it to cancel a search
     * that has not finished yet.
     */
    private HttpRequest<ArrayList<User>> searchRequest = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.common_search_name_card);
        setTitle("查找用户");
        initViews();

        searchEditText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
                // Each change to non-empty text fires a search, so typing "ab" sends one search
                // for "a" and one for "ab", and the first is cancelled if it is still running.
                if (s.length() > 0) {
                    if (nameCardList.getVisibility() != View.VISIBLE) {
                        nameCardList.setVisibility(View.VISIBLE);
                    }

                    searchUsers(s.toString());
                } else if (s.length() == 0) {
                    // INVISIBLE keeps the list's layout space; the adapter keeps its last results,
                    // so they reappear when text is typed again.
                    nameCardList.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    /**
     * The local `users` (the cache) shadows the field: the cache fills the sticky list, and the
     * field fills the search list; views must be bound here before onCreate attaches the text
     * watcher.
     */
    protected void initViews() {
        List<User> users = UserCacheManager.getInstance().getUsers();

        listView = (StickyListHeadersListView) findViewById(R.id.list_view);
        searchEditText = (EditText) findViewById(R.id.search_text);
        searchEditText.setHint("输入用户名");

        nameCardList = (RecyclerView) findViewById(R.id.search_name_card_list);

        userAdapter = new AlphabetIndexUserAdapter(this, null, users);
        userAdapter.setCheckable(false);
        listView.setDrawingListUnderStickyHeader(true);
        listView.setAreHeadersSticky(true);
        listView.setFastScrollEnabled(true);
        listView.setAdapter(userAdapter);
        ImagePreloader.preload(listView.getWrappedList());
        listView.setOnItemClickListener((parent, view, position, id) -> onListItemClick(parent, view, position, id));

        layoutManager = new LinearLayoutManager(this);
        nameCardList.setLayoutManager(layoutManager);
        MyFollowUserAdapter adapter = new MyFollowUserAdapter(this);
        nameCardList.setAdapter(adapter);
        // With no item animator, replacing the whole data set in showSearchResult redraws without
        // change animations.
        nameCardList.setItemAnimator(null);
        adapter.setClickable(false);
        adapter.addData(this.users);
        // The lambda passes the captured MyFollowUserAdapter so onFollowItemClick can read its
        // typed data list.
        adapter.setOnItemClickListener((adapter1, view, position) -> onFollowItemClick(adapter, adapter1, view, position));

        loadUserDetails(users);
    }

    private void onListItemClick(AdapterView parent, View view, int position, long id) {
        User user = (User) userAdapter.getItem(position);
        returnSelectedUser(user);
    }

    private void onFollowItemClick(MyFollowUserAdapter adapter, BaseQuickAdapter baseQuickAdapter, View view, int position) {
        User user = (User) adapter.getData().get(position);
        returnSelectedUser(user);
    }

    /**
     * Copies each cached user's id into a parallel array, for example three cached users give ids
     * at indexes 0 to 2, and fetches their current details. A null list skips the request, while
     * an empty list still sends one with no ids. Only a non-empty response overwrites both the
     * cache and the sticky list.
     */
    private void loadUserDetails(List<User> users) {
        if (users != null) {
            Long[] userIds = new Long[users.size()];
            for (int i = 0; i < users.size(); i++) {
                userIds[i] = users.get(i).getUserId();
            }

            ApiManager.getInstance();
            ApiManager.getHttpClient().fetchUsers(Arrays.asList(userIds), new HostBoundListener<ArrayList<User>>(this) {
                @Override
                public void onResponse(ArrayList<User> response) {
                    handleUserDetails(response);
                }

                public void handleUserDetails(ArrayList<User> users) {
                    if (users.size() > 0) {
                        UserCacheManager.getInstance().saveUsers(users);
                        userAdapter.setUsers(users);
                    }
                }

                @Override
                public void onErrorResponse(SNBFClientException error) {
                    // On failure the cached users stay as they are.
                }
            });
        }
    }

    /**
     * The User goes into the intent under "extra_name_card", which requires it to be Parcelable or
     * Serializable for putExtra to accept it; setResult must precede finish so the caller receives
     * RESULT_OK with the extra.
     */
    private void returnSelectedUser(User user) {
        Intent intent = new Intent();
        intent.putExtra("extra_name_card", user);
        setResult(RESULT_OK, intent);
        finish();
    }

    private void searchUsers(String text) {
        // Cancelling an unfinished search stops results for older text from arriving after, and
        // replacing, results for newer text.
        if (searchRequest != null && !searchRequest.isDone()) {
            searchRequest.cancel();
        }

        HostBoundListener listener = new HostBoundListener<ArrayList<User>>(this) {
            @Override
            public void onResponse(ArrayList<User> response) {
                handleSearchResult(response);
            }

            public void handleSearchResult(ArrayList<User> users) {
                showSearchResult(users, null);
            }

            @Override
            public void onErrorResponse(SNBFClientException error) {
                showSearchResult(null, error);
            }
        };
        ApiManager.getInstance();
        searchRequest = ApiManager.getHttpClient().searchUsersByName(text, 1, 10, listener);
    }

    /**
     * A null list marks the error path and shows the error as a toast. An empty result changes
     * nothing, so the previous results stay on screen. Otherwise the field and the adapter both
     * receive the new users.
     */
    private void showSearchResult(ArrayList<User> users, Exception error) {
        if (users == null) {
            ToastUtils.showError(error);
            return;
        }
        if (users.size() > 0) {
            this.users.clear();
            this.users.addAll(users);
            // The cast relies on initViews having set a MyFollowUserAdapter on this list.
            MyFollowUserAdapter adapter = (MyFollowUserAdapter) nameCardList.getAdapter();
            adapter.setNewData(users);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void applyMethodProviderTheme() {
        // Night mode swaps in the night theme; otherwise the base class chooses the theme.
        if (AppEngine.getInstance().isNightMode()) {
            setTheme(R.style.SNB_Theme_Night);
        } else {
            super.applyMethodProviderTheme();
        }
    }
}
