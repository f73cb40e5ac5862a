/*
 * Feeds a ConvenientBanner a list of strings through a HolderCreator whose holders are
 * simple_list_item_1 text views. It lays the banner out at 480x200 and inspects its first child,
 * the RecyclerView pager. With looping, the pager's adapter reports Integer.MAX_VALUE items and
 * starts on a position that is a multiple of 3, showing "a". Moving four positions further shows
 * "b", and a click reports data index 1. Without looping, the adapter has exactly one item per
 * page.
 */
package com.sollenex.fund.commonlib.ui.widget.banner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.sollenex.fund.commonlib.ui.widget.banner.c.BaseHolder;
import com.sollenex.fund.commonlib.ui.widget.banner.c.HolderCreator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ConvenientBannerTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Binds each string into the row view itself; initView stores the view cast to TextView before
     * bindData uses it.
     */
    static class TextHolder extends BaseHolder<String> {
        TextView text;

        TextHolder(View itemView) {
            super(itemView);
        }

        @Override
        protected void initView(View itemView) {
            text = (TextView) itemView;
        }

        @Override
        public void bindData(String data) {
            text.setText(data);
        }
    }

    /**
     * Shared creator: the banner inflates the returned layout id and passes the view to
     * createHolder.
     */
    private final HolderCreator creator = new HolderCreator() {
        @Override
        public int getLayoutId() {
            return android.R.layout.simple_list_item_1;
        }

        @Override
        public BaseHolder createHolder(View view) {
            return new TextHolder(view);
        }
    };

    /**
     * Measures and lays out the banner so the pager has children, then returns the pager; it is
     * called again after a scroll to lay out the new position.
     */
    private RecyclerView pager(ConvenientBanner<String> banner) {
        banner.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        banner.layout(0, 0, 480, 200);
        return (RecyclerView) banner.getChildAt(0);
    }

    @Test
    public void aLoopingBannerShowsTheFirstPageAndAClickTellsThePagesIndex() {
        ConvenientBanner<String> banner = new ConvenientBanner<>(app);
        final List<Integer> clicked = new ArrayList<>();
        banner.setPages(creator, Arrays.asList("a", "b", "c"));
        banner.setOnItemClickListener(index -> clicked.add(index));
        banner.setCanLoop(true);
        RecyclerView pager = pager(banner);

        assertTrue(banner.isCanLoop());
        // Looping shows up as an item count of Integer.MAX_VALUE, so a page is found by its
        // position modulo the page count.
        assertEquals(Integer.MAX_VALUE, pager.getAdapter().getItemCount());
        TextView shown = (TextView) pager.getChildAt(0);
        assertEquals("a", shown.getText().toString());
        assertEquals(0, pager.getChildAdapterPosition(shown) % 3);

        // Four positions past a multiple of 3 leaves remainder 1, the second page "b", so the
        // click reports 1 rather than the raw adapter position.
        pager.scrollToPosition(pager.getChildAdapterPosition(shown) + 4);
        pager(banner);
        TextView fifth = (TextView) pager.getChildAt(0);
        assertEquals("b", fifth.getText().toString());
        fifth.performClick();
        assertEquals(Arrays.asList(1), clicked);
    }

    @Test
    public void withoutLoopTheBannerHasOnePagePerItem() {
        ConvenientBanner<String> banner = new ConvenientBanner<>(app);
        banner.setPages(creator, Arrays.asList("a", "b"));
        banner.setCanLoop(false);
        // Two pages give two items, and the first one shown is "a".
        assertEquals(2, pager(banner).getAdapter().getItemCount());
        assertEquals("a", ((TextView) pager(banner).getChildAt(0)).getText().toString());
    }
}
