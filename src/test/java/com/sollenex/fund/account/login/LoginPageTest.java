/*
 * Drives the fund login page through its password form against a MockWebServer. It checks what the
 * token request carried, what LoginManager keeps afterwards and, for a refused login, the toast
 * shown. The shared logIn helper sets the dispatcher, base URL and app services, logs out, opens
 * the page by its /login URL, fills the form and clicks login. It then waits on real time for the
 * request and on the main looper for the answer. The dispatcher records the token request's body
 * in logins and every later request in requests, which the token test reads for its cookie.
 */
package com.sollenex.fund.account.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.util.Base64;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.sollenex.android.ComponentLoader;
import com.sollenex.android.base.AppInitializer;
import com.sollenex.fund.account.R;
import com.sollenex.fund.commonlib.XQFundActivity;
import com.sollenex.fund.commonlib.http.HttpClient;
import com.sollenex.fund.commonlib.manager.LoginManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.net.InetSocketAddress;
import java.net.ProxySelector;
import java.net.URLEncoder;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/**
 * The fund login page opened the way the account service opens it: a password login sends the password in the
 * fund server's form and keeps the session it answers; a refused password shows the server's
 * answer and keeps the user logged out; the fund requests that follow a sign-in carry its token.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginPageTest {
    private final MockWebServer server = new MockWebServer();
    /**
     * Written from the server's dispatcher threads and read from the test thread, so both are
     * copy-on-write lists.
     */
    private final List<String> logins = new CopyOnWriteArrayList<>();
    private final List<RecordedRequest> requests = new CopyOnWriteArrayList<>();

    @After
    public void stop() throws Exception {
        server.shutdown();
    }

    @Test
    public void aPasswordLoginSendsTheEncodedPasswordAndKeepsTheSession() throws Exception {
        logIn("secret1", "{\"uid\":\"8001\",\"access_token\":\"token-8001\"}");

        // The expected password is Base64 without line breaks, then URL-encoded as a form field:
        // secret1 becomes c2VjcmV0MQ== and then c2VjcmV0MQ%3D%3D.
        String encoded = URLEncoder.encode(Base64.encodeToString("secret1".getBytes("UTF-8"), Base64.NO_WRAP), "UTF-8");
        assertTrue(logins.get(0), logins.get(0).contains("password=" + encoded));
        assertTrue(logins.get(0), logins.get(0).contains("telephone=13800000000"));
        assertEquals("8001", LoginManager.getInstance().getUid());
        assertEquals("token-8001", LoginManager.getInstance().getAccessToken());
        assertTrue(LoginManager.getInstance().isLoggedIn());
    }

    @Test
    public void theFundRequestsAfterTheSignInCarryItsToken() throws Exception {
        // the fund client asks its own host (the server answers in its place, as a proxy) with the cookies it keeps
        ProxySelector proxies = ProxySelector.getDefault();
        // Started before the proxy is set, because the proxy address needs the server's host and
        // port; the three-argument logIn doesn't start the server itself.
        server.start();
        // Every connection is routed through the server, so requests to the fund host arrive with
        // an absolute URL in their request line.
        ProxySelector.setDefault(ProxySelector.of(new InetSocketAddress(server.getHostName(), server.getPort())));
        try {
            logIn("secret1", "{\"uid\":\"8001\",\"access_token\":\"token-8001\"}", "http://fundapp.example");
            RecordedRequest userInfo = null;
            // Polls up to 100 times, 50 ms apart, for the user info request that follows the
            // sign-in.
            for (int i = 0; i < 100 && userInfo == null; i++) {
                for (RecordedRequest request : requests) {
                    if (path(request).equals("/account/user_info")) {
                        userInfo = request;
                    }
                }
                Thread.sleep(50);
            }
            assertTrue(String.valueOf(userInfo), userInfo.getHeader("Cookie").contains("Authorization=OAuth2 token-8001"));
        } finally {
            // Restores the default selector even when the test fails, since the selector is
            // process-wide.
            ProxySelector.setDefault(proxies);
        }
    }

    @Test
    public void aRefusedPasswordShowsTheServersAnswer() throws Exception {
        logIn("wrong", "{\"errorCode\":20016,\"msg\":\"密码错误\",\"detail\":\"还可以尝试4次\"}");

        TextView toast = ShadowDialog.getLatestDialog().findViewById(R.id.dj_widget_toast_text);
        // The toast joins the answer's msg and detail with a colon, and the user stays logged out.
        assertEquals("密码错误:还可以尝试4次", toast.getText().toString());
        assertFalse(LoginManager.getInstance().isLoggedIn());
    }

    /** The request's path, also where it came through the server as a proxy (its request line names the host). */
    private static String path(RecordedRequest request) {
        // Takes the request target from the request line and removes a leading scheme and host if
        // present. Through the proxy the target is absolute and is cut down to its path; a direct
        // request's target is already a path and is kept as is.
        return request.getRequestLine().split(" ")[1].replaceFirst("^https?://[^/]+", "");
    }

    private void logIn(String password, final String answer) throws Exception {
        server.start();
        // Points the fund client straight at the server. server.url("") ends in a slash, which is
        // removed so the base URL carries no trailing slash.
        logIn(password, answer, server.url("").toString().replaceAll("/$", ""));
    }

    private void logIn(String password, final String answer, String fundHost) throws Exception {
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                if (path(request).startsWith("/provider/oauth/token")) {
                    // Clearing here leaves in requests only those sent after the sign-in.
                    requests.clear(); // those after the sign-in are kept
                    logins.add(request.getBody().readUtf8());
                    return new MockResponse().setBody(answer);
                }
                requests.add(request);
                // Every non-token request gets a 404; only its recording matters.
                return new MockResponse().setResponseCode(404);
            }
        });
        // Set before the page opens, so all of the page's fund requests go to fundHost.
        HttpClient.setBaseUrl(fundHost);
        Application app = RuntimeEnvironment.getApplication();
        AppInitializer.init(app);
        com.facebook.imagepipeline.core.ImagePipelineFactory.initialize(app);
        // The image view class must be initialized before any layout that uses it inflates.
        com.facebook.drawee.view.SimpleDraweeView.initialize(
                new com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilderSupplier(app));
        ComponentLoader.getAppBridge().refreshSession(app);
        LoginManager.getInstance().logout(); // each test starts logged out

        // as the account service's startLogin opens it
        XQFundActivity activity = Robolectric.buildActivity(XQFundActivity.class,
                new Intent(app, XQFundActivity.class).putExtra("key_open_url", "/login")).setup().get();
        // Idles so the page is laid out before its views are looked up.
        shadowOf(Looper.getMainLooper()).idle();
        View root = activity.getWindow().getDecorView();
        root.findViewById(R.id.tv_login_type).performClick(); // from the SMS code form to the password form
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2)); // the form fades over
        ((EditText) root.findViewById(R.id.et_telephone)).setText("13800000000");
        ((EditText) root.findViewById(R.id.et_password)).setText(password);
        root.findViewById(R.id.vg_login_btn).performClick();
        // Waits up to 100 × 50 ms of real time until the token request has reached the dispatcher.
        for (int i = 0; i < 100 && (logins.isEmpty() || server.getRequestCount() == 0); i++) {
            Thread.sleep(50);
        }
        // Then 20 rounds of looper idling and sleeping give the answer time to come back and be
        // handled on the main thread, where the session is kept or the toast is shown.
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
    }
}
