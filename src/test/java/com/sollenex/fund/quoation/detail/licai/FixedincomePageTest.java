package com.sollenex.fund.quoation.detail.licai;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.sollenex.fund.commonlib.XQFundActivity;
import com.sollenex.fund.quoation.FundPages;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/**
 * A licai link opens the bank wealth product's page with the product the server sends: its name,
 * term and documents, and a buy button as its trade state allows (a product taking reservations
 * offers a reservation).
 */
@RunWith(RobolectricTestRunner.class)
public class FixedincomePageTest {
    private final MockWebServer server = new MockWebServer();

    @After
    public void stop() throws Exception {
        server.shutdown();
    }

    @Test
    public void aLicaiLinkShowsTheServersProduct() throws Exception {
        Dispatcher dispatcher = new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                if (request.getPath().equals("/licai/L0001")) {
                    return new MockResponse().setBody("{\"origin\":{\"fdCode\":\"L0001\",\"fdName\":\"Harbor Bank One\","
                            + "\"yield\":\"3.85\",\"days\":90,\"initAmount\":10000,\"keeperName\":\"Harbor Bank\","
                            + "\"quota\":5000000,\"reserveStatus\":1,\"fdStatus\":1},"
                            + "\"tradeInfo\":{\"can_buy\":false,\"fd_status\":1},\"tips\":[\"Opens at 9:00\"]}");
                }
                return new MockResponse().setResponseCode(404);
            }
        };
        Application app = RuntimeEnvironment.getApplication();
        // Under Robolectric Fresco.initialize stops at SoLoader's native library dir, before the
        // drawee views get their controller supplier: the test sets up what it would
        com.facebook.imagepipeline.core.ImagePipelineFactory.initialize(app);
        com.facebook.drawee.view.SimpleDraweeView.initialize(
                new com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilderSupplier(app));
        XQFundActivity activity = FundPages.open(server, dispatcher,
                new Intent().putExtra("key_open_url", "https://funds.example/licai/L0001"));
        View root = activity.getWindow().getDecorView();
        for (int i = 0; i < 60 && FundPages.findText(root, "Harbor Bank One") == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
        }
        assertNotNull(FundPages.findText(root, "Harbor Bank One"));
        assertNotNull(FundPages.findText(root, "90天"));
        assertNotNull(FundPages.findText(root, "Harbor Bank"));
        // reservations are offered whatever can_buy says, with the first tip
        assertNotNull(FundPages.findText(root, "预约购买"));
        assertNotNull(FundPages.findText(root, "Opens at 9:00"));
    }
}
