/*
 * Hosts the index search screen as a routed FunctionPage. It reads an optional source page from
 * its arguments, builds a SearchIndexView and wires a SearchIndexPresenter to it. It focuses the
 * input when first shown and re-runs the query when shown again.
 */
package com.sollenex.fund.search.index;

import android.os.Bundle;
import android.view.View;

import com.sollenex.fund.annotation.anno.DJRouteNode;
import com.sollenex.fund.commonlib.ResourceUtil;
import com.sollenex.fund.commonlib.fundutils.FundStringUtil;
import com.sollenex.fund.commonlib.fundwindow.FunctionPage;
import com.sollenex.fund.commonlib.fundwindow.TitleBar;
import com.sollenex.fund.commonlib.fundwindow.WindowController;
import com.sollenex.fund.search.R;
import com.sollenex.fund.search.SearchPresenter;

@DJRouteNode(pageId = 218, desc = "指数搜索页", path = "/index-mass/search")
public class SearchIndexPage extends FunctionPage {
    SearchIndexView view;
    SearchPresenter presenter;
    String fromPage;

    public SearchIndexPage(WindowController windowController, Bundle arguments) {
        super(windowController, arguments);
        if (null != arguments) {
            fromPage = arguments.getString("key_from_page");
        }
        // The view must exist before the presenter, whose constructor takes it; setPresenter then
        // links the view back to the presenter.
        initView();
        initPresenter();
    }

    private void initView() {
        view = new SearchIndexView(getHostActivity(), mWindowController);
        if (!FundStringUtil.isEmpty(fromPage)) {
            view.setFromPage(fromPage);
        }
    }

    private void initPresenter() {
        presenter = new SearchIndexPresenter(view);
        view.setPresenter(presenter);
    }

    @Override
    public TitleBar.TitleBarConfig getTitlebarParams() {
        return TitleBar.createTitleConfig(ResourceUtil.getString(R.string.index_search));
    }

    @Override
    public void firstVisible() {
        super.firstVisible();
        view.focusSearchInput();
    }

    @Override
    public void reVisible() {
        super.reVisible();
        // Refreshes only if the field text still equals the presenter's last keyword ignoring
        // case; otherwise the view gets null results.
        view.submitSearch();
    }

    @Override
    public View getView() {
        return view;
    }

    @Override
    public int getPageID() {
        // Same id as the pageId in the route annotation.
        return 218;
    }
}
