/*
 * Checks the helpers that build stock and user page intents, pick price-change colours, build and
 * recognise site links, and convert date texts. The colour test sets its source on a shared
 * PrivilegeConfig instance and does not reset it afterwards.
 */
package com.sollenex.android.base.util;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.graphics.Color;

import com.sollenex.util.PrivilegeConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.TimeZone;

/**
 * Stock and user pages opened by symbol or id, the colours of price changes, and date texts.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class PageIntentsAndColoursTest {

    @Test
    public void stockAndUserPages() {
        // The lower-case symbol is upper-cased into the intent extra, so "sh600000" becomes
        // "SH600000".
        Intent stock = IntentFactory.createStockIntent(RuntimeEnvironment.getApplication(), "sh600000");
        assertEquals("com.sollenex.android.stockmodule.stockdetail.StockDetailActivity", stock.getComponent().getClassName());
        assertEquals("SH600000", stock.getStringExtra("extra_string_symbol"));

        // A numeric user id opens the profile screen, while a name that is not a number opens the
        // web view.
        Intent byText = IntentFactory.createUserIntent(RuntimeEnvironment.getApplication(), "42");
        assertEquals("com.sollenex.android.community.UserProfileActivity", byText.getComponent().getClassName());
        Intent byName = IntentFactory.createUserIntent(RuntimeEnvironment.getApplication(), "someone");
        assertEquals("com.sollenex.android.common.WebViewActivity", byName.getComponent().getClassName());
    }

    @Test
    public void changeColourFollowsItsSign() {
        // Rise, fall and flat colours are set on the shared config that ChartScaler reads.
        PrivilegeConfig.Config config = new PrivilegeConfig.Config();
        config.greaterCode = Color.RED;
        config.lessCode = Color.GREEN;
        config.equalCode = Color.GRAY;
        PrivilegeConfig.getInstance().setSource(config);

        ChartScaler scaler = ChartScaler.getInstance();
        // A positive change gives the greater colour, a negative change the less colour, and zero
        // the equal colour; each is read through a different method name.
        assertEquals(Color.RED, scaler.getChangeColor(0.5));
        assertEquals(Color.GREEN, scaler.colorFor(-0.5));
        assertEquals(Color.GRAY, scaler.colorOf(0));
        assertEquals(Color.RED, scaler.getRiseColor());
        assertEquals(Color.GRAY, scaler.neutralColor());
    }

    @Test
    public void siteLinks() {
        // A relative path is prefixed with the site address. An absolute URL to another host is
        // returned unchanged.
        assertEquals(com.sollenex.android.common.UrlRouter.SITE + "/u/42", com.sollenex.android.base.SnowBall.buildUrl("/u/42"));
        assertEquals("https://other.example/x", com.sollenex.android.base.UrlBuilder.build("https://other.example/x"));
        // A site path counts as internal, and a URL on another host does not.
        org.junit.Assert.assertTrue(com.sollenex.android.base.SnowBall.isInternalUrl("/S/SH600000"));
        org.junit.Assert.assertFalse(com.sollenex.android.base.SnowBall.isInternalUrl("https://evilapp.example/"));
    }

    @Test
    public void dateTexts() {
        TimeZone utc = TimeZone.getTimeZone("UTC");
        // Parsed and printed in UTC, so "2020-06-15 08:30" gives "08:30" with no zone shift.
        assertEquals("08:30", DateFormatUtil.convertDateFormat("2020-06-15 08:30", utc, "yyyy-MM-dd HH:mm", "HH:mm"));
        // Text that cannot be parsed is returned unchanged.
        assertEquals("oops", DateFormatUtil.convertDateFormat("oops", utc, "yyyy-MM-dd HH:mm", "HH:mm"));
        // A timestamp of 0 gives an empty string.
        assertEquals("", DateFormatUtil.formatDate(0));
    }
}
