/*
 * Contract for search presenters: subclasses implement search and refreshResults and report back
 * through SearchPresenterView. RemoteSearchPresenter passes a null result for empty keywords and
 * errors.
 */
package com.sollenex.fund.search;

import com.sollenex.fund.commonlib.model.search.SearchIndexRsp;
import com.sollenex.fund.commonlib.model.trade.SearchItemRsp;
import com.sollenex.fund.djbasiclib.model.PagedGroup;

import java.util.List;

public abstract  class SearchPresenter {
    /**
     * May be null, so implementations check it before each callback.
     */
    public SearchPresenterView view;
    public SearchPresenter(SearchPresenterView view){
        this.view = view;
    }
    public interface SearchPresenterView {
        void showSearchResults(PagedGroup<SearchItemRsp> result, String searchKey);
        void showIndexResults(List<SearchIndexRsp.Item> result, String searchKey);
    }
    public abstract void search(String keyword);
    public abstract void refreshResults(String keyword);
}
