/*
 * Runs the fund topic page against one dispatcher that serves four kinds of request. A topic and a
 * column get the same topic body, and the strategy plan and short-term fiscal category calls get
 * lists of items. Anything else gets a 404. start() opens the activity on the topics link, and
 * each test then routes a topic URL into it, waits for a text and checks the views and recorded
 * paths. Topics 4 and 12 get no topic body, so their titles and type tabs come from the page
 * itself.
 */
package com.sollenex.fund.quoation.detail.plan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;

import com.sollenex.fund.commonlib.XQFundActivity;
import com.sollenex.fund.commonlib.fundwindow.WindowController;
import com.sollenex.fund.quoation.FundPages;
import com.sollenex.fund.quoation.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/**
 * A topic link opens the fund topic page, which asks for its topic (a column, or for the strategy
 * plans and the short-term products the category of the chosen type, again at each type tab) and
 * lists its funds under the topic's header.
 */
@RunWith(RobolectricTestRunner.class)
public class FundTopicPageTest {
    /**
     * Per instance, so each test's server and recorded paths are separate.
     */
    private final MockWebServer server = new MockWebServer();
    private final List<String> paths = new CopyOnWriteArrayList<>();

    @After
    public void stop() throws Exception {
        server.shutdown();
    }

    /**
     * FUND has elementA, which plan cards show as tips, and fType "licai". It is reused in the
     * topic body and in the plan category list.
     */
    private static final String FUND = "{\"fdCode\":\"000216\",\"fdName\":\"Harbor Gold ETF\",\"fType\":\"licai\","
            + "\"yield\":\"5.5\",\"yieldName\":\"1 year\",\"elementA\":\"Low drawdown\"}";

    /**
     * Fresco is set up before FundPages.open, because the topic views are inflated while the page
     * opens.
     */
    private XQFundActivity start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        com.facebook.imagepipeline.core.ImagePipelineFactory.initialize(app);
        com.facebook.drawee.view.SimpleDraweeView.initialize(
                new com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilderSupplier(app));
        return FundPages.open(server, new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                // Every path is recorded before it is answered, 404s included, so tests can check
                // which category calls were made.
                paths.add(request.getPath());
                // Topic 77 and column 9 share one body, so the column test can tell a column from
                // a topic only by the path it requested.
                if (request.getPath().equals("/index/topic/77") || request.getPath().equals("/v3/index/column/9")) {
                    return new MockResponse().setBody("{\"id\":77,\"title\":\"Gold Picks\",\"subTitle\":\"Shine on\","
                            + "\"ttype\":\"fund\",\"funds\":[" + FUND + "],"
                            + "\"categories\":[{\"category\":\"Index funds\",\"items\":[{\"fdCode\":\"000300\",\"fdName\":\"CSI 300 Index\"}]}]}");
                }
                // Prefix match, because the category name and paging follow in the path and query.
                if (request.getPath().startsWith("/v3/index/fiscal/category/")) {
                    return new MockResponse().setBody("{\"items\":[{\"fdCode\":\"970001\",\"fdName\":\"Cash Plus 91\",\"days\":\"91 days\"}]}");
                }
                if (request.getPath().startsWith("/v3/index/plan/category/")) {
                    return new MockResponse().setBody("{\"items\":[" + FUND + "]}");
                }
                return new MockResponse().setResponseCode(404);
            }
        }, new Intent().putExtra("key_open_url", "https://funds.example/topics"));
    }

    /**
     * Polls up to 60 rounds, each advancing the looper by 100 ms and sleeping 50 ms, until the
     * text shows. Then it asserts the text is there, so a timeout fails here with the text in the
     * message.
     */
    private View waitFor(XQFundActivity activity, String text) throws Exception {
        View root = activity.getWindow().getDecorView();
        for (int i = 0; i < 60 && FundPages.findText(root, text) == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
        }
        assertNotNull(text + " shown", FundPages.findText(root, text));
        return root;
    }

    @Test
    public void aTopicLinkShowsTheTopicItsFundsAndCategories() throws Exception {
        XQFundActivity activity = start();
        // No bundle is passed, so the page takes the topic id from the URL alone.
        WindowController controller = FundPages.openUrl(activity, "https://funds.example/topic/77", null);
        // The category item is awaited because it comes last in the body, so the header and funds
        // should be in place by then.
        View root = waitFor(activity, "CSI 300 Index");
        assertEquals(FundTopicPage.class, controller.getCurrentPage().getClass());
        assertNotNull(FundPages.findText(root, "Shine on"));
        assertNotNull(FundPages.findText(root, "Harbor Gold ETF"));
        assertNotNull(FundPages.findText(root, "Index funds"));
        // a topic page may be shared
        assertEquals(View.VISIBLE, root.findViewById(R.id.iv_nav_transmit).getVisibility());
    }

    @Test
    public void theStrategyPlansTopicIsBuiltHereAndLoadsTheFirstPlanType() throws Exception {
        XQFundActivity activity = start();
        // The dispatcher has no body for "/index/topic/4", so the 策略组合 title and the plan list
        // must come from the page and the plan category call.
        FundPages.openUrl(activity, "https://funds.example/topic/4", null);
        View root = waitFor(activity, "Harbor Gold ETF");
        assertNotNull(FundPages.findText(root, "策略组合"));
        // plan cards take their tips from elementA
        assertNotNull(FundPages.findText(root, "Low drawdown"));
        // The first type is requested as category 1, with page 1 and size 100.
        assertTrue(paths.toString(), paths.contains("/v3/index/plan/category/1?page=1&size=100"));
        // a type tab reloads the topic with that type
        ((View) FundPages.findText(root, activity.getString(R.string.topic_type_two)).getParent()).performClick();
        // Waits up to 60 rounds for the category 2 request, since the reload is asynchronous.
        for (int i = 0; i < 60 && !paths.contains("/v3/index/plan/category/2?page=1&size=100"); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
        }
        assertTrue(paths.toString(), paths.contains("/v3/index/plan/category/2?page=1&size=100"));
    }

    @Test
    public void theShortTermTopicIsBuiltHereAndShowsEachProductsTerm() throws Exception {
        XQFundActivity activity = start();
        // Topic 12 also has no topic body; the page requests the fiscal category "all".
        FundPages.openUrl(activity, "https://funds.example/topic/12", null);
        View root = waitFor(activity, "Cash Plus 91");
        assertNotNull(FundPages.findText(root, "短期理财"));
        // fiscal cards show the term as their tips
        assertNotNull(FundPages.findText(root, "91 days"));
        assertTrue(paths.toString(), paths.contains("/v3/index/fiscal/category/all?page=1&size=100"));
    }

    @Test
    public void aColumnLoadsAsAColumnAndCannotBeShared() throws Exception {
        XQFundActivity activity = start();
        // The id and the column URL travel in the bundle, while the opened URL carries no id.
        Bundle data = new Bundle();
        data.putString("id", "9");
        data.putString("key_open_url", "https://funds.example/subject/column/9");
        FundPages.openUrl(activity, "https://funds.example/topic", data);
        View root = waitFor(activity, "Harbor Gold ETF");
        // The column path was requested, so the page loaded it as a column, not as a topic.
        assertTrue(paths.toString(), paths.contains("/v3/index/column/9"));
        // The share button is GONE for a column, unlike the topic case above.
        assertEquals(View.GONE, root.findViewById(R.id.iv_nav_transmit).getVisibility());
    }
}
