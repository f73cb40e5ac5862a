/*
 * Robolectric tests for which activity is started to place an order, and for routing a trade link.
 * The private settings field of the AccountManager singleton is set by reflection to steer
 * TradeNavigator.openOrderPage. clearSettings puts the field back to null after each test. Started
 * intents are read in order from the shadow of a host activity.
 */
package com.sollenex.xueying.trade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.rensara.framework.base.GsonHolder;
import com.sollenex.temp.stock.StockQuote;
import com.sollenex.xueying.trade.account.AccountManager;
import com.sollenex.xueying.trade.account.model.Settings;
import com.sollenex.xueying.trade.account.model.TradeAccount;
import com.sollenex.xueying.trade.common.UrlRouter;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The order page follows the order setting: with "order direction plus" the page of the side, else the side picker page. */
@RunWith(RobolectricTestRunner.class)
public class TradeNavigatorTest {

    /**
     * Writes directly into the singleton's private field, skipping any loading; null stands for no
     * settings at all.
     */
    private static void setSettings(Settings settings) throws Exception {
        java.lang.reflect.Field field = AccountManager.class.getDeclaredField("settings");
        field.setAccessible(true);
        field.set(AccountManager.getInstance(), settings);
    }

    @After
    public void clearSettings() throws Exception {
        setSettings(null);
    }

    @Test
    public void theOrderSettingChoosesTheOrderPage() throws Exception {
        // The activity is only built, not set up: a plain Activity is enough as a host that starts
        // other pages.
        Activity activity = Robolectric.buildActivity(Activity.class).get();
        TradeAccount account = new TradeAccount("U100", "fd");
        StockQuote quote = new StockQuote();
        quote.setSymbol("AAPL");

        // With no settings, the page is OrderFullActivity: both type extras are 1, and the amount
        // 300 is passed as the string "300".
        TradeNavigator.openOrderPage(activity, account, quote, null, false, 300);
        Intent intent = org.robolectric.Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals(OrderFullActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(1, intent.getIntExtra("extra_type", -1));
        assertEquals(1, intent.getIntExtra("extra_position_type", -1));
        assertEquals("300", intent.getStringExtra("extra_amount"));

        // With enable_order_direction_plus true under FD_TRADE, the same call with the same
        // arguments starts OrderFullActivityV2 instead.
        setSettings(GsonHolder.gson.fromJson("{\"FD_TRADE\":{\"enable_order_direction_plus\":true}}", Settings.class));
        TradeNavigator.openOrderPage(activity, account, quote, null, false, 300);
        intent = org.robolectric.Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals(OrderFullActivityV2.class.getName(), intent.getComponent().getClassName());
        // For these arguments the side is "SELL". In this page the amount travels as an int extra,
        // not as a string, and the quote is passed as a Parcelable.
        assertEquals("SELL", intent.getStringExtra("extra_order_side"));
        assertEquals(300, intent.getIntExtra("extra_amount", 0));
        assertEquals("AAPL", ((StockQuote) intent.getParcelableExtra("extra_stock")).getSymbol());
    }

    @Test
    public void aStockTradeLinkWithoutQueryOpensTheTradePage() {
        Activity activity = Robolectric.buildActivity(Activity.class).get();

        // routeNative returns true when it handled the link itself; a stockTrade path without a
        // query still opens OrderFullActivity.
        assertTrue(UrlRouter.routeNative("https://broker.example/broker/stockTrade", activity));
        Intent intent = org.robolectric.Shadows.shadowOf(activity).getNextStartedActivity();
        assertNotNull(intent);
        assertEquals(OrderFullActivity.class.getName(), intent.getComponent().getClassName());
    }
}
