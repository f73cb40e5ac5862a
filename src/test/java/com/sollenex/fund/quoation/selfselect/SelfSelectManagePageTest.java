package com.sollenex.fund.quoation.selfselect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.reflect.TypeToken;
import com.sollenex.android.ComponentLoader;
import com.sollenex.android.base.AppInitializer;
import com.sollenex.fund.commonlib.XQFundActivity;
import com.sollenex.fund.commonlib.http.HttpClient;
import com.sollenex.fund.commonlib.model.SelfSelectFundItem;
import com.sollenex.fund.djbasiclib.json.GsonHolder;
import com.sollenex.fund.djbasiclib.model.PagedGroup;
import com.sollenex.fund.quoation.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/**
 * The self-select manage page, opened as the self-select tab opens it with its funds: a fund moved
 * to the top goes first in the order the finish button sends.
 */
@RunWith(RobolectricTestRunner.class)
public class SelfSelectManagePageTest {
    private final MockWebServer server = new MockWebServer();
    private final List<String> orders = new CopyOnWriteArrayList<>();

    @After
    public void stop() throws Exception {
        server.shutdown();
    }

    @Test
    public void aFundMovedToTheTopIsSentFirst() throws Exception {
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                if (request.getPath().startsWith("/store/order_modify")) {
                    orders.add(request.getBody().readUtf8());
                    return new MockResponse().setBody("{\"success\":true}");
                }
                return new MockResponse().setResponseCode(404);
            }
        });
        server.start();
        HttpClient.setBaseUrl(server.url("").toString().replaceAll("/$", ""));
        Application app = RuntimeEnvironment.getApplication();
        AppInitializer.init(app);
        ComponentLoader.getAppBridge().refreshSession(app);

        List<SelfSelectFundItem> items = GsonHolder.getGson().fromJson(
                "[{\"code\":\"000216\",\"name\":\"Harbor Gold ETF\"},{\"code\":\"110022\",\"name\":\"Consumer Select\"}]",
                new TypeToken<List<SelfSelectFundItem>>() {
                }.getType());
        PagedGroup<SelfSelectFundItem> funds = new PagedGroup<>();
        funds.addAll(items);
        Bundle data = new Bundle();
        data.putParcelableArrayList("key_data", funds);
        XQFundActivity activity = Robolectric.buildActivity(XQFundActivity.class, new Intent(app, XQFundActivity.class)
                .putExtra("key_page_id", 144).putExtra("key_data", data)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        View root = activity.getWindow().getDecorView();
        RecyclerView list = root.findViewById(R.id.rv_self_select);
        assertEquals(2, list.getAdapter().getItemCount());
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.iv_top).performClick();
        root.findViewById(R.id.tv_finish).performClick();
        for (int i = 0; i < 40 && orders.isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertEquals(1, orders.size());
        assertTrue(orders.get(0), orders.get(0).contains("codes=110022%2C000216"));
    }
}
