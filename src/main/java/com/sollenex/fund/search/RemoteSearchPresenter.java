/*
 * Runs keyword searches against the remote API and passes the results to the view. search records
 * the keyword as the current one, then either clears the view (empty keyword) or starts a request;
 * refreshResults requests again only when its argument matches the stored keyword, ignoring case.
 * Each request gets its own subscriber, which shows a response only if that request's keyword
 * still matches the current one, so late answers to older keywords are dropped. Error responses
 * also show empty results.
 */
package com.sollenex.fund.search;

import android.text.TextUtils;

import com.android.volley.VolleyError;
import com.sollenex.fund.commonlib.http.HttpSubscriber;
import com.sollenex.fund.commonlib.manager.FundHttpManager;
import com.sollenex.fund.commonlib.model.trade.SearchItemRsp;
import com.sollenex.fund.djbasiclib.model.PagedGroup;

import rx.Subscriber;

public class RemoteSearchPresenter extends SearchPresenter {
    private Subscriber subscriber;
    public String category;
    public String keyword;

    public RemoteSearchPresenter(SearchPresenterView view, String category) {
        super(view);
        this.category = category;
    }

    @Override
    public void search(String keyword) {
        this.keyword = keyword;
        // The keyword is stored before this check, so an empty search also resets the current
        // keyword and any answer still pending for an earlier keyword is then ignored.
        if (TextUtils.isEmpty(keyword)) {
            if (view != null) {
                view.showSearchResults(null, this.keyword);
            }
        } else {
            requestSearch(keyword);
        }
    }

    @Override
    public void refreshResults(String keyword) {
        // For example, with current keyword "abc", refreshing with "ABC" sends the request again,
        // while refreshing with "ab" or having no current keyword clears the view.
        if (TextUtils.isEmpty(this.keyword) || !this.keyword.equalsIgnoreCase(keyword)) {
            if (view != null) {
                view.showSearchResults(null, this.keyword);
            }
        } else {
            requestSearch(keyword);
        }
    }

    void requestSearch(final String keyword) {
        // Each call replaces the field with a new subscriber. Responses to earlier calls are
        // filtered out in handleResult rather than here.
        subscriber = new HttpSubscriber() {
            @Override
            public void onNext(Object o) {
                handleResult((PagedGroup<SearchItemRsp>) o);
            }

            @Override
            public void onHttpError(VolleyError e) {
                if (view != null) {
                    view.showSearchResults(null, RemoteSearchPresenter.this.keyword);
                }
            }

            @Override
            public void onRspError(int errorCode, String errorMsg) {
                super.onRspError(errorCode, errorMsg);
                if (view != null) {
                    view.showSearchResults(null, RemoteSearchPresenter.this.keyword);
                }
            }

            // Compares the keyword captured by this request with the presenter's field, which
            // later search calls may have changed.
            public void handleResult(PagedGroup<SearchItemRsp> result) {
                if (view != null) {
                    // ignore results of a keyword that is no longer current
                    if (keyword.equalsIgnoreCase(RemoteSearchPresenter.this.keyword)) {
                        view.showSearchResults(result, RemoteSearchPresenter.this.keyword);
                    }
                } else {
                    if (view != null) {
                        view.showSearchResults(null, RemoteSearchPresenter.this.keyword);
                    }
                }
            }
        };

        // An empty or null category, which SearchPage passes, selects searchWithStore; otherwise
        // searchConvert is called with page 1.
        if (TextUtils.isEmpty(category)) {
            FundHttpManager.getInstance().getPushApi().searchWithStore(keyword,subscriber);
        } else {
            FundHttpManager.getInstance().getPushApi().searchConvert(keyword, category, 1, subscriber);
        }


    }
}
