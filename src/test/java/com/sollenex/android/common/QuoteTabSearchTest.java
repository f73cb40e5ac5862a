package com.sollenex.android.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Rect;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.sollenex.android.R;
import com.sollenex.android.ShownViews;
import com.sollenex.android.common.search.USearchActivity;
import com.sollenex.android.message.client.MessageService;
import com.sollenex.android.stockmodule.portfolio.fragment.PortfolioCombinationFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

/**
 * The main screen's 行情 tab (its quote center, 股票 and 市场) shows its search in the title bar, at a finger's size,
 * and a tap on it opens the search, marked as coming from the market page's list ("mtl") or the portfolio's ("otl").
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class QuoteTabSearchTest {

    @Test
    public void theQuoteTabShowsItsSearchAndItsTapOpensTheSearch() {
        // Robolectric binds no service by itself: as a device does, hand the quotes tab the message service's binder
        MessageService service = Robolectric.buildService(MessageService.class).create().get();
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(RuntimeEnvironment.getApplication(), MessageService.class), service.onBind(new Intent()));
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.mainTabHost.getTabWidget().getChildTabViewAt(1).performClick();
        ShadowLooper.idleMainLooper();
        Fragment page = activity.getSupportFragmentManager().findFragmentByTag(activity.mainTabHost.getCurrentTabTag());
        assertTrue(String.valueOf(page), page instanceof PortfolioCombinationFragment && page.isVisible());

        View search = page.getView().findViewById(R.id.action_search);
        assertTrue("the search is on the screen", search.isShown() && search.getGlobalVisibleRect(new Rect()));
        float density = search.getResources().getDisplayMetrics().density;
        assertTrue("the search is " + search.getWidth() + "x" + search.getHeight() + " px",
                search.getWidth() >= 40 * density && search.getHeight() >= 40 * density);
        assertTrue("something is drawn in the search", ShownViews.drawsSomething(search));

        search.performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(USearchActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("otl", started.getStringExtra("extra_from_page"));
    }
}
