/*
 * Shows the user's recently read statuses in a pull-to-refresh list, fetched from the API client
 * ten at a time. A pull replaces the list from the start, and the "more" button appends the next
 * page using the nextId and nextMaxId cursors saved from the last successful response. The
 * isLoading flag allows only one request at a time; every finish path clears it. Statuses deleted
 * in the detail screen are removed through a local broadcast or an activity result, and a returned
 * status updates the matching row's view count.
 */
package com.sollenex.android.common;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.sollenex.android.R;
import com.sollenex.android.base.ApiManager;
import com.sollenex.android.commonui.theme.ThemeManager;
import com.sollenex.android.client.ClientCallback;
import com.sollenex.android.common.model.parser.PagedIdList;
import com.sollenex.android.common.widget.SNBPullToRefreshListView;
import com.sollenex.android.common.widget.ptr.PullToRefreshBase;
import com.sollenex.android.community.StatusDetailActivity;
import com.sollenex.android.community.model.Status;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.android.status.ui.adapter.StatusListAdapter;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;

public class RecentReadActivity extends BaseActivity {
    private SNBPullToRefreshListView listView;
    private StatusListAdapter adapter;
    /**
     * Set by getAndSet in loadRecentReads. Cleared in each callback's finally block and on refresh
     * completion, so a pull or "more" click made while a request is running is ignored.
     */
    private AtomicBoolean isLoading = new AtomicBoolean(false);
    /**
     * Sent as untilId on the next "more" click; overwritten by every successful response.
     */
    private AtomicLong nextId = new AtomicLong(0);
    // -1 means there is no further page to load
    private AtomicLong nextMaxId = new AtomicLong(0);
    
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
            try {
                // position is offset by the list header
                Status item = (Status) adapter.getItem(position - 1);
                Intent intent = new Intent(RecentReadActivity.this, StatusDetailActivity.class);
                // Request code 1 is the value onActivityResult checks for both deletion and
                // view-count results.
                intent.putExtra("status", item);
                intent.putExtra("extra_source", "rhtl");
                startActivityForResult(intent, 1);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
    /**
     * Removes only the first status whose id matches. The break is required: continuing a for-each
     * over an ArrayList after remove would throw ConcurrentModificationException on the next step.
     */
    private BroadcastReceiver statusDeleteReceiver = new BroadcastReceiver() {
        
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                // A missing extra gives 0, which can only match a status whose id is 0.
                long statusId = intent.getLongExtra("delete_status_id", 0);
                ArrayList<Status> lstStatuses = adapter.getStatuses();
                for (Status item : lstStatuses) {
                    if (item.getStatusId() == statusId) {
                        lstStatuses.remove(item);
                        break;
                    }
                }
                adapter.notifyDataSetChanged();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getResources().getString(R.string.recent_read));
        setContentView(R.layout.simple_status_snowball_list);
        // Registered on create and unregistered in onDestroy, so the receiver lives exactly as
        // long as the activity.
        LocalBroadcastManager.getInstance(this).registerReceiver(statusDeleteReceiver,
                new IntentFilter("com.sollenex.android.action.statusDelete"));
        initListView();
    }

    private void initListView() {
        listView = (SNBPullToRefreshListView) findViewById(R.id.sw_list);
        listView.setPullToRefreshEnabled(true);
        listView.setEmptyViewDesc(getString(R.string.empty_desc_read_history));
        listView.setShowDividers(LinearLayout.SHOW_DIVIDER_MIDDLE);
        listView.getRefreshableView().setDividerHeight(0);
        adapter = new StatusListAdapter(this);
        listView.setAdapter(adapter);
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {
            
            @Override
            public void onRefresh() {
                // Starting from cursors 0,0 with isLoadMore false makes the success handler
                // replace the adapter contents rather than append.
                loadRecentReads(0, 0, false);
            }
        });
        listView.setOnRefreshCompleteListener(new PullToRefreshBase.OnRefreshCompleteListener() {
            
            @Override
            public void onRefreshComplete() {
                // A second release of the loading guard, in case the refresh indicator finishes on
                // its own path.
                isLoading.set(false);
            }
        });
        listView.setOnMoreClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // If the last page returned nextMaxId -1, loadRecentReads stops here without
                // making a request.
                loadRecentReads(nextId.get(), nextMaxId.get(), true);
            }
        });
        loadRecentReads(0, 0, false);
        listView.getRefreshableView().setOnItemClickListener(itemClickListener);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(statusDeleteReceiver);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Result code 2 carries a deleted status id and repeats the receiver's
        // remove-first-match-then-break logic.
        if (requestCode == 1 && resultCode == 2) {
            long statusId = data.getLongExtra("delete_status_id", 0);
            ArrayList<Status> lstStatuses = adapter.getStatuses();
            for (Status item : lstStatuses) {
                if (item.getStatusId() == statusId) {
                    lstStatuses.remove(item);
                    break;
                }
            }
            adapter.notifyDataSetChanged();
        }
        // Result code 5 carries the status as it came back from the detail screen, so its view
        // count can be copied into the list.
        if (requestCode == 1 && resultCode == 5) {
            Status status = (Status) data.getParcelableExtra("back_status");
            updateStatusViewCount(status);
        }
    }

    /**
     * Matches by status id and copies only the view count into the existing item. It refreshes the
     * adapter only when a match is found.
     */
    private void updateStatusViewCount(Status back) {
        for (Status item : adapter.getStatuses()) {
            if (item.getStatusId() == back.getStatusId()) {
                item.setViewCount(back.getViewCount());
                adapter.notifyDataSetChanged();
                break;
            }
        }
    }

    @Override
    protected void applyMethodProviderTheme() {
        if (ThemeManager.getInstance().isNightMode()) {
            setTheme(R.style.SNB_Theme_Night);
            return;
        }
        setTheme(R.style.SNB_Theme);
    }

    /**
     * getAndSet makes the check and the lock one atomic step. If two calls race, exactly one sees
     * false and sends a request; the other does nothing.
     */
    private void loadRecentReads(final long untilId, final long paging, final boolean isLoadMore) {
        if (!isLoading.getAndSet(true)) {
            if (isLoadMore) {
                // With no further page, the guard must be released and the refresh indicator
                // completed here, because no callback will run to do it.
                if (paging == -1) {
                    isLoading.set(false);
                    listView.completeRefresh();
                    return;
                }
            }
            // Asks for a page size of 10 starting from the given untilId and paging cursors.
            ApiManager.getApiClient().getRecentReadStatuses(untilId, paging, 10, new ClientCallback<PagedIdList<Status>>(this) {

                @Override
                public void onFailure(SNBFClientException ex) {
                    try {
                        if (isLoadMore) {
                            listView.showLoadMoreError(ex);
                        } else {
                            // On a failed refresh, the error view is shown only when nothing is
                            // listed. Otherwise the existing rows stay visible and only the empty
                            // view is hidden.
                            if (adapter.getCount() == 0) {
                                listView.showErrorView(ex);
                            } else {
                                listView.hideEmptyView();
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        // Runs on every failure path, so a thrown exception cannot leave the
                        // loading guard stuck at true.
                        isLoading.set(false);
                        listView.completeRefresh();
                    }
                }

                @Override
                public void onSuccess(PagedIdList<Status> result) {
                    try {
                        ArrayList<Status> statusList = result.getList();
                        // The cursors are stored before the list changes, so the next "more" click
                        // continues from this page.
                        nextId.set(result.getNextId());
                        nextMaxId.set(result.getNextMaxId());
                        // Example: a refresh returning 10 items sets the adapter to those 10; a
                        // following "more" that returns 10 more appends them to make 20.
                        if (!isLoadMore) {
                            adapter.setStatuses(statusList);
                        } else {
                            adapter.appendStatuses(statusList);
                        }
                        
                        // The empty view depends on the adapter's total contents, not on this page
                        // alone, so an empty extra page keeps earlier rows showing.
                        if (adapter.getStatuses() != null && adapter.getStatuses().size() > 0) {
                            listView.hideErrorView();
                            listView.hideEmptyView();
                        } else {
                            listView.showEmptyView();
                        }
                        // -1 marks the last page, so the button is hidden; any other value shows
                        // it for another request.
                        if (nextMaxId.get() == -1) {
                            if (listView.isMoreButtonShown()) {
                                listView.hideMoreButton();
                            }
                        } else {
                            listView.showMoreButton();
                        }
                        adapter.notifyDataSetChanged();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    } finally {
                        // Releases the guard after success or after any exception while applying
                        // the result.
                        isLoading.set(false);
                        listView.completeRefresh();
                    }

                }
            });
        }
    }

}
