/*
 * Drives the search screen under Robolectric against canned answers from ApiServerRule. search()
 * types the keyword into USearchActivity, and settle() runs the main looper until a given text
 * shows, so every test starts from laid-out composite results. Each test then checks either the
 * request paths the rule recorded or the texts under a view. The last test also reads the started
 * intent through the activity's shadow.
 */
package com.sollenex.android.common.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sollenex.android.R;
import com.sollenex.android.community.ApiServerRule;

import java.util.concurrent.TimeUnit;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/**
 * A keyword typed in the search screen (signed out) asks for the composite results at CommunityHttpApi.searchAll's
 * URL (https://api.forum-app.example/query/v1/search/all, no ".json") and lists the statuses found; the stocks' and
 * users' tabs list theirs (tabId 2 and 3), a row under another; a tapped stock opens its page and keeps the keyword
 * in the search history.
 */
@RunWith(RobolectricTestRunner.class)
public class CompositeSearchTest {

    /**
     * The two tabId answers are listed ahead of the plain search path, which is also a prefix of
     * their paths. Only the composite answer holds the three groups, stocks, users and the
     * statuses with 品牌与产能 and 现金充裕, that search() waits on.
     */
    @Rule
    public final ApiServerRule server = new ApiServerRule().origin("https://api.forum-app.example")
            .answer("/query/v1/search/all?tabId=2", "{\"code\":200,\"data\":[{\"name\":\"股票\",\"list\":["
                    + "{\"symbol\":\"SH600519\",\"name\":\"贵州茅台\"},{\"symbol\":\"SZ000858\",\"name\":\"五粮液\"}]}]}")
            .answer("/query/v1/search/all?tabId=3", "{\"code\":200,\"data\":[{\"name\":\"用户\",\"list\":["
                    + "{\"id\":7,\"screen_name\":\"carol\"},{\"id\":8,\"screen_name\":\"dave\"}]}]}")
            .answer("/query/v1/search/all", "{\"code\":200,\"data\":[{\"name\":\"股票\",\"meta\":{\"page\":1,\"max_page\":2},\"list\":[{\"symbol\":\"SH600519\",\"name\":\"贵州茅台\"}]},"
                    + "{\"name\":\"用户\",\"meta\":{\"page\":1,\"max_page\":2},\"list\":[{\"id\":5,\"screen_name\":\"bob\"}]},"
                    + "{\"name\":\"讨论\",\"list\":[{\"id\":11,\"title\":\"茅台的护城河\",\"description\":\"品牌与产能\",\"user\":{\"id\":5,\"screen_name\":\"bob\"}},"
                    + "{\"id\":12,\"title\":\"茅台的分红\",\"description\":\"现金充裕\",\"user\":{\"id\":6,\"screen_name\":\"alice\"}}]}]}");

    @Test
    public void listsTheStatusesFound() throws Exception {
        USearchActivity activity = search();
        View root = activity.getWindow().getDecorView();

        // The composite request is the one with tabId=1, and q must hold the typed keyword in
        // URL-encoded form. The recorded path list is the failure message.
        assertTrue(server.paths.toString(), server.paths.stream().anyMatch(p -> p.startsWith("/query/v1/search/all?")
                && p.contains("q=%E8%8C%85%E5%8F%B0") && p.contains("tabId=1")));
        assertTrue(ApiServerRule.texts(root), ApiServerRule.shows(root, "品牌与产能"));
    }

    @Test
    public void eachResultListShowsItsRowsOneUnderAnother() throws Exception {
        USearchActivity activity = search();
        // R.id.list holds the composite page's statuses, so the description of the second status,
        // 现金充裕, must show inside it.
        View statuses = activity.findViewById(R.id.list);
        assertTrue(ApiServerRule.texts(statuses), ApiServerRule.shows(statuses, "现金充裕"));
        // the composite page's "more" links open the stocks' and the users' tabs
        View root = activity.getWindow().getDecorView();
        // Each click switches to a tab whose request carries its tabId. settle then waits for a
        // name that only that tab's answer holds: 五粮液 for stocks, dave for users.
        activity.findViewById(R.id.tv_search_stock_item).performClick();
        settle(root, "五粮液");
        activity.findViewById(R.id.tv_search_user_item).performClick();
        settle(root, "dave");

        // Both names are checked here because settle stops without failing once its rounds run
        // out.
        assertTrue(ApiServerRule.texts(root), ApiServerRule.shows(root, "五粮液") && ApiServerRule.shows(root, "dave"));
    }

    @Test
    public void aTappedStockOpensItsPageAndKeepsTheKeyword() throws Exception {
        USearchActivity activity = search();
        // The first child of the stock container is 贵州茅台, the only stock in the composite answer,
        // so SH600519 is the symbol the started page must get.
        ViewGroup stocks = activity.findViewById(R.id.ll_stock_item_container);
        stocks.getChildAt(0).performClick();

        assertEquals("SH600519", shadowOf(activity).getNextStartedActivity().getStringExtra("extra_string_symbol"));
        // After the tap, the first child of the history container holds the keyword that was
        // searched.
        ViewGroup history = activity.findViewById(R.id.fl_container);
        assertEquals("茅台", ((TextView) history.getChildAt(0)).getText().toString());
    }

    /**
     * Builds and sets up the activity, types 茅台 and waits for a status description from the
     * composite answer. Callers depend on that wait, because their lookups and clicks need the
     * result views filled.
     */
    private static USearchActivity search() throws InterruptedException {
        USearchActivity activity = Robolectric.buildActivity(USearchActivity.class).setup().get();
        activity.mSearchInput.setText("茅台");
        settle(activity.getWindow().getDecorView(), "品牌与产能");
        return activity;
    }

    /** The search starts 400 ms after the last key, once the result pages are laid out. */
    private static void settle(View root, String text) throws InterruptedException {
        // Runs up to 200 rounds, each a 25 ms sleep and 50 ms of looper time, which comes to about
        // 5 s of real waiting and 10 s of looper time. The sleep gives the server's thread time to
        // answer, and the looper run lets posted and delayed work go. The loop returns without
        // failing if the text never shows.
        for (int i = 0; i < 200 && !ApiServerRule.shows(root, text); i++) {
            Thread.sleep(25);
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
        }
    }
}
