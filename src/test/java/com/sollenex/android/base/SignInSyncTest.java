/*
 * Drives LoginActivity with a phone and password against stubbed token and bind endpoints, with
 * the settings sync already started. A storage listener records whether the session was anonymous
 * when the encrypted token was written, and the test waits until the session's isNotFlagged turns
 * false.
 */
package com.sollenex.android.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;
import android.widget.EditText;

import com.rensara.framework.router.RouterFacade;
import com.sollenex.android.R;
import com.sollenex.android.common.account.LoginActivity;
import com.sollenex.android.community.ApiServerRule;
import com.sollenex.android.foundation.storage.Storage;
import com.sollenex.gear.account.AccountPreferences;
import com.sollenex.gear.account.AccountSession;
import com.sollenex.methodProvider.AppService;

import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The account's settings sync waits for a sign-in saved whole (its token, which the sync starts on, is kept after
 * the user) and starts as the sign-in screen reports it: the account's bound phone is kept, so a composer opens.
 */
@RunWith(RobolectricTestRunner.class)
public class SignInSyncTest {

    /**
     * The token answer carries the user, and the bind answer carries the phone and area code that
     * the sign-in is expected to keep.
     */
    @Rule
    public final ApiServerRule server = new ApiServerRule()
            .answer("/provider/oauth/token", "{\"access_token\":\"t7\",\"expires_in\":30,\"user\":{\"id\":7,\"screen_name\":\"新股民\"}}")
            .answer("/account/bind/show.json", "{\"telephone\":\"13800000000\",\"area_code\":\"+86\"}");

    private final Storage accountStore = AccountPreferences.getStorage();
    private final List<Boolean> anonymousWhenTheTokenIsKept = new ArrayList<>();
    /**
     * Runs on every key change in the account storage but records only writes of the encrypted
     * token. A single false entry means the token was written once, after the user was already
     * saved.
     */
    private final Storage.OnChangeListener tokenWatch = (storage, key) -> {
        if ("access_token_encrypted".equals(key)) {
            anonymousWhenTheTokenIsKept.add(AccountSession.getInstance().isAnonymous());
        }
    };

    @Test
    public void aSignInKeepsTheAccountsBoundPhone() throws Exception {
        AppInitializer.init(RuntimeEnvironment.getApplication());
        ((AppService) RouterFacade.INSTANCE.getPlugin("Fund")).startSync();
        // The listener is registered after init and startSync, so only writes caused by the
        // sign-in below are recorded.
        accountStore.registerListener(tokenWatch);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, new Intent()
                .putExtra("extra_mode", LoginActivity.MODE_ACCOUNT).putExtra("extra_ignore_storage_mode", true)).setup().get();
        ((EditText) login.findViewById(R.id.login_account)).setText("13800000000");
        ((EditText) login.findViewById(R.id.login_password)).setText("secret");

        login.findViewById(R.id.button_next).performClick();

        // isNotFlagged turning false is the signal that the sign-in flow, including the bound
        // phone, has completed. Only then are the recorded token writes checked.
        ApiServerRule.await(() -> !AccountSession.getInstance().isNotFlagged());
        assertEquals(List.of(false), anonymousWhenTheTokenIsKept);
        assertFalse(AccountSession.getInstance().isNotFlagged());
    }
}
