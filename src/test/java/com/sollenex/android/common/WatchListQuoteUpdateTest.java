/*
 * Opens the quotes tab of the main screen, with the portfolio and quote endpoints answered by a
 * MockWebServer, and waits until the watch list shows the first price. It then posts a
 * QuoteUpdateEvent on the default EventBus and draws the list into a bitmap. The test passes if
 * any pixel in the first row's band is not fully transparent.
 */
package com.sollenex.android.common;

import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.sollenex.android.R;
import com.sollenex.android.stockmodule.quotecenter.activity.QuoteCenterListScreensTest;
import com.sollenex.temp.stock.QuoteSnapshot;
import com.sollenex.temp.stock.QuoteUpdateEvent;

import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockWebServer;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

/**
 * The quotes tab's watch list still draws its rows after a quote update: the row of the changed quote flashes and
 * ends as it was (the flash, which ends transparent, is the row's background layer, not the row).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WatchListQuoteUpdateTest {

    private final MockWebServer server = new MockWebServer();

    @After
    public void stop() throws Exception {
        com.sollenex.android.config.AppConfig.getInstance().setServerUrl(null);
        server.shutdown();
    }

    @Test
    public void theRowsDrawAfterAQuoteUpdate() throws Exception {
        String quote = "{\"quote\":{\"symbol\":\"SZ002888\",\"name\":\"金穗农业\",\"type\":11,\"status\":1,\"current\":15.42,\"percent\":2.11}}";
        // serve installs these four answers on the server. Between them they give one stock,
        // SZ002888, its list entry, a 15.42 quote and its capital statistics.
        QuoteCenterListScreensTest.serve(server, Map.of(
                "/v5/stock/portfolio/list", "{\"data\":{\"stocks\":[{\"id\":-1,\"name\":\"全部\",\"category\":1}]}}",
                "/v5/stock/portfolio/stock/list", "{\"data\":{\"stocks\":[{\"symbol\":\"SZ002888\",\"name\":\"金穗农业\",\"type\":11}]}}",
                "/v5/stock/batch/quote", "{\"data\":{\"items\":[" + quote + "]}}",
                "/v5/stock/capital/statistics", "{\"data\":{\"items\":[{\"symbol\":\"SZ002888\",\"amount\":1}]}}"));
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Tab index 1 is the quotes tab that holds the watch list.
        activity.mainTabHost.getTabWidget().getChildTabViewAt(1).performClick();
        ArrayList<View> texts = new ArrayList<>();
        // The loop runs up to 300 passes, each a 10 ms sleep and a 20 ms looper step, and stops as
        // soon as some view shows the text 15.42.
        for (int i = 0; i < 300 && texts.isEmpty(); i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
            activity.getWindow().getDecorView().findViewsWithText(texts, "15.42", View.FIND_VIEWS_WITH_TEXT);
        }
        assertTrue("the watch list shows 金穗农业's price", !texts.isEmpty());

        QuoteSnapshot snapshot = new QuoteSnapshot();
        snapshot.symbol = "SZ002888";
        // Only symbol and current are set; 15.45 differs from the 15.42 on screen, so the row
        // counts as changed.
        snapshot.current = 15.45;
        EventBus.getDefault().post(new QuoteUpdateEvent(snapshot));
        // Two seconds of looper time let the flash run to its end before the list is drawn.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);

        RecyclerView rows = activity.findViewById(R.id.table_recycler);
        View row = rows.getChildAt(0);
        Bitmap drawn = Bitmap.createBitmap(rows.getWidth(), rows.getHeight(), Bitmap.Config.ARGB_8888);
        rows.draw(new Canvas(drawn));
        // The buffer holds one row's band of the list, list width times row height, and is filled
        // from the row's top edge within the bitmap.
        int[] pixels = new int[rows.getWidth() * row.getHeight()];
        drawn.getPixels(pixels, 0, rows.getWidth(), 0, row.getTop(), rows.getWidth(), row.getHeight());
        boolean shown = false;
        for (int pixel : pixels) {
            // The top byte of an ARGB_8888 pixel is its alpha, so any non-zero value means
            // something was drawn in that band.
            shown |= pixel >>> 24 != 0;
        }
        assertTrue("the row of 金穗农业 draws after the update", shown);
    }
}
