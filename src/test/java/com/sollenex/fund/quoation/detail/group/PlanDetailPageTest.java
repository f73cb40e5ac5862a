/*
 * Opens a plan link in a Robolectric activity and looks at which content page the plan detail page
 * picks from the plan's type. The server returns a fixed plan body in which only the type, the
 * code and an optional JSON tail vary, and it answers the plan mapping call with an empty mapping.
 * open() starts the server, prepares the app, builds the activity and waits for the page's
 * dataShown flag. It then returns the inner content page, which each test inspects directly.
 */
package com.sollenex.fund.quoation.detail.group;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.sollenex.android.ComponentLoader;
import com.sollenex.android.base.AppInitializer;
import com.sollenex.fund.commonlib.XQFundActivity;
import com.sollenex.fund.quoation.FundPages;
import com.sollenex.fund.quoation.R;
import com.sollenex.fund.commonlib.fundwindow.WindowController;
import com.sollenex.fund.commonlib.http.HttpClient;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/**
 * A plan link opens the plan detail page, which asks for the plan of the link and shows it in the
 * page its type calls for: a plain plan (type 1) in the strategy plan page, a fund group (type 3)
 * in the group plan page.
 */
@RunWith(RobolectricTestRunner.class)
public class PlanDetailPageTest {
    /**
     * One server per test instance, since open() starts it once and stop() shuts it down after the
     * test.
     */
    private final MockWebServer server = new MockWebServer();

    @After
    public void stop() throws Exception {
        server.shutdown();
    }

    @Test
    public void aPlainPlanShowsInTheStrategyPage() throws Exception {
        // Type "1" is the plain plan, which is expected in PlanDetailPage2.
        AbstractPlanPage content = open("1", "CSI1033");
        assertEquals(PlanDetailPage2.class, content.getClass());
        // planInfo is read straight from the content page, so this checks the parsed plan name
        // rather than any view text.
        assertEquals("Steady Bond Mix", content.planInfo.planName);
    }

    @Test
    public void aFundGroupShowsInTheGroupPage() throws Exception {
        // Type "3" is the fund group, which is expected in GroupPlanDetailPage, and that page's
        // own views must show the name.
        AbstractPlanPage content = open("3", "CSI2001");
        assertEquals(GroupPlanDetailPage.class, content.getClass());
        assertTrue(FundPages.findText(content.getView(), "Steady Bond Mix") != null);
    }

    /** A plan whose fee is not cut shows its fee rate beside 申购费, not the label alone. */
    @Test
    public void aPlanWithAnUncutFeeShowsItsFeeRate() throws Exception {
        // The tail begins with a comma, so it joins the fixed body as extra fields. feeRate and
        // realRate are both 1.5, so nothing is cut from the fee.
        AbstractPlanPage content = open("1", "CSI1034",
                ",\"yieldT\":\"0.12\",\"planRates\":{\"feeRate\":1.5,\"realRate\":1.5}");
        // The discount view is looked up inside rate_container, so another view with the same id
        // elsewhere on the page cannot match.
        TextView discount = content.getView().findViewById(R.id.rate_container).findViewById(R.id.discount);
        // A rate of 1.5 appears with two decimals, "1.50%", directly after the label.
        assertEquals("申购费1.50%", discount.getText().toString());
    }

    /** A fund group whose last-year yield is still a placeholder shows the rest of its income card. */
    @Test
    public void aFundGroupWithAPlaceholderYieldShowsItsDaysSinceStart() throws Exception {
        // yieldT is "--", so the days figure 120 is what must still reach the card.
        AbstractPlanPage content = open("3", "CSI2002",
                ",\"yieldNameT\":\"Last year\",\"yieldT\":\"--\",\"foundDays\":120");
        assertTrue(FundPages.findText(content.getView(), "120") != null);
    }

    /**
     * An empty tail leaves the fixed body as it is.
     */
    private AbstractPlanPage open(final String type, final String code) throws Exception {
        return open(type, code, "");
    }

    private AbstractPlanPage open(final String type, final String code, final String more) throws Exception {
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                // The mapping call gets an empty planMapping, so no mapping changes which page the
                // plan goes to.
                if (request.getPath().startsWith("/app/plan_mapping")) {
                    return new MockResponse().setBody("{\"planMapping\":{}}");
                }
                // The plan path must match exactly, so a query string would get a 404.
                if (request.getPath().equals("/plan/" + code)) {
                    // For type "1" and code "CSI1033", the body reads
                    // {"planCode":"CSI1033","planName":"Steady Bond
                    // Mix","type":"1","yield":"3.2","yieldName":"Since start"} followed by the
                    // tail.
                    return new MockResponse().setBody("{\"planCode\":\"" + code + "\",\"planName\":\"Steady Bond Mix\","
                            + "\"type\":\"" + type + "\",\"yield\":\"3.2\",\"yieldName\":\"Since start\"" + more + "}");
                }
                return new MockResponse().setResponseCode(404);
            }
        });
        // Each test calls open() only once, so the server is started only once per test.
        server.start();
        // The trailing "/" of the server URL is cut, so request paths join with a single slash.
        HttpClient.setBaseUrl(server.url("").toString().replaceAll("/$", ""));
        Application app = RuntimeEnvironment.getApplication();
        AppInitializer.init(app);
        // Fresco's pipeline and the drawee controller supplier are set up directly before any
        // drawee view is inflated.
        com.facebook.imagepipeline.core.ImagePipelineFactory.initialize(app);
        com.facebook.drawee.view.SimpleDraweeView.initialize(
                new com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilderSupplier(app));
        ComponentLoader.getAppBridge().refreshSession(app);

        XQFundActivity activity = Robolectric.buildActivity(XQFundActivity.class, new Intent(app, XQFundActivity.class)
                .putExtra("key_open_url", "https://funds.example/plan/" + code)).setup().get();
        WindowController controller = (WindowController) field(activity, "windowController");
        // The outer page is always PlanDetailPage; the type only decides its inner content page.
        assertEquals(PlanDetailPage.class, controller.getCurrentPage().getClass());
        // Waits up to 60 rounds, each advancing the looper by 100 ms and sleeping 50 ms, until
        // dataShown is TRUE. Boolean.TRUE.equals also treats a null field as not shown yet.
        for (int i = 0; i < 60 && !Boolean.TRUE.equals(field(controller.getCurrentPage(), "dataShown")); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
        }
        // If the wait ran out, the content page is returned anyway, and the caller's assertions
        // report the failure.
        return (AbstractPlanPage) field(controller.getCurrentPage(), "contentPage");
    }


    /**
     * Walks up the class chain, since the fields read here may be declared in a superclass of the
     * runtime class.
     */
    private static Object field(Object owner, String name) throws Exception {
        for (Class<?> c = owner.getClass(); c != null; c = c.getSuperclass()) {
            try {
                java.lang.reflect.Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f.get(owner);
            } catch (NoSuchFieldException e) {
                // look in the superclass
            }
        }
        throw new NoSuchFieldException(name);
    }
}
