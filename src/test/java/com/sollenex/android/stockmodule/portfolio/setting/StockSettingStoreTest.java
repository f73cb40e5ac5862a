package com.sollenex.android.stockmodule.portfolio.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.rensara.framework.AppContext;
import com.sollenex.android.client.ErrorInterceptor;
import com.sollenex.android.client.SNBFClientImpl;
import com.sollenex.android.config.AppConfig;
import com.sollenex.android.foundation.FoundationConfig;
import com.sollenex.android.foundation.error.SNBFApiError;

import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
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
 * The watch list's gesture setting is read from the server that AppConfig names and kept when it
 * is newer than the one held here.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class StockSettingStoreTest {

    private final MockWebServer server = new MockWebServer();

    @Before
    public void start() throws Exception {
        server.start();
        String url = server.url("/").toString();
        AppConfig.getInstance().setServerUrl(url.substring(0, url.length() - 1));
        AppContext.init(RuntimeEnvironment.getApplication());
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
        FoundationConfig.getInstance().init(RuntimeEnvironment.getApplication(), client);
    }

    @After
    public void stop() throws Exception {
        AppConfig.getInstance().setServerUrl(null);
        server.shutdown();
    }

    @Test
    public void aNewerGestureSettingFromTheServerReplacesTheDefault() throws Exception {
        server.enqueue(new MockResponse().setBody("{\"data\":{\"touch\":{\"value\":2,\"updateTime\":5}}}"));
        assertEquals(0L, StockSettingStore.getGestureSetting().getUpdateTime());

        StockSettingStore.fetchGestureSetting();

        RecordedRequest request = server.takeRequest(5, TimeUnit.SECONDS);
        assertEquals("GET", request.getMethod());
        assertTrue(request.getPath(), request.getPath().startsWith("/v5/stock/group/setting/list"));
        for (int i = 0; i < 500 && StockSettingStore.getGestureSetting().getUpdateTime() == 0L; i++) {
            Thread.sleep(10);
            ShadowLooper.shadowMainLooper().idle();
        }
        assertEquals(5L, StockSettingStore.getGestureSetting().getUpdateTime());
        assertEquals(2, StockSettingStore.getGestureSetting().getValue());
    }
}
