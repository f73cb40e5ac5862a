package com.sollenex.android.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ArrayAdapter;

import com.sollenex.android.view.widget.PullToRefreshListViewWithMore;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The list of the older screens: the refresh row comes first, the get-more row is added once and
 * shows its loading state, and a refresh asks the listener.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class PullToRefreshListViewWithMoreTest {

    @Test
    public void refreshRowFirstMoreRowOnceAndRefreshAsksTheListener() {
        PullToRefreshListViewWithMore list = new PullToRefreshListViewWithMore(RuntimeEnvironment.getApplication());
        list.setAdapter(new ArrayAdapter<String>(RuntimeEnvironment.getApplication(),
                android.R.layout.simple_list_item_1, Arrays.asList("a", "b")));
        // the refresh row: list positions run one ahead of the adapter's
        assertEquals(1, list.getRefreshableView().getHeaderViewsCount());

        final int[] refreshed = {0};
        list.setOnRefreshListener(() -> refreshed[0]++);
        final int[] more = {0};
        list.setOnMoreClickListener(v -> more[0]++);

        list.addGetMoreView();
        list.addGetMoreView();
        assertTrue(list.isShowingGetMoreView());
        assertEquals(1, list.getRefreshableView().getFooterViewsCount());

        // while more is loading, the row does not ask again
        View moreRow = list.getRefreshableView().getAdapter().getView(3, null, list.getRefreshableView());
        list.showLoadingMoreProgress(true);
        moreRow.performClick();
        assertEquals(0, more[0]);
        list.showLoadingMoreProgress(false);
        moreRow.performClick();
        assertEquals(1, more[0]);

        list.removeGetMoreView();
        assertFalse(list.isShowingGetMoreView());
        list.showEmptyDataDesc("空");
        assertEquals(1, list.getRefreshableView().getFooterViewsCount());
        list.removeEmptyDescView();
        assertEquals(0, list.getRefreshableView().getFooterViewsCount());

        list.setRefreshing();
        assertEquals(1, refreshed[0]);
    }
}
