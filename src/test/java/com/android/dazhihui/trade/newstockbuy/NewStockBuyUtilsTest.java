/*
 * Checks that openBuyPage writes NewStockBuyUtils.currentCode and a type into
 * GlobalConfig.sharedArgs for the buy page. typeNone is replaced by defaultType there. The window
 * is a real WindowsManager activity created through Robolectric.
 */
package com.android.dazhihui.trade.newstockbuy;

import static org.junit.Assert.assertEquals;

import com.android.dazhihui.GlobalConfig;
import com.android.dazhihui.WindowsManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class NewStockBuyUtilsTest {

    @Test
    public void theBuyPageGetsTheCodeAndItsTypeTheDefaultOneForNone() {
        WindowsManager window = Robolectric.buildActivity(WindowsManager.class).create().get();
        // currentCode is static, so it must be set before the page is opened.
        NewStockBuyUtils.currentCode = "732001";

        NewStockBuyUtils.openBuyPage(window, NewStockBuyUtils.typeOne);
        assertEquals("732001", GlobalConfig.sharedArgs.getString("code"));
        // typeOne arrives in the args as the int 1.
        assertEquals(1, GlobalConfig.sharedArgs.getInt("type"));

        NewStockBuyUtils.openBuyPage(window, NewStockBuyUtils.typeNone);
        assertEquals(NewStockBuyUtils.defaultType, GlobalConfig.sharedArgs.getInt("type"));
    }
}
