/*
 * Points AppConfig at a MockWebServer and registers the shared HTTP client, with an error
 * interceptor that diverts no error code. Then it calls the basic API's gesture and switch-list
 * reads. Each test registers a canned answer through PathDispatcher, checks the recorded request,
 * waits for the listener to record a result and checks the parsed fields. Successes and errors
 * land in one list, so if a call fails, the test's cast of the first answer fails.
 */
package com.sollenex.android.stockmodule.portfolio.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.rensara.framework.AppContext;
import com.sollenex.android.client.ErrorInterceptor;
import com.sollenex.android.client.SNBFClientImpl;
import com.sollenex.android.config.AppConfig;
import com.sollenex.android.foundation.FoundationConfig;
import com.sollenex.android.foundation.error.SNBFApiError;

import com.sollenex.android.foundation.http.ResponseListener;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.android.stockmodule.StockModuleManager;
import com.sollenex.android.stockmodule.model.GestureSetting;
import com.sollenex.android.stockmodule.model.ItemSwitchBean;
import com.sollenex.android.PathDispatcher;

import java.util.ArrayList;
import java.util.List;

import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

/**
 * The watch list settings (gesture, notice switches) are read from the server that AppConfig names.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class WatchListSettingsTest {

    private final MockWebServer server = new MockWebServer();
    /**
     * As used here, paths registers canned answers by path and hands back the requests recorded
     * for a path.
     */
    private final PathDispatcher paths = PathDispatcher.on(server);

    @Before
    public void start() throws Exception {
        // The server must be started before its URL is read.
        server.start();
        String url = server.url("/").toString();
        // Drops the trailing slash of the root URL, since the API paths begin with "/".
        AppConfig.getInstance().setServerUrl(url.substring(0, url.length() - 1));
        AppContext.init(RuntimeEnvironment.getApplication());
        // shouldIntercept returns false for every error code, and the other callbacks do nothing.
        SNBFClientImpl client = new SNBFClientImpl.Builder(RuntimeEnvironment.getApplication())
                .setConfig(new ErrorInterceptor() {
                    @Override
                    public boolean shouldIntercept(String errorCode) {
                        return false;
                    }

                    @Override
                    public void onErrorIntercept(SNBFApiError apiError) {
                    }

                    @Override
                    public void onError(Throwable e) {
                    }

                    @Override
                    public void onGc() {
                    }
                }).build();
        // The client is registered before any API call in the tests.
        FoundationConfig.getInstance().init(RuntimeEnvironment.getApplication(), client);
    }

    @After
    public void stop() throws Exception {
        // AppConfig is a process-wide singleton, so its URL is cleared for the tests that follow.
        AppConfig.getInstance().setServerUrl(null);
        server.shutdown();
    }

    /**
     * Results in arrival order. JUnit's new instance per test gives each test an empty list.
     */
    private final List<Object> answers = new ArrayList<>();

    /**
     * Records either the parsed value or the error, so a test sees whichever came first at index
     * 0.
     */
    private <T> ResponseListener<T> listener() {
        return new ResponseListener<T>() {
            @Override
            public void onResponse(T value) {
                answers.add(value);
            }

            @Override
            public void onErrorResponse(SNBFClientException error) {
                answers.add(error);
            }
        };
    }

    /**
     * Polls up to 500 times with a 10 ms sleep, about 5 seconds, idling the main looper each round
     * so posted callbacks run. It returns quietly on timeout, and answers.get(0) then throws.
     */
    private void awaitAnswer() throws InterruptedException {
        for (int i = 0; i < 500 && answers.isEmpty(); i++) {
            Thread.sleep(10);
            ShadowLooper.shadowMainLooper().idle();
        }
    }

    @Test
    public void theGestureSettingIsReadFromTheTouchEntry() throws Exception {
        // The touch entry carries value 2 and update_time 5, which the asserts read back.
        paths.answer("/v5/stock/group/setting/list", "{\"data\":{\"touch\":{\"value\":2,\"update_time\":5}}}");

        // The first argument is an empty string.
        StockModuleManager.getInstance().getBasicApi().getGestureSetting("", this.<GestureSetting>listener());

        RecordedRequest request = paths.take("/v5/stock/group/setting/list");
        assertEquals("GET", request.getMethod());
        assertTrue(request.getPath(), request.getPath().startsWith("/v5/stock/group/setting/list"));
        // Only the presence of the action parameter is checked, not its value.
        assertTrue(request.getPath(), request.getPath().contains("action="));
        awaitAnswer();
        GestureSetting setting = (GestureSetting) answers.get(0);
        assertEquals(2, setting.getValue());
        assertEquals(5L, setting.getUpdateTime());
    }

    @Test
    public void eachSwitchListIsReadFromTheEntryOfItsCategory() throws Exception {
        // An event category with one switch: type "notice", on_off 1, update_time 9.
        paths.answer("/v5/stock/group/setting/list.json?category=event",
                "{\"data\":{\"event\":[{\"type\":\"notice\",\"name\":\"n\",\"on_off\":1,\"update_time\":9}]}}");

        StockModuleManager.getInstance().getBasicApi().getItemSwitchList("", "event", this.<ArrayList<ItemSwitchBean>>listener());

        RecordedRequest request = paths.take("/v5/stock/group/setting/list.json?category=event");
        assertTrue(request.getPath(), request.getPath().contains("category=event"));
        awaitAnswer();
        // The answer is the list read from the event entry, and its first item is checked.
        List<?> items = (List<?>) answers.get(0);
        ItemSwitchBean item = (ItemSwitchBean) items.get(0);
        assertEquals("notice", item.getType());
        assertEquals(1, item.getOnOff());
        assertEquals(9L, item.getUpdateTime());
    }
}
