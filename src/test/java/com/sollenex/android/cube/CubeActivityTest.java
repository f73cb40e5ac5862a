/*
 * Drives the cube entry points of a timeline: a StatusCardRebalance bound to a rebalancing card,
 * and a StatusCardRebalanceItem row. The first test clicks the card and takes the intent recorded
 * by the shadow activity. It starts CubeActivity with that intent and checks that its web view
 * loads the cube's page, built from cube_id. The other two tests check that a card rebound without
 * data and a row without weight fields start nothing. webView searches the started activity's view
 * tree for the page.
 */
package com.sollenex.android.cube;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.google.gson.JsonObject;
import com.sollenex.android.base.SnowBall;
import com.sollenex.android.community.timeline.view.status.StatusCardRebalance;
import com.sollenex.android.community.timeline.view.status.StatusCardRebalanceItem;
import com.sollenex.business.community.model.Card;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** A timeline's rebalance card, which names its cube by id only, opens the cube's page. */
@RunWith(RobolectricTestRunner.class)
public class CubeActivityTest {

    @Test
    public void aRebalanceCardOpensItsCube() {
        Activity timeline = Robolectric.buildActivity(Activity.class).setup().get();
        timeline.setTheme(com.sollenex.android.R.style.SNB_Theme); // the community screens' theme
        StatusCardRebalance card = new StatusCardRebalance(timeline);
        Card rebalancing = new Card();
        rebalancing.type = "rebalancing";
        // Of these fields, the asserted page path uses only cube_id 8123.
        rebalancing.data = "{\"cube_id\":8123,\"name\":\"稳健组合\",\"total_gain\":12.5}";
        card.bindCard(rebalancing, "htl");
        // The click goes to the card's first child.
        card.getChildAt(0).performClick();

        // The intent recorded from the click is used to build CubeActivity, so the card's extras
        // must be the ones the activity reads.
        Intent intent = shadowOf(timeline).getNextStartedActivity();
        CubeActivity cube = Robolectric.buildActivity(CubeActivity.class, intent).setup().get();
        // CubeActivity must not finish itself on this intent.
        assertFalse(cube.isFinishing());
        // cube_id 8123 becomes the path /P/8123 under the full site address.
        assertEquals(SnowBall.snowballFullPath("/P/8123"), shadowOf(webView(cube.getWindow().getDecorView())).getLastLoadedUrl());
    }

    @Test
    public void aRebalanceCardReboundWithoutDataOpensNothing() {
        Activity timeline = Robolectric.buildActivity(Activity.class).setup().get();
        timeline.setTheme(com.sollenex.android.R.style.SNB_Theme);
        StatusCardRebalance card = new StatusCardRebalance(timeline);
        Card rebalancing = new Card();
        rebalancing.type = "rebalancing";
        rebalancing.data = "{\"cube_id\":8123,\"name\":\"稳健组合\",\"total_gain\":12.5}";
        card.bindCard(rebalancing, "htl");
        Card empty = new Card();
        empty.type = "rebalancing";
        card.bindCard(empty, "htl"); // the recycled card now shows a status whose card has no data
        card.getChildAt(0).performClick();

        // null means the click started no activity.
        assertNull(shadowOf(timeline).getNextStartedActivity());
    }

    @Test
    public void aRebalanceRowWithoutWeightsIgnoresTheTradeTap() {
        Activity timeline = Robolectric.buildActivity(Activity.class).setup().get();
        timeline.setTheme(com.sollenex.android.R.style.SNB_Theme);
        StatusCardRebalanceItem row = new StatusCardRebalanceItem(timeline);
        JsonObject stock = new JsonObject();
        stock.addProperty("stock_symbol", "SH600000");
        stock.addProperty("stock_name", "浦发银行");
        stock.addProperty("price", 10.5);
        // The stock has a symbol, name and price but no weight fields.
        row.bindItem(stock, true, false);
        row.findViewById(com.sollenex.android.R.id.cube_stock_buy).performClick();

        // Tapping buy on this row must start no activity.
        assertNull(shadowOf(timeline).getNextStartedActivity());
    }

    /**
     * A depth-first search that returns the first WebView in child order, or null when the tree
     * has none.
     */
    private static WebView webView(View view) {
        if (view instanceof WebView) {
            return (WebView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                WebView found = webView(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
