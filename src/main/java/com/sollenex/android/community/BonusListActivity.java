/*
 * Shows a paged list of statuses that carry bonuses, with pull-to-refresh at the top and load-more
 * at the bottom. Both gestures go through loadStatuses, which builds a cursor from the first or
 * last item already shown and merges the reply into the shared adapter. Tapping an item opens that
 * status's detail screen. The first refresh is triggered automatically in onCreate.
 */
package com.sollenex.android.community;

import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.sollenex.android.R;
import com.sollenex.android.base.ApiManager;
import com.sollenex.android.base.AppEngine;
import com.sollenex.android.base.util.StatusUtil;
import com.sollenex.android.client.HostBoundListener;
import com.sollenex.android.community.model.Status;
import com.sollenex.android.community.model.StatusArrayList;
import com.sollenex.android.community.timeline.SpacingItemDecoration;
import com.sollenex.android.community.timeline.TimelineAdapter;
import com.sollenex.android.community.timeline.TimelineLoadMoreView;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.gear.account.AccountSession;
import com.sollenex.temp.AppBaseActivity;
import com.rensara.framework.log.debug.LogManager;

import java.util.ArrayList;
import java.util.List;

public class BonusListActivity extends AppBaseActivity {
    @BindView(R.id.bonus_list)
    RecyclerView recyclerView;
    @BindView(R.id.refresh_layout)
    SmartRefreshLayout refreshLayout;

    private TimelineAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.cmy_bonus_list_activity);
        setTitle("更多红包");
        ButterKnife.bind(this);

        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        TimelineAdapter timelineAdapter = new TimelineAdapter("btl", this);
        adapter = timelineAdapter;
        recyclerView.setAdapter(adapter);
        recyclerView.addItemDecoration(new SpacingItemDecoration());
        // With the item animator removed, updated items do not play change animations.
        recyclerView.setItemAnimator(null);

        adapter.setEnableLoadMore(true);
        // More items are requested when the user scrolls within two items of the end.
        adapter.setPreLoadNumber(2);
        adapter.setLoadMoreView(new TimelineLoadMoreView());
        adapter.addDividerHeader();

        adapter.setOnLoadMoreListener(this::loadMoreStatuses, recyclerView);
        adapter.setOnItemClickListener(this::onItemClick);
        refreshLayout.setOnRefreshListener(this::onRefresh);
        // autoRefresh fires onRefresh, so the first page is fetched through the same refresh path.
        refreshLayout.autoRefresh();
    }

    private void loadMoreStatuses() {
        loadStatuses(true);
    }

    private void onItemClick(BaseQuickAdapter baseQuickAdapter, View view, int position) {
        Status tmpStatus = (Status) adapter.getItem(position);
        StatusUtil.openStatusDetail(tmpStatus, this, "btl", 0);
    }

    private void onRefresh(RefreshLayout refreshLayout) {
        loadStatuses(false);
    }

    /**
     * Builds a cursor from what is already shown. Loading more uses the last item's id as maxId,
     * refreshing uses the first item's id as sinceId, and an empty list sends 0 for both. Each
     * request asks for 20 statuses.
     */
    private void loadStatuses(final Boolean loadMore) {
        long maxId = 0L;
        long sinceId = 0L;
        List<Status> originStatuses = adapter.getData();
        if (originStatuses.size() != 0) {
            if (loadMore) {
                maxId = originStatuses.get(originStatuses.size() - 1).getStatusId();
            } else {
                sinceId = originStatuses.get(0).getStatusId();
            }
        }

        final long finalSinceId = sinceId;
        ApiManager.getHttpClient().getBonusStatuses(
                AccountSession.getInstance().getTokenTime(),
                sinceId, maxId, 20L, new HostBoundListener(this) {
                    @Override
                    public void onResponse(Object response) {
                        handleStatuses((ArrayList<Status>)response);
                    }

                    public void handleStatuses(ArrayList<Status> returnStatuses) {
                        // The response is cast to StatusArrayList to read its paging ids.
                        StatusArrayList responseStatuses = (StatusArrayList) returnStatuses;
                        if (loadMore) {
                            adapter.addData(responseStatuses);
                            adapter.loadMoreComplete();
                            // A nextMaxId of -1 marks the final page, so loading more is switched
                            // off.
                            if (responseStatuses.getNextMaxId() == -1) {
                                adapter.setEnableLoadMore(false);
                            }
                        } else {
                            refreshLayout.finishRefresh();
                            // When nextId is not positive or equals the sinceId that was sent, the
                            // new statuses are prepended and the list jumps to the top. Otherwise
                            // the whole list is replaced. For example, with 500 on top and a reply
                            // whose nextId is 500, the statuses are prepended. With an empty list
                            // (sinceId 0) and a reply whose nextId is 42, the list is replaced.
                            if (responseStatuses.getNextId() <= 0 || responseStatuses.getNextId() == finalSinceId) {
                                adapter.addData(0, responseStatuses);
                                recyclerView.scrollToPosition(0);
                            } else {
                                adapter.setStatuses(responseStatuses);
                            }
                        }
                    }

                    @Override
                    public void onErrorResponse(SNBFClientException exception) {
                        // Failures are logged and the pending load or refresh is ended.
                        LogManager.INSTANCE.error(exception);
                        // Only the gesture that started this request is ended, so the other
                        // indicator keeps its state.
                        if (loadMore) {
                            adapter.loadMoreFail();
                        } else {
                            refreshLayout.finishRefresh(false);
                        }
                    }
                });
    }

    @Override
    protected void applyMethodProviderTheme() {
        // In night mode the night theme is applied instead of the base theme.
        if (!AppEngine.getInstance().isNightMode()) {
            super.applyMethodProviderTheme();
        } else {
            setTheme(R.style.SNB_Theme_Night);
        }
    }
}
