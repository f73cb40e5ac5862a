/*
 * Shows a paged status timeline. Pull-to-refresh and reaching the list end both go through
 * loadData, which takes sinceId or maxId from the adapter's current items and hands them to the
 * injected presenter. Pages come back later on presenter.entities, subscribed in bindObservers
 * along with the error and message streams. handleEntity merges each page into the adapter
 * according to its loadMore flag. onCreate must inject and bind first, because setupViews and
 * bindObservers dereference the bound views and the presenter.
 */
package com.sollenex.android.onionexample.view;

import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.a.j;
import com.scwang.smartrefresh.layout.c.d;
import com.sollenex.android.R;
import com.sollenex.android.base.util.ToastUtils;
import com.sollenex.android.community.model.Status;
import com.sollenex.android.community.timeline.SpacingItemDecoration;
import com.sollenex.android.community.timeline.TimelineAdapter;
import com.sollenex.android.community.timeline.TimelineLoadMoreView;
import com.sollenex.android.di.PageComponentHolder;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.android.onionexample.presenter.ExamplePresenter;
import com.sollenex.android.onionexample.entity.ExampleEntity;
import com.sollenex.onion.callback.Callback;
import com.sollenex.onion.callback.Subscribers;
import com.sollenex.temp.AppBaseActivity;

import java.util.List;

import javax.inject.Inject;

public class ExampleActivity extends AppBaseActivity {


    @BindView(R.id.bonus_list)
    RecyclerView recyclerView;
    @BindView(R.id.refresh_layout)
    SmartRefreshLayout refreshLayout;
    @Inject
    ExamplePresenter presenter;

    private TimelineAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cmy_bonus_list_activity);
        // Fills the presenter field, which bindObservers and every load call read, so it must come
        // before them.
        PageComponentHolder.instance.getComponent().inject(this);
        setTitle("更多红包");
        // Binds recyclerView and refreshLayout, which setupViews uses right after.
        ButterKnife.bind(this);
        setupViews();
        bindObservers();
    }

    private void setupViews() {
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new TimelineAdapter("btl", this);
        recyclerView.setAdapter(adapter);
        recyclerView.addItemDecoration(new SpacingItemDecoration());
        recyclerView.setItemAnimator(null);
        adapter.setEnableLoadMore(true);
        // Requests the next page once the list scrolls within two items of its end, instead of
        // waiting for the last row.
        adapter.setPreLoadNumber(2);
        adapter.setLoadMoreView(new TimelineLoadMoreView());
        adapter.addDividerHeader();

        // Load-more passes true to loadData, which pages from the last item's id.
        adapter.setOnLoadMoreListener(this::loadMore, recyclerView);
        adapter.setOnItemClickListener(this::onItemClick);
        refreshLayout.a((d) this::onRefresh);
        refreshLayout.h();
    }

    private void loadMore() {
        loadData(true);
    }

    private void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        // The parameter shadows the field, hence this.adapter; handleStatusClick ignores a null
        // item.
        Status entity = (Status) this.adapter.getItem(position);
        handleStatusClick(entity);
    }

    private void onRefresh(j refreshLayout) {
        loadData(false);
    }

    private void bindObservers() {
        presenter.entities
            .get()
            .compose(bindLifecycle())
            .subscribe(Subscribers.create(new Callback<ExampleEntity>() {
                @Override
                public void accept(ExampleEntity entity) {
                    handleEntity(entity);
                }
            }));

        presenter.errors
            .get()
            .compose(bindLifecycle())
            .subscribe(Subscribers.create(new Callback<SNBFClientException>() {
                @Override
                public void accept(SNBFClientException e) {
                    showError(e);
                }
            }));

        presenter.messageShown
            .get()
            .compose(bindLifecycle())
            .subscribe(Subscribers.create(new Callback<String>() {
                @Override
                public void accept(String message) {
                    onMessageShown(message);
                }
            }));
        presenter.message
            .get()
            .compose(bindLifecycle())
            .subscribe(Subscribers.create(new Callback<String>() {
                @Override
                public void accept(String message) {
                    showMessage(message);
                }
            }));
    }

    private void handleEntity(ExampleEntity entity) {
        // loadMore pages are appended and end the load-more state; refresh pages either replace
        // the list or are prepended.
        if (entity.loadMore) {
            adapter.addData(entity);
            adapter.loadMoreComplete();
            // A next max id of -1 marks the last page, so no further load-more requests are made.
            if (entity.getNextMaxId() == -1) {
                adapter.setEnableLoadMore(false);
            }
        } else {
            refreshLayout.e();
            // The list is replaced when nextId is positive and differs from the sinceId sent;
            // otherwise the page is prepended and the list scrolls to the top. For example,
            // sinceId 100 with nextId 150 replaces, while nextId 0 or 100 prepends.
            if (entity.getNextId() > 0 && entity.getNextId() != entity.sinceId) {
                adapter.setStatuses(entity);
            } else {
                adapter.addData(0, entity);
                recyclerView.scrollToPosition(0);
            }
        }
    }

    private void showError(SNBFClientException e) {
        ToastUtils.show(e);
    }

    private void showMessage(String message) {
        ToastUtils.show(message);
    }

    private void onMessageShown(String message) {
    }

    /**
     * Refresh sends the first item's id as sinceId and load-more sends the last item's id as
     * maxId; the other value stays 0, and an empty list sends both as 0. For ids 90 down to 50,
     * refresh gives (90, 0) and load-more gives (0, 50).
     */
    private void loadData(Boolean loadMore) {
        List<Status> items = adapter.getData();
        long sinceId = 0;
        long maxId = 0;
        if (items.size() != 0) {
            if (loadMore) {
                maxId = items.get(items.size() - 1).getStatusId();
            } else {
                sinceId = items.get(0).getStatusId();
            }
        }
        // Nothing is returned here; the result arrives later through the streams bound in
        // bindObservers.
        presenter.load(loadMore, sinceId, maxId);
    }


    private void handleStatusClick(Status status) {
        if (status != null) {
            // Passes the adapter id rather than the status id.
            presenter.onStatusClick(status.getAdapterId());
        }
    }
}
