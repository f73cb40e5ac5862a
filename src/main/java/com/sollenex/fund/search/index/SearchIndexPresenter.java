/*
 * Turns typed keywords into index search requests and passes replies to the view. The keyword
 * field holds the latest input. Each callback compares the keyword its request was sent with
 * against that field, ignoring case, and drops the reply when they differ, so replies for
 * superseded queries never reach the view. Empty input and failed requests for the current keyword
 * report null results.
 */
package com.sollenex.fund.search.index;

import android.text.TextUtils;

import com.android.volley.VolleyError;
import com.sollenex.fund.commonlib.http.HttpSubscriber;
import com.sollenex.fund.commonlib.manager.FundHttpManager;
import com.sollenex.fund.commonlib.model.search.SearchIndexRsp;
import com.sollenex.fund.search.SearchPresenter;

import rx.Subscriber;

public class SearchIndexPresenter extends SearchPresenter {

    public String keyword;

    public SearchIndexPresenter(SearchPresenterView view) {
        super(view);
    }

    private Subscriber subscription;

    @Override
    public void search(String keyword) {
        this.keyword = keyword;
        // Empty input answers at once with null results and sends no request.
        if (TextUtils.isEmpty(keyword)) {
            if (view != null) {
                view.showIndexResults(null, this.keyword);
            }
        } else {
            searchIndex(keyword);
        }
    }

    @Override
    public void refreshResults(String lastQuery) {
        // E.g. keyword "abc" and lastQuery "ABC" re-request with "ABC"; any other text, or an
        // empty keyword, gets null results.
        if (!TextUtils.isEmpty(keyword) && keyword.equalsIgnoreCase(lastQuery)) {
            searchIndex(lastQuery);
        } else {
            if (view != null) {
                view.showIndexResults(null, this.keyword);
            }
        }
    }

    void searchIndex(String keyword) {
        // Errors for the current keyword also reach the view, as empty results.
        subscription = new HttpSubscriber() {
            @Override
            public void onNext(Object o) {
                handleResult((SearchIndexRsp) o);
            }

            @Override
            public void onHttpError(VolleyError error) {
                if (view != null && keyword.equalsIgnoreCase(SearchIndexPresenter.this.keyword)) {
                    view.showIndexResults(null, SearchIndexPresenter.this.keyword);
                }
            }

            @Override
            public void onRspError(int code, String message) {
                super.onRspError(code, message);
                if (view != null && keyword.equalsIgnoreCase(SearchIndexPresenter.this.keyword)) {
                    view.showIndexResults(null, SearchIndexPresenter.this.keyword);
                }
            }

            public void handleResult(SearchIndexRsp result) {
                if (view != null) {
                    // E.g. typing "a" then "ab" sends two requests; if the reply for "a" arrives
                    // after that, "a" differs from "ab" and is ignored.
                    if (keyword.equalsIgnoreCase(SearchIndexPresenter.this.keyword)) {
                        view.showIndexResults(result.items, SearchIndexPresenter.this.keyword);
                    }

                } else {
                    if (view != null) {
                        view.showIndexResults(null, SearchIndexPresenter.this.keyword);
                    }
                }
            }
        };
        FundHttpManager.getInstance().getPushApi().searchIndex(keyword, subscription);
    }
}
