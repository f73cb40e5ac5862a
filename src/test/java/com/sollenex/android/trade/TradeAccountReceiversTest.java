package com.sollenex.android.trade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.sollenex.android.trade.model.TradeAccount;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** The trade accounts' updates on the local broadcast bus reach their receivers, which the application registers. */
@RunWith(RobolectricTestRunner.class)
public class TradeAccountReceiversTest {

    @Test
    public void anAccountTheBrokersPageAddsIsKeptAndTheListIsTold() {
        Context app = RuntimeEnvironment.getApplication();
        LocalBroadcastManager bus = LocalBroadcastManager.getInstance(app);
        List<Intent> told = new ArrayList<>();
        bus.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                told.add(intent);
            }
        }, new IntentFilter(TradeActions.ACTION_ACCOUNT_SAVED));
        TradeAccount account = new TradeAccount();
        account.setAid("88");
        account.setTid("GLZQ");

        // as H5BrokerAccountView sends it once the broker's page signs the account in
        bus.sendBroadcast(new Intent("com.sollenex.android.action.addSDKTradeAccount").putExtra("extra_trade_account", account));
        ShadowLooper.idleMainLooper();
        assertNotNull(TradeUtils.getTradeAccount("88"));
        assertEquals(1, told.size());
        // the stored accounts outlive the test: the tests after find theirs alone
        TradeUtils.deleteAccount(account);
    }
}
