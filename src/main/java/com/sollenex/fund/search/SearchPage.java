/*
 * Routed search page (page id 65, path "/search") that shows a SearchView driven by a
 * RemoteSearchPresenter with no category, so searches go through searchWithStore. An optional
 * "key_from_page" bundle value is passed to the view when it is not empty. The first time the page
 * appears it focuses the input; when it appears again it resubmits the search so results are
 * refreshed.
 */
package com.sollenex.fund.search;

import android.os.Bundle;
import android.view.View;

import com.sollenex.fund.annotation.anno.DJRouteNode;
import com.sollenex.fund.commonlib.fundutils.FundStringUtil;
import com.sollenex.fund.commonlib.fundwindow.FunctionPage;
import com.sollenex.fund.commonlib.fundwindow.TitleBar;
import com.sollenex.fund.commonlib.fundwindow.WindowController;

@DJRouteNode(desc = "搜索页",pageId = 65,path = "/search")
public class SearchPage extends FunctionPage {
    SearchView searchView;
    SearchPresenter presenter;
    String fromPage;

    public SearchPage(WindowController controller, Bundle bundle) {
        super(controller, bundle);
        if (bundle!=null){
            fromPage = bundle.getString("key_from_page");
        }
        initSearchView();
        // The view must exist before the presenter, because the presenter receives it in its
        // constructor.
        initPresenter();
    }

    private void initSearchView() {
        searchView = new SearchView(getHostActivity(), mWindowController);
        if (!FundStringUtil.isEmpty(fromPage)){
            searchView.setFromPage(fromPage);
        }
    }

    private void initPresenter() {
        presenter = new RemoteSearchPresenter(searchView, null);
        searchView.setPresenter(presenter);
    }

    @Override
    public void firstVisible() {
        super.firstVisible();
        searchView.focusSearchInput();
    }

    @Override
    public void reVisible() {
        super.reVisible();
        searchView.submitSearch();
    }

    @Override
    public View getView() {
        return searchView;
    }

    @Override
    public int getPageID() {
        // Kept equal to the pageId in the route annotation.
        return 65;
    }

    @Override
    public TitleBar.TitleBarConfig getTitlebarParams() {
        return null;
    }

}
