/*
 * Drives the overlay-chart search screen through two keywords against canned answers, where "pf"
 * returns one stock and "zz" returns an empty list. The test checks that the row from the first
 * search is gone once the second search has been answered with no matches.
 */
package com.sollenex.android.stockmodule.stockdetail.activity;

import static org.junit.Assert.assertEquals;

import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.sollenex.android.community.ApiServerRule;
import com.sollenex.android.stockmodule.R;
import com.sollenex.android.stockmodule.view.SuperPSearchView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The stock search of the overlay chart lists the stocks that match the typed keyword. */
@RunWith(RobolectricTestRunner.class)
public class SuperPositionSearchActivityTest {

    @Rule
    public final ApiServerRule server = new ApiServerRule().origin("https://api.stocks.example")
            .answer("/query/v1/search/all?q=pf", "{\"code\":200,\"data\":[{\"name\":\"股票\",\"list\":"
                    + "[{\"symbol\":\"SH600000\",\"name\":\"浦发银行\",\"code\":\"600000\",\"type\":11}]}]}")
            .answer("/query/v1/search/all?q=zz", "{\"code\":200,\"data\":[]}");

    @Test
    public void aKeywordWithoutMatchesLeavesNoRowsOfTheKeywordBefore() throws Exception {
        SuperPositionSearchActivity page = Robolectric.buildActivity(SuperPositionSearchActivity.class).setup().get();
        BaseQuickAdapter<?, ?> rows = (BaseQuickAdapter<?, ?>) ((RecyclerView) page.findViewById(R.id.list)).getAdapter();
        SuperPSearchView search = page.findViewById(R.id.search_view);

        search.getSearchInput().setText("pf");
        // Waiting for the single row first makes sure the "pf" answer has landed before the second
        // keyword is typed; otherwise an empty list at the end could just mean nothing had loaded
        // yet.
        ApiServerRule.await(() -> rows.getData().size() == 1);
        search.getSearchInput().setText("zz");
        // Requiring the recorded q=zz request as well as the empty list ties the emptiness to the
        // second query having been sent, not merely to the list being empty at some moment.
        ApiServerRule.await(() -> server.paths.stream().anyMatch(p -> p.contains("q=zz")) && rows.getData().isEmpty());

        assertEquals(0, rows.getData().size());
    }
}
