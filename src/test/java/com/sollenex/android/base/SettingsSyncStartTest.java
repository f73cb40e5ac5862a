/*
 * Signs a user in after AppInitializer.init, starts the sync through the "Fund" plugin cast to
 * AppService, and polls until both the simulated accounts and the fund tab flag are present. The
 * stubbed server answers the two paths the sync requests.
 */
package com.sollenex.android.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.rensara.framework.base.GsonHolder;
import com.rensara.framework.router.RouterFacade;
import com.sollenex.android.base.legacy.PreferenceHelper;
import com.sollenex.android.base.util.RemoteConfigSync;
import com.sollenex.android.community.ApiServerRule;
import com.sollenex.android.trade.TradeNavigator;
import com.sollenex.android.trade.TradeUtils;
import com.sollenex.gear.account.AccountSession;
import com.sollenex.gear.account.model.LoginResult2;
import com.sollenex.methodProvider.AppService;

import java.util.Collections;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/**
 * The account's settings sync, which the start chain starts through the "Fund" plugin's provider: for a signed-in
 * user it loads the simulated accounts and the fund tab's config.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsSyncStartTest {

    @Rule
    public final ApiServerRule server = new ApiServerRule();

    /**
     * Both values are shared state, so they are reset here; otherwise a later test in the same
     * process would see this test's accounts and its shown fund tab.
     */
    @After
    public void forget() {
        TradeNavigator.setSimulateAccounts(Collections.emptyList());
        PreferenceHelper.putString("fund_tab_config", "{}");
    }

    @Test
    public void theSyncLoadsTheUsersPaperAccountsAndTheFundTabConfig() throws Exception {
        // The content has show set to true, which is what isFundTabShown is expected to report
        // once the sync has stored the config.
        server.answer("/fetchSimulateAccounts", "[{\"aid\":\"s1\",\"name\":\"沪深模拟一号\"}]")
                .answer("/mpaas/config/content",
                        "{\"data\":{\"fund_tab_config\":{\"update_type\":1,\"timestamp\":1,\"content\":{\"show\":true}}}}");
        AppInitializer.init(RuntimeEnvironment.getApplication());
        // The sign-in is saved before startSync, because the sync is expected to load for a
        // signed-in user.
        AccountSession.getInstance().saveLogonResult(GsonHolder.getGson().fromJson(
                "{\"access_token\":\"t7\",\"refresh_token\":\"r7\",\"expires_in\":30,\"user\":{\"id\":7,\"screen_name\":\"u\"}}",
                LoginResult2.class));

        ((AppService) RouterFacade.INSTANCE.getPlugin("Fund")).startSync();

        // Both checks share one loop of up to 200 rounds of 50 ms, about ten seconds, so either
        // answer may arrive first. A timeout falls through to the asserts, which then fail.
        for (int i = 0; i < 200 && (TradeUtils.getSimulateAccounts().isEmpty()
                || !RemoteConfigSync.getInstance().isFundTabShown()); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        assertEquals("s1", TradeUtils.getSimulateAccounts().get(0).getAid());
        assertTrue(RemoteConfigSync.getInstance().isFundTabShown());
    }
}
