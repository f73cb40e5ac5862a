/*
 * Opens the older order edit page on a buy limit order and checks its title and whether the form
 * can be edited. The app is initialised, and the message service's binder is registered with
 * Robolectric before the activity is built, so the page's bindService call can connect. The order
 * itself is parsed from JSON by Gson.
 */
package com.sollenex.xueying.trade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ComponentName;
import android.content.Intent;
import android.widget.TextView;

import com.google.gson.Gson;
import com.sollenex.android.base.AppInitializer;
import com.sollenex.android.message.client.MessageService;
import com.sollenex.xueying.trade.account.model.TradeAccount;
import com.sollenex.xueying.trade.model.TrustDeed;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.robolectric.Shadows.shadowOf;

/** Editing a limit order opens the edit page on the order, with the fields the order_place_config asset allows. */
@RunWith(RobolectricTestRunner.class)
public class ModifyOrderActivityTest {

    @Test
    public void aLimitOrderOpensForEditingWithItsValues() {
        AppInitializer.init(RuntimeEnvironment.getApplication());
        // Builds and creates the service, then maps its component to the binder returned by
        // onBind; the shadow application hands that binder to any bindService call on this
        // component.
        MessageService service = Robolectric.buildService(MessageService.class).create().get();
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(RuntimeEnvironment.getApplication(), MessageService.class), service.onBind(new Intent()));
        // A BUY LIMIT order for 10 at 180.5, valid for the day.
        TrustDeed deed = new Gson().fromJson("{\"symbol\":\"AAPL\",\"securityName\":\"Apple\",\"type\":0,\"orderId\":\"O77\","
                + "\"orderSide\":\"BUY\",\"orderType\":\"LIMIT\",\"priceStr\":\"180.5\",\"quantity\":\"10\",\"timeInForce\":\"DAY\"}", TrustDeed.class);

        // The account travels as an extra added on top of what newIntent puts in.
        ModifyOrderActivity activity = Robolectric.buildActivity(ModifyOrderActivity.class,
                ModifyOrderActivity.newIntent(RuntimeEnvironment.getApplication(), deed)
                        .putExtra("extra_account_value", new TradeAccount("U100", "fd"))).setup().get();

        // The page did not finish itself on these extras.
        assertFalse(activity.isFinishing());
        assertEquals(activity.getString(R.string.order_edit), ((TextView) activity.findViewById(R.id.action_bar_title_text)).getText().toString());
        // The cast throws a ClassCastException if the page put a different form in the fragment
        // slot.
        LimitOrderFragment form = (LimitOrderFragment) activity.getSupportFragmentManager().findFragmentById(R.id.order_full_order_fragment);
        // the asset lets a limit order's amount and price change
        assertTrue(form.amountInput.isEnabled() && form.priceInput.isEnabled());
    }
}
