package com.sollenex.android.common.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.sollenex.android.R;
import com.sollenex.android.base.ApiManager;
import com.sollenex.android.community.ApiServerRule;
import com.sollenex.gear.account.AccountSession;

import okhttp3.mockwebserver.RecordedRequest;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * The login screen's account mode, as the "my" tab's password row opens it: a sign-in hands the user's token to
 * the requests that follow, 忘记密码 opens the password recovery, and an empty password sends nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityAccountTest {

    @Rule
    public final ApiServerRule server = new ApiServerRule().answer("/provider/oauth/token",
            "{\"access_token\":\"user-tok\",\"expires_in\":30,\"user\":{\"id\":7,\"screen_name\":\"Mao\"}}");

    private LoginActivity open(String account, String password) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class)
                .putExtra("extra_mode", LoginActivity.MODE_ACCOUNT).putExtra("extra_ignore_storage_mode", true);
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
        ((EditText) activity.findViewById(R.id.login_account)).setText(account);
        ((EditText) activity.findViewById(R.id.login_password)).setText(password);
        return activity;
    }

    @Test
    public void theRequestsAfterASignInCarryTheUsersToken() throws Exception {
        // the start chain sets the guest's Cookie once
        ApiManager.getInstance().updateCookie();
        LoginActivity activity = open("13800000000", "secret");

        activity.findViewById(R.id.button_next).performClick();
        ApiServerRule.await(activity::isFinishing);
        AccountSession.getInstance().refreshUserInfo();
        ApiServerRule.await(() -> server.paths.stream().anyMatch(p -> p.startsWith("/account/bind/show")));

        RecordedRequest next = server.requests.stream().filter(r -> r.getPath().startsWith("/account/bind/show")).findFirst().get();
        assertTrue(next.getHeader("Cookie"), next.getHeader("Cookie").startsWith("xq_a_token=user-tok;"));
    }

    @Test
    public void forgetPasswordOpensTheRecovery() {
        LoginActivity activity = open("", "");

        activity.findViewById(R.id.tv_forget_password).performClick();

        assertEquals(GetbackPasswordActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void anEmptyPasswordShowsItsMessageAndSendsNothing() {
        LoginActivity activity = open("13800000000", "");

        activity.findViewById(R.id.button_next).performClick();

        assertEquals(activity.getString(R.string.empty_password), ShadowToast.getTextOfLatestToast());
        assertTrue(server.paths.toString(), server.paths.stream().noneMatch(p -> p.startsWith("/provider/oauth/token")));
    }
}
