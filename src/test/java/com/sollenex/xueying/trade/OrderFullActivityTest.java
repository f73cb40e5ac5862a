/*
 * Opens the order page for an account and checks that it lands on the limit form: the type
 * button's label, a LimitOrderFragment2 in the form slot, and the chart fragment with an inflated
 * view. A second test builds the page, recreates it from saved state and checks the limit form
 * again. Both tests register the message service's binder with Robolectric before the activity is
 * built.
 */
package com.sollenex.xueying.trade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ComponentName;
import android.content.Intent;
import android.widget.TextView;

import com.sollenex.android.base.AppInitializer;
import com.sollenex.android.message.client.MessageService;
import com.sollenex.xueying.trade.account.model.TradeAccount;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.robolectric.Shadows.shadowOf;

/** The order page opened for an account shows the limit order form, with the chart fragment in its header. */
@RunWith(RobolectricTestRunner.class)
public class OrderFullActivityTest {

    @Test
    public void anAccountsOrderPageOpensOnTheLimitForm() {
        AppInitializer.init(RuntimeEnvironment.getApplication());
        // Robolectric binds no service by itself: hand the page the message service's own binder
        MessageService service = Robolectric.buildService(MessageService.class).create().get();
        // Any bindService call on the MessageService component now receives this binder.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(RuntimeEnvironment.getApplication(), MessageService.class), service.onBind(new Intent()));

        // newAccountIntent carries only the account, with no stock and no order.
        OrderFullActivity activity = Robolectric.buildActivity(OrderFullActivity.class, OrderFullActivity.newAccountIntent(
                RuntimeEnvironment.getApplication(), new TradeAccount("U100", "fd"))).setup().get();

        assertEquals(activity.getString(R.string.order_lmt), ((TextView) activity.findViewById(R.id.order_type_button)).getText().toString());
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.order_full_order_fragment) instanceof LimitOrderFragment2);
        // The chart fragment is found by tag; a non-null view means it was both added and
        // inflated.
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag("small_chart_fragment_tag").getView() != null);
    }

    @Test
    public void theOrderPageRebuiltAfterARotationShowsTheLimitFormAgain() {
        AppInitializer.init(RuntimeEnvironment.getApplication());
        // The service is built and bound again because this test needs its own binder.
        MessageService service = Robolectric.buildService(MessageService.class).create().get();
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(RuntimeEnvironment.getApplication(), MessageService.class), service.onBind(new Intent()));

        // Rebuilt from its saved state, as when back in landscape turns the page to portrait
        OrderFullActivity activity = Robolectric.buildActivity(OrderFullActivity.class, OrderFullActivity.newAccountIntent(
                RuntimeEnvironment.getApplication(), new TradeAccount("U100", "fd"))).setup().recreate().get();

        // After recreate the form is rebuilt, and both the label and the fragment class must match
        // those of the first build.
        assertEquals(activity.getString(R.string.order_lmt), ((TextView) activity.findViewById(R.id.order_type_button)).getText().toString());
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.order_full_order_fragment) instanceof LimitOrderFragment2);
    }
}
