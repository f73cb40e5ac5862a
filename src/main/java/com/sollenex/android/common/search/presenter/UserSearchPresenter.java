/*
 * Searches users for a keyword and delivers the results to a UserListCallback, with no stored
 * history. start requests page 1 with size 20 for the constructor keyword. Responses that arrive
 * are timed into a TrackEvent, and failures are reported as a null list.
 */
package com.sollenex.android.common.search.presenter;

import android.text.TextUtils;

import com.rensara.framework.log.debug.LogManager;
import com.sollenex.android.base.ApiManager;
import com.sollenex.android.common.model.SearchInfo;
import com.sollenex.android.common.search.listener.UserSearchCallbacks;
import com.sollenex.android.event.EventFacade;
import com.sollenex.android.event.TrackEvent;
import com.sollenex.android.foundation.http.ResponseListener;
import com.sollenex.android.foundation.http.SNBFClientException;

/**
 * 用户搜索Presenter
 *
 */
public class UserSearchPresenter implements UserSearchCallbacks.UserLoadCallback {

    private UserSearchCallbacks.UserListCallback callback;
    private String keyword;
    private long searchStartTime;

    public UserSearchPresenter(UserSearchCallbacks.UserListCallback callback, String keyword) {
        this.callback = callback;
        this.keyword = keyword;
    }

    @Override
    public void start() {
        loadUsers(keyword, 1, 20, false);
    }

    @Override
    public void loadUsers(final String keyword, int page, int size, final boolean loadMore) {
        // The log line runs before the empty check, so empty keywords are logged too.
        LogManager.INSTANCE.debug("doSearch keyword = " + keyword + " page = " + page);
        // An empty keyword sends no request and gives the callback nothing.
        if (TextUtils.isEmpty(keyword)) {
            return;
        }
        // searchStartTime is one field, so a newer search overwrites it before an older one
        // answers.
        searchStartTime = System.currentTimeMillis();
        ApiManager.getInstance();
        ApiManager.getHttpClient().search(keyword, 3, "1", page, size, new ResponseListener<SearchInfo>() {
            @Override
            public void onResponse(SearchInfo searchInfo) {
                // A null response produces no callback but still sends the timing event.
                if (searchInfo != null) {
                    callback.onUsersLoaded(keyword, searchInfo.getUserList(), loadMore);
                }
                // 搜索时间上报
                TrackEvent event = new TrackEvent(2200, 11);
                event.addProperty("duration", String.valueOf(System.currentTimeMillis() - searchStartTime));
                event.addProperty("search_tab_name", "用户");
                EventFacade.report(event);
            }

            @Override
            public void onErrorResponse(SNBFClientException snbfClientException) {
                // On error the callback gets a null list with the same loadMore flag, and no event
                // is sent.
                callback.onUsersLoaded(keyword, null, loadMore);
            }
        });
    }

    @Override
    public void destroy() {

    }
}
