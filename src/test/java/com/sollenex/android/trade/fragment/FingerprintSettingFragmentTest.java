/*
 * Saves one broker account through TradeUtils, opens FingerprintSettingFragment in
 * SingleFragmentActivity, and checks the one row the list renders. The row must show the trader
 * name, the real account number and an unchecked switch. The saved account is deleted as the
 * case's last step.
 */
package com.sollenex.android.trade.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import com.rensara.framework.AppContext;
import com.sollenex.android.R;
import com.sollenex.android.base.AppEngine;
import com.sollenex.android.common.SingleFragmentActivity;
import com.sollenex.android.common.widget.SwitchButton;
import com.sollenex.android.commonui.util.ResourceUtil;
import com.sollenex.android.trade.TradeUtils;
import com.sollenex.android.trade.model.TradeAccount;
import com.sollenex.android.trade.model.TradeBroker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The fingerprint settings list each broker account with its broker and account number; the
 * switch is off while no fingerprint is stored for the account.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class FingerprintSettingFragmentTest {

    @Test
    public void eachAccountIsListedWithItsSwitchOffUntilAFingerprintIsStored() {
        // These are initialised with the Robolectric application before anything touches the
        // account store or builds the fragment's views.
        AppContext.init(RuntimeEnvironment.getApplication());
        AppEngine.init(RuntimeEnvironment.getApplication());
        ResourceUtil.init(RuntimeEnvironment.getApplication());
        TradeBroker broker = new TradeBroker();
        broker.setTraderName("Guojin");
        TradeAccount account = new TradeAccount();
        account.setAid("A-9");
        account.setTid("GJZQ");
        account.setRealAccountId("8800123");
        account.setTradeBroker(broker);
        // The account is saved before the activity is built, so it is already stored when the
        // fragment is set up and fills its list.
        TradeUtils.saveAccount(account);

        // createIntent names the fragment class the host activity shows. setup() then drives the
        // activity through create, start and resume.
        Intent intent = SingleFragmentActivity.createIntent(RuntimeEnvironment.getApplication(), FingerprintSettingFragment.class);
        SingleFragmentActivity activity = Robolectric.buildActivity(SingleFragmentActivity.class, intent).setup().get();

        ViewGroup list = activity.findViewById(R.id.logon_list);
        // One row is expected, for the one account saved above.
        assertEquals(1, list.getChildCount());
        // The name row shows the broker's trader name, not the tid "GJZQ". The account row shows
        // realAccountId "8800123", not the aid "A-9".
        assertEquals("Guojin", ((TextView) list.getChildAt(0).findViewById(R.id.broker_name)).getText().toString());
        assertEquals("8800123", ((TextView) list.getChildAt(0).findViewById(R.id.broker_account)).getText().toString());
        // No fingerprint was stored for this account, so the switch must be unchecked.
        assertFalse(((SwitchButton) list.getChildAt(0).findViewById(R.id.finger_switch_view)).isChecked());
        // Removes the saved account from the store.
        TradeUtils.deleteAccount(account);
    }
}
