/*
 * Tests the account plugin that the start chain loads, by feeding a ResultObserver the HTTP 400
 * errors the network layer would pass it. Before each test a session is saved. The error code in
 * the body picks the outcome: 400016 signs the user out, and 400012 fetches new tokens from the
 * rule's server, stores them and sends a refresh broadcast.
 */
package com.sollenex.android.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.rensara.framework.base.GsonHolder;
import com.sollenex.android.base.AppInitializer;
import com.sollenex.android.base.LoginHelper;
import com.sollenex.android.community.ApiServerRule;
import com.sollenex.gear.account.AccountPreferences;
import com.sollenex.gear.account.AccountSession;
import com.sollenex.gear.account.model.LoginResult2;
import com.sollenex.gear.common.network.ResultObserver;
import com.sollenex.gear.common.service.ServiceLocator;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import io.reactivex.disposables.Disposable;
import okhttp3.MediaType;
import okhttp3.ResponseBody;
import retrofit2.HttpException;
import retrofit2.Response;

/** The "Account" plugin the start chain loads: the network layer's session errors refresh the tokens or sign the user out. */
@RunWith(RobolectricTestRunner.class)
public class AccountModulePluginTest {

    @Rule
    public final ApiServerRule server = new ApiServerRule();

    @Before
    public void signIn() {
        // Runs the start chain here because only the first test's application runs it on its own;
        // this is what loads the plugin.
        AppInitializer.init(RuntimeEnvironment.getApplication());
        // The saved session gives user id 7 and refresh token r1, which the tests later check
        // against.
        AccountSession.getInstance().saveLogonResult(GsonHolder.getGson().fromJson(
                "{\"access_token\":\"old\",\"refresh_token\":\"r1\",\"expires_in\":30,\"user\":{\"id\":7,\"screen_name\":\"u\"}}",
                LoginResult2.class));
    }

    private static void failWith(String errorCode) {
        // Every callback is empty, so only the base class's handling of the error code in onError
        // decides what happens.
        ResultObserver<Object> observer = new ResultObserver<Object>() {
            @Override public void onSubscribe(Disposable d) { }
            @Override public void onSuccess(Object result) { }
            @Override public void onNetworkError(Throwable e) { }
            @Override public void onBusinessError(int code, String message) { }
        };
        // The error code sits in a JSON body of a 400 response, as the server sends it.
        observer.onError(new HttpException(Response.error(400, ResponseBody.create(MediaType.parse("application/json"),
                "{\"error_code\":\"" + errorCode + "\"}"))));
    }

    @Test
    public void aRevokedSessionSignsTheUserOut() {
        assertEquals(Long.valueOf(7), ServiceLocator.getAccountService().getUserId());

        failWith("400016");

        assertFalse(LoginHelper.getInstance().isLoggedIn());
        assertNull(ServiceLocator.getAccountService().getUserId());
    }

    @Test
    public void anExpiredTokenIsRefreshedAndTheChatServiceTold() throws Exception {
        server.answer("/provider/oauth/token", "{\"access_token\":\"new\",\"refresh_token\":\"r2\",\"expires_in\":30}");

        failWith("400012");
        // Polls up to 100 times at 20 ms each (about two seconds), idling the main looper so
        // posted work runs, until r2 is stored.
        for (int i = 0; i < 100 && !"r2".equals(AccountPreferences.getRefreshToken()); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }

        assertEquals("r2", AccountPreferences.getRefreshToken());
        // The rule records each request path, and a prefix match finds the token call.
        assertTrue(server.paths.stream().anyMatch(path -> path.startsWith("/provider/oauth/token")));
        boolean told = false;
        // The refresh broadcast is what tells the chat service that the token changed.
        for (Intent intent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            told |= "com.sollenex.android.intent.action.REFRESH_TOKEN_SUCCESS".equals(intent.getAction());
        }
        assertTrue(told);
    }
}
