/*
 * Drives SNBPullToRefreshListView inside a Robolectric activity. A refresh starts with
 * setRefreshing and ends with completeRefresh, and the complete listener is told once. A refresh
 * finished before the header's slide has drawn leaves the scroll at the header-hidden offset. The
 * footer moves between its more, loading and error rows and passes clicks on only from more or
 * error. The empty view shows and hides with its text.
 */
package com.sollenex.android.common.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListAdapter;

import com.sollenex.android.common.widget.ptr.PullToRefreshBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class SNBPullToRefreshListViewTest {

    /**
     * JUnit makes a new test instance for each method, so each test gets its own activity.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    @Test
    public void aRefreshLastsUntilItIsCompletedAndTellsTheCompleteListenerOnce() {
        SNBPullToRefreshListView list = new SNBPullToRefreshListView(activity);
        List<String> events = new ArrayList<>();
        list.setOnRefreshCompleteListener(() -> events.add("complete"));

        list.setRefreshing(false);
        assertTrue(list.isRefreshing());
        // A refresh started this way leaves the list in pull-down mode.
        assertEquals(PullToRefreshBase.MODE_PULL_DOWN_TO_REFRESH, list.getMode());

        list.completeRefresh();
        assertFalse(list.isRefreshing());
        // completing again with no refresh running tells no one
        list.onRefreshComplete();
        // One event only: completeRefresh told the listener, and the second call with no refresh
        // running added nothing.
        assertEquals(1, events.size());
    }

    @Test
    public void aRefreshCompletedBeforeItsHeaderSlidInHidesTheHeader() {
        SNBPullToRefreshListView list = new SNBPullToRefreshListView(activity);
        // After measure and layout at 480x800 the header is hidden by a positive scroll offset,
        // which is kept as the baseline.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        int hidden = list.getScrollY();
        assertTrue(hidden > 0);

        // the answer comes before the header's slide into sight has drawn a frame
        list.setRefreshing();
        list.onRefreshComplete();
        // Running the main looper forward a second lets any pending scroll animation end; the
        // offset must be back at the hidden baseline, not at a half-shown header.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(hidden, list.getScrollY());
    }

    @Test
    public void theFooterLoadsTheNextPageOnlyFromTheMoreOrErrorRow() {
        SNBPullToRefreshListView list = new SNBPullToRefreshListView(activity);
        List<View> clicks = new ArrayList<>();
        list.setOnMoreClickListener(clicks::add);

        // The adapter is empty, but the inner list's adapter holds the footer as its last item, so
        // count - 1 reaches it even with no data rows.
        list.setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1));
        ListAdapter adapter = list.getRefreshableView().getAdapter();
        View footer = adapter.getView(adapter.getCount() - 1, null, list.getRefreshableView());

        list.showMoreButton();
        assertTrue(list.isMoreButtonShown());
        // A click from the more row reaches the listener once and switches the footer to loading.
        footer.performClick();
        assertEquals(1, clicks.size());
        // the click starts loading: a second click while it loads asks for nothing
        assertTrue(list.isLoadMoreShown());
        // While it loads, the click is ignored and the count stays at 1.
        footer.performClick();
        assertEquals(1, clicks.size());

        // The error row takes clicks again, so the count rises to 2.
        list.showLoadMoreError(new RuntimeException("timeout"));
        footer.performClick();
        assertEquals(2, clicks.size());

        // With load-more turned off, asking for the more button leaves it hidden.
        list.setLoadMoreEnabled(false);
        list.showMoreButton();
        assertFalse(list.isMoreButtonShown());
    }

    @Test
    public void theEmptyViewShowsAndHidesWithItsText() {
        SNBPullToRefreshListView list = new SNBPullToRefreshListView(activity);
        // The text is set before the view is shown; the test checks only its visibility.
        list.setEmptyViewDesc("暂无浏览记录");
        list.showEmptyView();
        assertTrue(list.isEmptyViewShown());
        list.hideEmptyView();
        assertFalse(list.isEmptyViewShown());
    }
}
