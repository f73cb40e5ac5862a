/*
 * Opens the account setting page against a MockWebServer as a logged-in user and checks that the
 * page shows what the server's replies hold. The dispatcher answers four path prefixes with canned
 * JSON and every other path with 404. waitFor then runs the main looper in steps until an expected
 * text appears or about sixty steps pass. The statement row's visibility is polled the same way,
 * because it depends on the configuration reply.
 */
package com.sollenex.fund.account.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.sollenex.fund.account.R;
import com.sollenex.fund.commonlib.manager.LoginManager;
import com.sollenex.fund.commonlib.model.User;
import com.sollenex.fund.quoation.FundPages;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/**
 * The account setting page (page 3, "/setting/account"): for a user with a trade account it shows
 * the tax status, risk assessment and level the server holds, and the statement entry when the
 * app's configuration opens that module.
 */
@RunWith(RobolectricTestRunner.class)
public class UserAccountPageTest {
    /**
     * A fresh server for each test instance; FundPages.open is given it together with the
     * dispatcher, and stop shuts it down after each test.
     */
    private final MockWebServer server = new MockWebServer();

    @After
    public void stop() throws Exception {
        server.shutdown();
    }

    @Test
    public void showsTheTradeAccountsStatusFromTheServer() throws Exception {
        // Logs in a user with an id and a token before the page opens, so the page loads as that
        // user; has_login is expected to be GONE at the end.
        User user = new User();
        user.setUid("8001");
        user.setAccessToken("token-8001");
        LoginManager.getInstance().setUser(user, false);
        Dispatcher dispatcher = new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                String path = request.getPath();
                // Prefix matching lets a query string follow the path and still hit the stub.
                if (path.startsWith("/account/bankcards")) {
                    return new MockResponse().setBody("{\"user\":{\"openTrade\":true,\"if_tax\":true},\"bankcards\":[]}");
                } else if (path.startsWith("/app/conf")) {
                    return new MockResponse().setBody("{\"open_reconciliation_module\":true}");
                } else if (path.startsWith("/risk-appraisal/info")) {
                    return new MockResponse().setBody("{\"if_risk\":true,\"risk_msg\":\"稳健型\"}");
                } else if (path.startsWith("/viewapi/userlevel")) {
                    return new MockResponse().setBody("{\"levelTitle\":\"VIP\"}");
                }
                // Any request outside the four stubs gets 404, so the page must still fill in the
                // checked texts when other requests fail.
                return new MockResponse().setResponseCode(404);
            }
        };
        // Page id 3 selects the account setting page.
        View root = FundPages.open(server, dispatcher, new Intent().putExtra("key_page_id", 3))
                .getWindow().getDecorView();
        // The server sends the title VIP, and the test expects the page to show it with 客户
        // appended.
        waitFor(root, "VIP客户");
        waitFor(root, "稳健型");
        waitFor(root, "已确认");
        // Same polling as waitFor: each round advances main-looper time by 100 ms and sleeps 50 ms
        // of real time so the server thread can answer, for at most 60 rounds.
        for (int i = 0; i < 60 && root.findViewById(R.id.ll_statement_account).getVisibility() != View.VISIBLE; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
        }
        assertEquals(View.VISIBLE, root.findViewById(R.id.ll_statement_account).getVisibility());
        assertEquals(View.GONE, root.findViewById(R.id.has_login).getVisibility());
    }

    /**
     * Returns as soon as FundPages.findText finds the text under root; after 60 rounds (6 s of
     * looper time) it fails, with the text as the assertion message.
     */
    private static void waitFor(View root, String text) throws Exception {
        for (int i = 0; i < 60 && FundPages.findText(root, text) == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
        }
        assertNotNull(text, FundPages.findText(root, text));
    }
}
