/*
 * Shows who gave rewards to one status or one comment, loading them page by page. onCreateView
 * reads the id and its kind, builds the list and asks for the first page; the scroll listener asks
 * for the next page whenever the last row comes into view. Only a successful response moves page
 * and maxPage, and the loading flag allows one request at a time, so after a null response or an
 * error page is unchanged and the next scroll asks for the same page again.
 */
package com.sollenex.android.community.fragment2;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;

import com.sollenex.android.base.ApiManager;
import com.sollenex.android.base.util.ToastUtils;
import com.sollenex.android.client.HostBoundListener;
import com.sollenex.android.common.model.PagedList;
import com.sollenex.android.community.adapter.RewardCashListAdapter;
import com.sollenex.android.community.model.RewardCash;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.temp.AppBaseFragment;

import java.util.ArrayList;

/**
 * The givers of the rewards of a status ("extra_is_status_reward" true) or of a comment (false),
 * "extra_status_id" holding the status's or the comment's id; pages of 20 loaded as the list is
 * scrolled to its end. Opened through SingleFragmentActivity.
 */
public class RewardListFragment extends AppBaseFragment {
    private static final int PAGE_SIZE = 20;

    private RewardCashListAdapter adapter;
    private long id;
    private boolean statusReward;
    private int page = 1;
    private int maxPage = 1;
    private boolean loading;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle args = getArguments() != null ? getArguments() : new Bundle();
        id = args.getLong("extra_status_id");
        // With no "extra_is_status_reward" argument, the rewards of a status are loaded.
        statusReward = args.getBoolean("extra_is_status_reward", true);
        ListView listView = new ListView(getContext());
        adapter = new RewardCashListAdapter(getContext());
        listView.setAdapter(adapter);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int first, int visible, int total) {
                // total > 0 stops an empty list from asking here, since the first page comes from
                // the direct call below. Example: with maxPage 3, loading stops once page has
                // reached 4.
                if (total > 0 && first + visible >= total && page <= maxPage) {
                    loadPage();
                }
            }
        });
        loadPage();
        return listView;
    }

    private void loadPage() {
        // onScroll fires many times while the last row stays in view; without this check, each
        // call would start another request for the same page.
        if (loading) {
            return;
        }
        loading = true;
        HostBoundListener<PagedList<RewardCash>> listener = new HostBoundListener<PagedList<RewardCash>>(this) {
            @Override
            public void onResponse(PagedList<RewardCash> response) {
                loading = false;
                if (response == null) {
                    return;
                }
                maxPage = response.getMaxPage();
                // page moves only here, after the server has answered, so it always holds the next
                // page to ask for.
                page++;
                if (response.getList() != null) {
                    adapter.appendData(new ArrayList<>(response.getList()));
                }
            }

            @Override
            public void onErrorResponse(SNBFClientException exception) {
                loading = false;
                ToastUtils.showError(exception);
            }
        };
        if (statusReward) {
            ApiManager.getHttpClient().getRewards(id, PAGE_SIZE, page, listener);
        } else {
            ApiManager.getHttpClient().getCommentRewards(id, PAGE_SIZE, page, listener);
        }
    }
}
