/*
 * Feeds TradeConfigs.updateConfig a server payload with a token_expires list and an open-account
 * URL. It then checks that the list is served in its sent order and kept in SnowballPrefs as a
 * JSON array. A key absent from the payload is answered from the bundled defaults.
 * buildOpenAccountUrl adds extra parameters to a URL that already has a query.
 */
package com.sollenex.android.trade;

import static org.junit.Assert.assertEquals;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sollenex.android.base.legacy.SnowballPrefs;
import com.sollenex.android.trade.model.SnowxTraderConfigItem;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TradeConfigsTest {

    @Test
    public void serverListsAreStoredAndServedAndAListNeverSentFallsBackToTheBundledOne() {
        JsonObject data = new JsonParser().parse("{\"token_expires\":["
                + "{\"tid\":\"b1\",\"config_value\":\"30\",\"config_message\":\"30分钟\"},"
                + "{\"tid\":\"b1\",\"config_value\":\"60\",\"config_message\":\"1小时\"}],"
                + "\"trade_open_account_url\":\"https://broker.example/open?from=app\"}").getAsJsonObject();
        // Both expiry items carry tid b1 but stay two separate entries, as the size of 2 below
        // shows.
        TradeConfigs.updateConfig(data);

        List<SnowxTraderConfigItem> expires = TradeConfigs.getTokenExpiresItems();
        assertEquals(2, expires.size());
        assertEquals("60", expires.get(1).getConfigValue());
        // kept for the next start
        String stored = SnowballPrefs.getString(RuntimeEnvironment.getApplication(), "snowx_trader_config_token_expires", "");
        // The stored text is parsed back to confirm that both items were written to the
        // preferences and not only held in memory.
        assertEquals(2, new JsonParser().parse(stored).getAsJsonArray().size());

        // no stored list: the bundled trade_default_config.json's, whose value the 沪深 page reads as a number
        List<SnowxTraderConfigItem> tips = TradeConfigs.getConfigItems("entry_tips_type");
        assertEquals(1, tips.size());
        assertEquals("1", tips.get(0).getConfigValue());

        // The configured URL already carries a query, so utm=a is joined with & rather than a
        // second ?.
        assertEquals("https://broker.example/open?from=app&utm=a", TradeConfigs.buildOpenAccountUrl("utm=a"));
    }
}
