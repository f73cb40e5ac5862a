/*
 * Lets the user pick another user as a name card and returns that user to the calling activity.
 * ensureUI fills an indexed list from locally stored users and binds a second list to mSearchData.
 * Typing in the search box shows that second list and calls searchUser, which cancels any pending
 * search, starts a new server search and queues a tracking event. onGetStocksTaskComplete copies
 * the results into mSearchData and refreshes the adapter. A tap in either list goes through
 * selectNameCard, which returns the user under EXTRA_NAME_CARD with RESULT_OK and closes the
 * activity.
 */
package com.sollenex.android.view;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.emilsjolander.components.stickylistheaders.StickyListHeadersListView;
import com.sollenex.android.R;
import com.sollenex.android.SnowBallApplication;
import com.sollenex.android.api.ResponseListener;
import com.sollenex.android.data.UserStore;
import com.sollenex.android.message.adapter.FriendsListAdapter;
import com.sollenex.android.model.Group;
import com.sollenex.android.model.User;
import com.sollenex.android.util.ErrorHandler;
import com.sollenex.android.util.RemoteResourceManager;
import com.sollenex.android.util.SearchParams;
import com.sollenex.android.util.TrackingEvent;
import com.sollenex.android.view.adapter.UserListAdapter;

import java.util.List;

public class SearchNameCardActivity extends BaseActivity {

    private StickyListHeadersListView mListView;
    private EditText mSearchText;
    FriendsListAdapter mAdapter;
    ListView mSearchListView;
    /**
     * Holds the search results; it is cleared and refilled in place, and it is the instance handed
     * to the search adapter in ensureUI.
     */
    private Group<User> mSearchData = new Group<User>();
    /**
     * Latest server search, kept so that a newer query can cancel it; null before the first
     * search.
     */
    private Request<Group<User>> realtimeGetUsersRequest = null;

    /**
     * Intent extra key under which the chosen User is returned to the caller.
     */
    public static final String EXTRA_NAME_CARD = "extra_name_card";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.search_name_card);

        ensureUI();

        mSearchText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
                // Every non-empty edit starts a search, so typing "abc" one letter at a time sends
                // searches for "a", "ab" and "abc", each cancelling the one before.
                if(charSequence.length() > 0){
                    if(mSearchListView.getVisibility() != View.VISIBLE){
                        mSearchListView.setVisibility(View.VISIBLE);
                    }
                    searchUser(charSequence.toString());
                }else if(charSequence.length() == 0){
                    // Clearing the box hides the results list but leaves mSearchData and any
                    // pending request as they were.
                    mSearchListView.setVisibility(View.INVISIBLE);

                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
    }

    protected void ensureUI() {
        // The local users are read once here; the indexed list is not reloaded later in this
        // activity.
        List<User> userList = UserStore.getInstance(getApplicationContext()).getUsers();
        mListView = (StickyListHeadersListView) findViewById(R.id.list_view);
        mSearchText = (EditText) findViewById(R.id.search_text);
        mSearchText.setHint("输入用户名");
        mSearchListView = (ListView) findViewById(R.id.search_list);
        mAdapter = new FriendsListAdapter(this, null, userList);
        mAdapter.setShowHeader(false);
        mListView.setDrawingListUnderStickyHeader(true);
        mListView.setAreHeadersSticky(true);
        mListView.setIndexScrollEnabled(true);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The tapped position goes straight to mAdapter.getItem, and the item is cast to
                // User for selectNameCard.
                User user = (User) mAdapter.getItem(i);
                selectNameCard(user);
            }
        });

        RemoteResourceManager cacheManager = ((SnowBallApplication)getApplication()).getCacheManager();
        final UserListAdapter adapter = new UserListAdapter(this, cacheManager);
        adapter.setGroup(mSearchData);
        mSearchListView.setAdapter(adapter);
        mSearchListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Reads the row from the group set on this adapter, the same group
                // onGetStocksTaskComplete refills.
                User user = adapter.getGroup().get(i);
                selectNameCard(user);
            }
        });

    }

    final void selectNameCard(User user) {
        Intent data = new Intent();
        // The cast selects the Parcelable overload of putExtra.
        data.putExtra(EXTRA_NAME_CARD, (Parcelable) user);
        // setResult has to run before finish so that the caller receives RESULT_OK and the chosen
        // user.
        setResult(RESULT_OK, data);
        finish();
    }

    final void searchUser(final String userName) {
        // Cancelling the older request stops a slow reply to an earlier query from overwriting
        // newer results, because Volley does not deliver responses for cancelled requests.
        if (realtimeGetUsersRequest != null && !realtimeGetUsersRequest.isCanceled())
            realtimeGetUsersRequest.cancel();
        realtimeGetUsersRequest = null;

        // Both listener paths end in onGetStocksTaskComplete, and a null response marks the error
        // path.
        realtimeGetUsersRequest = ((SnowBallApplication)getApplication()).getRequestManager().searchUsers(userName, 1, 10, new ResponseListener<Group<User>>() {
            @Override
            public void onResponse(Group<User> response) {
                onGetStocksTaskComplete(response, null);
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                onGetStocksTaskComplete(null, error);
            }
        });

        {
            // Queues one analytics event per search with the typed query and a size of 20, which
            // is separate from the 10 passed to the request above.
            SnowBallApplication snowBallApplication = (SnowBallApplication)getApplication();
            final TrackingEvent event = new TrackingEvent("stock/search", "stock_search_query", getString(R.string.empty_title));
            event.setUserId(SnowBallApplication.getCurrentUserId());
            event.setSource("android_portfolio");
            final SearchParams param = new SearchParams();
            param.query = userName;
            param.size = 20;
            event.setParams(param.build());
            snowBallApplication.addPendingEvent(event);
        }
    }

    final void onGetStocksTaskComplete(Group<User> response, Exception error) {
        // A null response means the error callback fired, so its VolleyError goes to ErrorHandler.
        if (response == null) {
            ErrorHandler.handle(this, error);
        } else {
            // Only a non-empty result replaces the rows, so an empty reply leaves the previous
            // query's results on screen.
            if (response.size() > 0) {
                mSearchData.clear();
                mSearchData.addAll(response);
                // Takes the adapter from the list instead of a field; this is the UserListAdapter
                // set in ensureUI.
                UserListAdapter adapter = (UserListAdapter) mSearchListView.getAdapter();
                adapter.notifyDataSetChanged();
            }
        }
    }

}
