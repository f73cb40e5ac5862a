/*
 * Registers the search module's two pages with the base router by fixed path and numeric page id,
 * serving the same two hosts as the quotation router. initMap runs the base setup first and then
 * adds the entries.
 */
package com.sollenex.fund.router;

import com.sollenex.fund.commonlib.ui.uiRouter.BaseModuleUiRouter;
import com.sollenex.fund.search.SearchPage;
import com.sollenex.fund.search.index.SearchIndexPage;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Maps routes and page ids to the search module's pages.
 */
public class SearchUiRouter extends BaseModuleUiRouter {

    @Override
    public ArrayList<String> getHosts() {
        ArrayList<String> hosts = new ArrayList<>();
        // Splitting gives "funds.example" and "fundapp.example", copied into a new growable list
        // on each call.
        hosts.addAll(Arrays.asList("funds.example,fundapp.example".split(",")));
        return hosts;
    }

    @Override
    public void initMap() {
        super.initMap();

        routeMapper.put("/search", SearchPage.class);
        pageIdMapper.put("65", SearchPage.class);
        // This search path sits under "/index-mass", the index list route of the quotation module,
        // but opens its own page with id 218.
        routeMapper.put("/index-mass/search", SearchIndexPage.class);
        pageIdMapper.put("218", SearchIndexPage.class);

    }
}
