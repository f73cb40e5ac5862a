/*
 * Supplies the two page requests a PagedListController needs for received likes and keeps the id
 * cursors between them. requestFirstPage sends sinceId as the first bound and requestNextPage
 * sends maxId as the second, each asking for 20 items with -1 in the other bound. onDataLoaded
 * updates both cursors from each result so the next requests continue from the last one.
 */
package com.sollenex.android.community.presenter;

import com.rensara.framework.log.debug.LogManager;
import com.sollenex.android.base.ApiManager;
import com.sollenex.android.common.PagedListController;
import com.sollenex.android.community.model.LikeReceive;
import com.sollenex.android.community.model.LikeReceiveGroup;
import com.sollenex.android.community.profile.ActionCallbacks;
import com.sollenex.android.foundation.http.HttpRequest;
import com.sollenex.android.foundation.http.ResponseListener;

import java.util.ArrayList;

public class LikeReceivePresenter implements PagedListController.DataSource<LikeReceive>, ActionCallbacks.ActionBaseCallback {

    private ActionCallbacks.ActionCallback view;

    /**
     * Both cursors start at -1, the same value the requests pass for the bound they leave unset.
     */
    private long sinceId = -1;
    private long maxId = -1;

    public LikeReceivePresenter(ActionCallbacks.ActionCallback view) {
        this.view = view;
    }

    @Override
    public HttpRequest<ArrayList<LikeReceive>> requestFirstPage(ResponseListener<ArrayList<LikeReceive>> listener) {
        LogManager.instance.d("onPullToRefresh mSinceId = " + sinceId);
        ApiManager.getInstance();
        return ApiManager.getHttpClient().fetchLikeReceives(sinceId, -1, 20, listener);
    }

    @Override
    public HttpRequest<ArrayList<LikeReceive>> requestNextPage(ResponseListener<ArrayList<LikeReceive>> listener) {
        LogManager.instance.d("onLoadMore mMaxId = " + maxId);
        ApiManager.getInstance();
        return ApiManager.getHttpClient().fetchLikeReceives(-1, maxId, 20, listener);
    }

    @Override
    public void onDataLoaded(ArrayList<LikeReceive> result, Throwable error, boolean append) {
        LogManager.instance.d("onRequestDataComplete result = " + result + " isRefreshByGetMore = " + append);
        // Only a LikeReceiveGroup result carries paging data; other lists and a null result leave
        // the cursors unchanged.
        if (result instanceof LikeReceiveGroup) {
            LikeReceiveGroup group = (LikeReceiveGroup) result;
            // maxId is taken from every page, fresh or appended.
            maxId = group.getNextMaxId();
            // An empty fresh page that still reports more data calls onDone and keeps sinceId
            // unchanged.
            if (!append && result.size() == 0 && group.hasMore()) {
                view.onDone();
                return;
            }

            if (!append && result.size() > 0){
                // A non-empty fresh page moves sinceId to its first item's id.
                sinceId = result.get(0).getId();
            }
        }
    }

    @Override
    public void start() {

    }

    @Override
    public void destroy() {

    }
}
