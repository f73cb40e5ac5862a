/*
 * Implements ISearchService by building SearchPage instances with the caller's source page stored
 * under key_from_page. It either returns the page, pushes it onto a WindowController, or starts
 * XQFundActivity with an open-url extra when only a Context is available.
 */
package com.sollenex.fund.search.service;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.sollenex.fund.commonlib.XQFundActivity;
import com.sollenex.fund.commonlib.fundwindow.FunctionPage;
import com.sollenex.fund.commonlib.fundwindow.WindowController;
import com.sollenex.fund.commonlib.moduleService.search.ISearchService;
import com.sollenex.fund.search.SearchPage;

public class SearchServiceImpl implements ISearchService {

    @Override
    public FunctionPage getSearchPage(WindowController windowController, String fromPage) {
        Bundle bundle = new Bundle();
        bundle.putString("key_from_page", fromPage);
        return new SearchPage(windowController, bundle);
    }

    @Override
    public FunctionPage getSearchPage(WindowController windowController) {
        // Overloads without a source page delegate with null, which is still put into the Bundle
        // under key_from_page.
        return getSearchPage(windowController, null);
    }

    @Override
    public void openSearchPage(WindowController windowController) {
        openSearchPage(windowController, null);
    }

    @Override
    public void openSearchPage(WindowController windowController, String fromPage) {
        Bundle bundle = new Bundle();
        bundle.putString("key_from_page", fromPage);
        windowController.showNext(new SearchPage(windowController, bundle));
    }

    @Override
    public void openSearchPage(Context context) {
        Intent intent = new Intent(context, XQFundActivity.class);
        // Opens search by starting the activity with key_open_url set to "url_open_search" rather
        // than by pushing a page.
        intent.putExtra("key_open_url", "url_open_search");
        context.startActivity(intent);
    }
}
