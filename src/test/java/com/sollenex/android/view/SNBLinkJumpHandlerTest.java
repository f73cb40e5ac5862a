/*
 * Parses status HTML with two links through SNBHtmlUtil, clicks each resulting URLSpan and reads
 * the intent it started from the activity's shadow. The first link, on the app's host with a stock
 * path, must open the stock detail screen with its symbol; the other must open a plain view intent
 * for its URL.
 */
package com.sollenex.android.view;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.View;

import com.sollenex.android.R;
import com.sollenex.android.util.SNBHtmlUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

/** A link of a status's text opens the app's own links in their screens (UrlRouter), others outside. */
@RunWith(RobolectricTestRunner.class)
public class SNBLinkJumpHandlerTest {

    @Test
    public void theAppsOwnLinksOpenTheirScreensOthersGoOutside() {
        // A plain activity is enough to host the clicks and record the started intents.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // the older screens' theme, whose link colour the status text takes
        activity.setTheme(R.style.ActionBarWhiteTheme);
        // The first link points at the app's own stock path for SH600000; the second at another
        // host.
        Spanned text = SNBHtmlUtil.parseHtml("<a href=\"https://app.example/S/SH600000\">$茅台$</a>"
                + " <a href=\"https://other.example/news\">news</a>", activity);
        URLSpan[] links = text.getSpans(0, text.length(), URLSpan.class);

        // The view is only the click source required by onClick.
        links[0].onClick(new View(activity));
        Intent stock = Shadows.shadowOf(activity).getNextStartedActivity();
        // The stock screen's class is compared by name.
        assertEquals("com.sollenex.android.stockmodule.stockdetail.StockDetailActivity", stock.getComponent().getClassName());
        assertEquals("SH600000", stock.getStringExtra("extra_string_symbol"));

        links[1].onClick(new View(activity));
        Intent outside = Shadows.shadowOf(activity).getNextStartedActivity();
        // A link outside the app opens as a plain view of the same URL.
        assertEquals(Intent.ACTION_VIEW, outside.getAction());
        assertEquals("https://other.example/news", outside.getDataString());
    }
}
