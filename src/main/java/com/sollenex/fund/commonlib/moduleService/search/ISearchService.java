/*
 * Declares search entry points; openSearchPage starts search from a Context, a WindowController,
 * or a controller with initial input, while the getSearchPage overloads return a FunctionPage for
 * a controller instead.
 */
package com.sollenex.fund.commonlib.moduleService.search;

import android.content.Context;

import androidx.annotation.Keep;

import com.sollenex.fund.commonlib.fundwindow.FunctionPage;
import com.sollenex.fund.commonlib.fundwindow.WindowController;

@Keep
public interface ISearchService {
    
    String URL_OPEN_SEARCH = "url_open_search";

    @Keep
    void openSearchPage(Context context);
    
    @Keep
    void openSearchPage(WindowController windowController);

    @Keep
    void openSearchPage(WindowController windowController, String input);

    @Keep
    FunctionPage getSearchPage(WindowController windowController);

    @Keep
    FunctionPage getSearchPage(WindowController windowController, String input);
}
