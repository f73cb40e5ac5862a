/*
 * Builds a "mine" list inside the sticky header container: one asset row, a "基金" header with ten
 * rows, then a "组合" header with ten rows, each plain row 50 pixels tall in a 480 by 300 layout.
 * The container's second child is the pinned header supplied by the header delegate. It stays gone
 * while the list is at the top, turns visible with the first header's title once the list scrolls
 * past that header, and shows the second title after a jump to item 16 and a refresh.
 */
package com.sollenex.fund.commonlib.ui.widget;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.sollenex.fund.commonlib.R;
import com.sollenex.fund.commonlib.adapter.ItemDelegate;
import com.sollenex.fund.commonlib.adapter.MultiTypeAdapter;
import com.sollenex.fund.commonlib.mainpages.mine.MineHeaderAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/** The "mine" list pins the section header that was scrolled past. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class StickyHeaderRecyclerViewContainerTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Plain rows for String items, with a fixed 50-pixel height so scroll distances map to known
     * rows.
     */
    static class RowDelegate extends ItemDelegate<RecyclerView.ViewHolder, String> {
        RowDelegate() {
            super(String.class);
        }

        @Override
        public RecyclerView.ViewHolder createViewHolder(ViewGroup parent) {
            TextView text = new TextView(parent.getContext());
            text.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 50));
            return new RecyclerView.ViewHolder(text) {
            };
        }

        @Override
        public void bindViewHolder(RecyclerView.ViewHolder holder, String data) {
            ((TextView) holder.itemView).setText(data);
        }
    }

    /**
     * A header item only needs a title, which the pinned view shows in R.id.title.
     */
    private static MineHeaderAdapter.HeaderItem header(String title) {
        MineHeaderAdapter.HeaderItem item = new MineHeaderAdapter.HeaderItem();
        item.title = title;
        return item;
    }

    /**
     * Measuring and laying out at exactly 480x300 after each scroll lets the list place its
     * children before the pinned header is checked.
     */
    private void layout(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 480, 300);
    }

    @Test
    public void theSectionScrolledPastIsPinnedAndHiddenAtTheTop() {
        StickyHeaderRecyclerViewContainer container = new StickyHeaderRecyclerViewContainer(app);
        RecyclerView list = new RecyclerView(app);
        list.setLayoutManager(new LinearLayoutManager(app));
        MineHeaderAdapter headerDelegate = new MineHeaderAdapter("page");
        MultiTypeAdapter adapter = new MultiTypeAdapter();
        adapter.addDelegate(new RowDelegate());
        adapter.addDelegate(headerDelegate);
        List<Object> items = new ArrayList<>();
        items.add("总资产");
        items.add(header("基金"));
        for (int i = 0; i < 10; i++) {
            items.add("基金 " + i);
        }
        items.add(header("组合"));
        for (int i = 0; i < 10; i++) {
            items.add("组合 " + i);
        }
        adapter.setItems(items);
        list.setAdapter(adapter);
        container.addView(list);
        // The pinned view comes from the same delegate that binds header rows in the list, so it
        // carries the same R.id.title text view.
        container.setStickyHeader(headerDelegate.getStickyHeader());
        layout(container);
        container.refreshStickyHeader();

        // Index 1 because the list was added first and the sticky header after it.
        View pinned = container.getChildAt(1);
        assertEquals(View.GONE, pinned.getVisibility());

        // Scrolling 200 pixels moves the asset row and the first header off the top, so the first
        // header is the one pinned.
        list.scrollBy(0, 200);
        layout(container);
        assertEquals(View.VISIBLE, pinned.getVisibility());
        assertEquals("基金", ((TextView) pinned.findViewById(R.id.title)).getText().toString());

        ((LinearLayoutManager) list.getLayoutManager()).scrollToPositionWithOffset(16, 0);
        // Position 16 counts as asset 0, header 1, fund rows 2 to 11, header 12, then "组合 3",
        // which lies past the second header; refreshStickyHeader is called after the jump before
        // the title is read.
        layout(container);
        container.refreshStickyHeader();
        assertEquals("组合", ((TextView) pinned.findViewById(R.id.title)).getText().toString());
    }
}
