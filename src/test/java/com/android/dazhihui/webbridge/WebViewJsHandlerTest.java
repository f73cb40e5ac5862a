/*
 * Calls WebViewJsHandler.dispatchJsCall with a WindowsManager activity, a WebView and a map-backed
 * JsCallback. Its return value says whether the call name was handled. "getToken" stores
 * TradeSessionState.lastToken under the key "getToken", "close" finishes the activity, and an
 * unknown name returns false and leaves the activity open.
 */
package com.android.dazhihui.webbridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.webkit.WebView;

import com.android.dazhihui.WindowsManager;
import com.android.dazhihui.trade.TradeSessionState;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class WebViewJsHandlerTest {

    @Test
    public void thePageGetsTheTokenCanCloseItsScreenAndAnUnknownCallIsNotHandled() {
        WindowsManager screen = Robolectric.buildActivity(WindowsManager.class).create().get();
        WebView webView = new WebView(screen);
        Map<String, Object> page = new HashMap<>();
        // Values written through setValue land in the page map, so the test can read what the
        // handler set.
        JsCallback callback = new JsCallback() {
            @Override
            public void setValue(String key, Object value) {
                page.put(key, value);
            }

            @Override
            public Object getValue(String key) {
                return page.get(key);
            }
        };
        // lastToken is static and shared, so it is cleared again at the end of the test.
        TradeSessionState.lastToken = "T-42";

        assertTrue(WebViewJsHandler.dispatchJsCall(screen, webView, "getToken", callback));
        assertEquals("T-42", page.get("getToken"));
        assertFalse(WebViewJsHandler.dispatchJsCall(screen, webView, "pay", callback));
        // The activity is still open before "close", so finishing afterwards comes from that call
        // and not from "pay".
        assertFalse(screen.isFinishing());
        assertTrue(WebViewJsHandler.dispatchJsCall(screen, webView, "close", callback));
        assertTrue(screen.isFinishing());
        TradeSessionState.clearSession();
    }
}
