/*
 * Builds a TradeListIndicatorView from two titles under the trade theme and checks two paths: a
 * click on a tab up to the tab-change listener, and updateTitle down to a tab's text. Each tab is
 * a child of the indicator, in title order. A tab's text is read from the indicatorTitle view
 * inside it.
 */
package com.sollenex.xueying.trade.bundle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.ContextThemeWrapper;
import android.widget.TextView;

import com.sollenex.xueying.trade.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * The trade list's tab row (holdings / orders): a tap selects the tab and tells the listener its
 * title, index and whether it was already selected; a section's count shows in its tab's title.
 */
@RunWith(RobolectricTestRunner.class)
public class TradeListIndicatorViewTest {

    private TradeListIndicatorView indicator(ArrayList<TradeListTitle> titles) {
        // The indicator is inflated under SNB_XYTrade_Theme rather than the application's own
        // theme.
        ContextThemeWrapper context = new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.SNB_XYTrade_Theme);
        return new TradeListIndicatorView(context, titles);
    }

    private String tabText(TradeListIndicatorView view, int index) {
        return ((TextView) view.getChildAt(index).findViewById(R.id.indicatorTitle)).getText().toString();
    }

    @Test
    public void tappingATabSelectsItAndReportsReselection() {
        ArrayList<TradeListTitle> titles = new ArrayList<>();
        titles.add(new TradeListTitle("持仓", -1, 0));
        titles.add(new TradeListTitle("委托", -1, 0));
        TradeListIndicatorView view = indicator(titles);
        List<String> events = new ArrayList<>();
        // The listener gets the tab's title as its id, its index and a flag for a tap on the tab
        // already selected; each call is recorded as title:index:flag.
        view.setOnTabChangeListener((v, tabId, position, last) -> events.add(tabId + ":" + position + ":" + last));

        // The first tap on tab 1 moves the selection there and reports false; the second lands on
        // the selected tab and reports true, and tab 0 ends unselected.
        view.getChildAt(1).performClick();
        view.getChildAt(1).performClick();

        assertEquals(2, view.getChildCount());
        assertEquals("委托:1:false", events.get(0));
        assertEquals("委托:1:true", events.get(1));
        assertTrue(view.getChildAt(1).isSelected());
        assertFalse(view.getChildAt(0).isSelected());
    }

    @Test
    public void sectionCountsShowInTheMatchingTab() {
        ArrayList<TradeListTitle> titles = new ArrayList<>();
        titles.add(new TradeListTitle("持仓", -1, 0));
        titles.add(new TradeListTitle("委托", -1, 0));
        TradeListIndicatorView view = indicator(titles);

        // An update goes to the tab with the same title. The last number is the total and the
        // middle one, unless -1, a part of it: -1 with 5 shows "(5)", 2 with 5 shows "(2/5)". A
        // null title changes neither tab.
        view.updateTitle(new TradeListTitle("持仓", -1, 5));
        view.updateTitle(new TradeListTitle("委托", 2, 5));
        view.updateTitle(null);

        assertEquals("持仓(5)", tabText(view, 0));
        assertEquals("委托(2/5)", tabText(view, 1));
    }
}
