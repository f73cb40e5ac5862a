/*
 * Connects a pull-to-refresh list view to a DataSource that issues paged HTTP requests. A pull
 * calls requestData(false), which fetches the first page; a more-click calls requestData(true),
 * which fetches the next page. Successes and failures both reach onDataLoaded. That method informs
 * the DataSource first, then merges the page into the adapter's item list according to the list
 * mode, decides whether more pages exist, and toggles the error, empty and load-more views.
 * setAdapter must run before any response arrives, because onDataLoaded reads the adapter's items
 * directly.
 */
package com.sollenex.android.common;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import com.rensara.framework.log.debug.LogManager;
import com.sollenex.android.model.PagedGroup;
import com.sollenex.android.common.widget.SNBPullToRefreshListView;
import com.sollenex.android.common.widget.ptr.PullToRefreshBase;
import com.sollenex.gear.common.BaseGroupAdapter;
import com.sollenex.android.community.model.LikeReceiveGroup;
import com.sollenex.android.community.model.StatusArrayList;
import com.sollenex.android.foundation.http.HttpRequest;
import com.sollenex.android.foundation.http.ResponseListener;
import com.sollenex.android.foundation.http.SNBFClientException;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;

public class PagedListController<T> {

    private Context context = null;
    private SNBPullToRefreshListView listView = null;
    private DataSource<T> dataSource = null;

    /**
     * While this request is neither done nor canceled, new requests are dropped.
     */
    private HttpRequest<ArrayList<T>> currentRequest = null;
    private BaseGroupAdapter<T> adapter = null;
    private AdapterObserver adapterObserver;

    private boolean emptyViewEnabled = true;
    private boolean loadMoreEnabled = true;
    /**
     * Size of the last successful page; null counts as 0. Used by the generic has-more rule.
     */
    private int lastPageSize = 0;
    protected int pageSize = 20;
    private View emptyView;

    public PagedListController(SNBPullToRefreshListView listView, DataSource<T> dataSource) {
        this.dataSource = dataSource;
        this.context = listView.getContext();
        this.listView = listView;
        this.listView.setOnRefreshListener(refreshListener);
        this.listView.setOnMoreClickListener(moreClickListener);
        createObserver();
    }

    /**
     * createObserver runs again here and replaces the observer made by the delegated constructor.
     * Only the observer current when setAdapter runs gets registered.
     */
    public PagedListController(SNBPullToRefreshListView listView, DataSource<T> dataSource, View emptyView) {
        this(listView, dataSource);
        this.emptyView = emptyView;
        createObserver();
    }

    private void createObserver() {
        // The observer reaches the controller through a WeakReference, so registering it with the
        // adapter does not keep the controller reachable.
        adapterObserver = new AdapterObserver(new WeakReference<PagedListController>(this));
    }

    private PullToRefreshBase.OnRefreshListener refreshListener = new PullToRefreshBase.OnRefreshListener() {
        @Override
        public void onRefresh() {
            requestData(false);
        }
    };

    private SNBPullToRefreshListView.OnMoreClickListener moreClickListener = new SNBPullToRefreshListView.OnMoreClickListener() {
        @Override
        public void onClick(View v) {
            requestData(true);
        }
    };

    /**
     * Here refresh=true means load the next page (from the more-click), and false means reload the
     * first page (from pull-to-refresh). The same flag is passed on to onDataLoaded.
     */
    private void requestData(final boolean refresh) {
        ResponseListener<ArrayList<T>> listener = new ResponseListener<ArrayList<T>>() {
            @Override
            public void onResponse(ArrayList<T> v) {
                handleResponse(v);
            }

            public void handleResponse(ArrayList<T> data) {
                if (dataSource != null) {

                    // Recorded before onDataLoaded, which reads it in the generic has-more rule.
                    lastPageSize = data == null ? 0 : data.size();
                    //如果没有任何异常，执行成功
                    onDataLoaded(data, null, refresh);
                }
            }

            @Override
            public void onErrorResponse(SNBFClientException e) {
                //分页请求失败
                if (dataSource != null) {
                    onDataLoaded(null, e, refresh);
                }
            }
        };

        // A call made while a request is still running does nothing and produces no callback. An
        // exception thrown while building a request is reported through onDataLoaded, like a
        // network error.
        try {
            if (currentRequest == null || currentRequest.isDone() || currentRequest.isCanceled()) {
                if (refresh) {
                    currentRequest = requestNextPage(listener);
                } else {
                    currentRequest = requestFirstPage(listener);
                }
            }
        } catch (Throwable t) {
            //分页请求遇到异常
            onDataLoaded(null, t, refresh);
        }
    }

    /**
     * The DataSource sees the raw data, which may be null, before the list is updated. The adapter
     * must already be set, because its items are read and changed in place.
     */
    public void onDataLoaded(ArrayList<T> data, Throwable t, boolean refresh) {
        dataSource.onDataLoaded(data, t, refresh);

        // null is replaced by an empty list so the merge and size checks below need no null
        // handling.
        if (data == null) {
            data = new ArrayList<T>();
        }

        ListView lv = getListView();

        ArrayList<T> items = adapter.getItems();
        // On error, an empty list shows the full error view, and a failed next-page load on a
        // non-empty list shows the load-more error. A failed first-page reload on a non-empty list
        // only stops the refresh indicator.
        if (t != null) {
            if (items == null || items.size() == 0) {
                //该页的请求是一个空页的请求，使用普通错误提示样式
                showError(t);
            } else if (refresh) {
                //该页是加载更多操作，需要使用带“加载更多”按钮的
                showLoadMoreError(t);
            }
            listView.onRefreshComplete();
        } else {
            finishRefresh();

            // Mode 1 appends the next page at the end and inserts a reloaded first page at the
            // front; existing items are kept. Mode 2 reverses the page, then prepends next pages
            // and appends first pages. Example: items [a,b] and next page [c,d] become [d,c,a,b].
            // Any other mode leaves the items unchanged.
            if (getMode() == 1) {
                if (refresh) {
                    items.addAll(data);
                } else {
                    items.addAll(0, data);
                }
            } else if (getMode() == 2) {
                Collections.reverse(data);
                if (refresh) {
                    items.addAll(0, data);
                } else {
                    items.addAll(data);
                }
            }

            adapter.notifyDataSetChanged();

            listView.onRefreshComplete();
            if (listView.isEmptyViewShown()) {
                listView.hideEmptyView();
            }

            // PagedGroup and LikeReceiveGroup report has-more themselves. StatusArrayList uses its
            // own flag only for next pages; on a first-page reload it assumes more whenever the
            // list has items. Otherwise, for a next page or a list shorter than pageSize, a short
            // page ends paging. Example: pageSize 20 and a 12-item next page give false; a
            // first-page reload on a list of 45 items gives true.
            boolean hasMore = false;
            if (data instanceof PagedGroup) {
                hasMore = ((PagedGroup) data).hasMore();
            } else if (data instanceof StatusArrayList) {
                if (refresh) {
                    hasMore = ((StatusArrayList) data).hasMore();
                } else {
                    if (getItemCount() > 0) {
                        hasMore = true;
                    }
                }
            } else if (data instanceof LikeReceiveGroup) {
                hasMore = ((LikeReceiveGroup) data).hasMore();
            } else {
                if (refresh || (items != null && items.size() < pageSize)) {
                    if (lastPageSize < pageSize) {
                        hasMore = false;
                    } else if (loadMoreEnabled) {
                        hasMore = true;
                    } else {
                        hasMore = true;
                    }
                } else {
                    hasMore = true;
                }
            }

            // Returning here skips the load-more toggle, the mode-2 scrolling and the log line.
            if (!hasMore && getItemCount() == 0 && emptyViewEnabled) {
                showEmptyView();
                return;
            }

            if (hasMore && loadMoreEnabled) {
                listView.showLoadMore();
            } else {
                if (listView.isLoadMoreShown()) {
                    listView.hideLoadMore();
                }
            }

            // In mode 2, a next page makes the selection the first old item, at index data.size():
            // for [d,c,a,b] that is 2, which is a. A first-page reload selects one past the last
            // index, the adapter count.
            if (getMode() == 2) {
                if (refresh) {
                    lv.setSelection(data.size());
                } else {
                    lv.setSelection(getAdapter().getCount());
                }
            }

            LogManager.INSTANCE.debug("request data complete");
        }
    }

    /**
     * Any emptyView given to the constructor is installed again on each call before the list shows
     * it.
     */
    public void showEmptyView() {
        if (emptyView != null) {
            listView.setEmptyView(emptyView);
        }
        listView.showEmptyView();
    }

    public void refresh() {
        setRefreshing(true);
    }

    public void setRefreshing(boolean isRefresh) {
        if (isRefresh) {
            listView.setRefreshing(true);
        } else {
            listView.stopRefreshing();
        }
    }

    /**
     * Public, so subclasses can override where pages come from; requestData calls these two
     * methods rather than dataSource directly.
     */
    public HttpRequest<ArrayList<T>> requestNextPage(ResponseListener<ArrayList<T>> listener) {

        return dataSource.requestNextPage(listener);
    }

    public HttpRequest<ArrayList<T>> requestFirstPage(ResponseListener<ArrayList<T>> listener) {

        return dataSource.requestFirstPage(listener);
    }

    public interface DataSource<T> {
        public HttpRequest<ArrayList<T>> requestFirstPage(ResponseListener<ArrayList<T>> listener);

        public HttpRequest<ArrayList<T>> requestNextPage(ResponseListener<ArrayList<T>> listener);

        public void onDataLoaded(ArrayList<T> data, Throwable t, boolean isLoadingMore);
    }


    /**
     * Only invalidation refreshes the empty and load-more state. onChanged is empty, so
     * notifyDataSetChanged does not trigger updateEmptyState.
     */
    public static class AdapterObserver extends DataSetObserver {
        private WeakReference<PagedListController> loaderRef = null;

        AdapterObserver(WeakReference<PagedListController> weakRefrence) {
            loaderRef = weakRefrence;
        }

        @Override
        public void onChanged() {

        }

        @Override
        public void onInvalidated() {
            if (loaderRef.get() != null) {
                loaderRef.get().updateEmptyState();
            }
        }
    }

    /**
     * DataSetObservable throws IllegalStateException when the same observer is registered twice,
     * so calling this again with the same adapter is swallowed by the catch.
     */
    public void setAdapter(BaseGroupAdapter<T> adapter) {
        this.adapter = adapter;

        try {
            this.adapter.registerDataSetObserver(adapterObserver);
        } catch (Exception e) {
            // registration failures are ignored
        }

        // Empty and load-more state are set up here only if the adapter already has items.
        if (this.adapter.getCount() > 0) {
            updateEmptyState();
        }
        listView.setAdapter(this.adapter);

    }

    /**
     * Load-more is shown only when it is enabled and the adapter has items. The empty view follows
     * the item count and emptyViewEnabled.
     */
    private void updateEmptyState() {
        if (adapter == null) {
            return;
        }

        if (!loadMoreEnabled || adapter.getCount() <= 0) {
            listView.hideLoadMore();
        } else {
            listView.showLoadMore();
        }

        if (getItemCount() == 0 && emptyViewEnabled) {
            listView.showEmptyView();
        } else {
            listView.hideEmptyView();
        }
    }

    public void showError(Throwable t) {
        listView.showError(t);
    }

    public void showLoadMoreError(Throwable t) {
        listView.showLoadMoreError(t);
    }

    public void finishRefresh() {
        listView.hideError();
    }

    public void setScrollListener(AbsListView.OnScrollListener listener) {
        listView.setOnScrollListener(listener);
    }

    /**
     * Takes effect at once through updateEmptyState, and again on the next loaded page.
     */
    public void setLoadMoreEnabled(boolean isEnabled) {
        loadMoreEnabled = isEnabled;
        updateEmptyState();
    }

    public void setItemClickListener(AdapterView.OnItemClickListener listener) {
        getListView().setOnItemClickListener(listener);
    }

    public void setItemLongClickListener(AdapterView.OnItemLongClickListener listener) {
        getListView().setOnItemLongClickListener(listener);
    }

    public void scrollToTop() {
        getListView().smoothScrollToPosition(0);
    }

    public final void setPullToRefreshEnabled(boolean isEnabled) {
        listView.setPullToRefreshEnabled(isEnabled);
    }

    public int getMode() {
        return listView.getMode();
    }

    public BaseGroupAdapter<T> getAdapter() {
        return adapter;
    }

    /**
     * Clears the backing list without notifying the adapter, so the list view changes only on a
     * later notify.
     */
    public void clearAdapterCache() {
        if (adapter != null && adapter.getItems() != null) {
            adapter.getItems().clear();
        }
    }

    /**
     * Reads the adapter directly, so the adapter must be set.
     */
    public int getItemCount() {
        return getAdapter().getCount();
    }

    public ListView getListView() {
        return (ListView) listView.getRefreshableView();
    }

    public SNBPullToRefreshListView getRefreshView() {
        return listView;
    }

    public void setEmptyViewDesc(String desc) {
        listView.setEmptyViewDesc(desc);
    }

    public void setEmptyViewImage(int resId) {
        listView.setEmptyViewImage(resId);
    }

    public void setCustomEmptyView(View emptyView) {
        listView.setCustomerEmptyView(emptyView);
    }

    public void setEmptyViewEnabled(boolean emptyViewEnabled) {
        this.emptyViewEnabled = emptyViewEnabled;
    }

    /**
     * Changes only the threshold of the generic has-more rule; the request size is decided by the
     * DataSource.
     */
    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }
}
