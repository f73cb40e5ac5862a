/*
 * Feeds TradePositionAdapter a mixed list of SectionItem markers, one TradePosition and one
 * RepoPosition, then checks the counts, which rows are tappable and what each bound row shows.
 * Section rows count toward getCount and are also counted apart in getSectionCount. Position rows
 * bind their name and symbol from the parsed JSON. A sideways scroll offset reported through
 * onHorizontalScrollChanged before binding is applied to the scroll view of the row bound
 * afterwards.
 */
package com.sollenex.android.trade.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.sollenex.android.R;
import com.sollenex.android.trade.model.RepoPosition;
import com.sollenex.android.trade.model.SectionItem;
import com.sollenex.android.trade.model.TradePosition;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

/**
 * A broker account's holdings list: section rows (positions, separator, repos) are counted apart
 * and can't be tapped, position rows show the stock's name and symbol, and a sideways scroll
 * carries over to the rows bound next.
 */
@RunWith(RobolectricTestRunner.class)
public class TradePositionAdapterTest {

    @Test
    public void listsSectionsAndPositionRows() {
        ContextThemeWrapper context = new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.SNB_Theme);
        TradePositionAdapter adapter = new TradePositionAdapter(context, true);
        Gson gson = new Gson();
        ArrayList<Object> items = new ArrayList<>();
        // SectionItem(0) and SectionItem(3) act as the separator and the repo header, as the
        // checks on rows 2 and 3 below show.
        items.add(new SectionItem(1));
        items.add(gson.fromJson("{\"symbol\":\"SH600000\",\"sname\":\"浦发银行\",\"exchange\":\"SH\"}", TradePosition.class));
        items.add(new SectionItem(0));
        items.add(new SectionItem(3));
        // A repo has no exchange field; only its symbol and name are parsed.
        items.add(gson.fromJson("{\"symbol\":\"SH204001\",\"sname\":\"GC001\"}", RepoPosition.class));
        adapter.setItems(items);

        // Five items give five rows, and three of them are sections.
        assertEquals(5, adapter.getCount());
        assertEquals(3, adapter.getSectionCount());
        // isEnabled false keeps the list from treating a section row as a clickable item, while a
        // position row stays enabled.
        assertFalse(adapter.isEnabled(0));
        assertTrue(adapter.isEnabled(1));

        FrameLayout parent = new FrameLayout(context);
        // The scrolled view is passed as null; only the offset 40 is kept, and it is applied when
        // the next row is bound.
        adapter.onHorizontalScrollChanged(null, 40);
        View row = adapter.getView(1, null, parent);
        assertEquals("浦发银行", ((TextView) row.findViewById(R.id.stock_name)).getText().toString());
        assertEquals("SH600000", ((TextView) row.findViewById(R.id.stock_symbol)).getText().toString());
        // The freshly bound row starts at the offset stored above, not at 0.
        assertEquals(40, row.findViewById(R.id.scroll_view).getScrollX());

        TextView separator = adapter.getView(2, null, parent).findViewById(R.id.section_title);
        // The separator section shows no title, so its title view is gone.
        assertEquals(View.GONE, separator.getVisibility());
        TextView repoTitle = adapter.getView(3, null, parent).findViewById(R.id.section_title);
        // The repo header's title is the app's repo section string.
        assertEquals(context.getString(R.string.trade_position_section_repo), repoTitle.getText().toString());
        View repoRow = adapter.getView(4, null, parent);
        // A repo row shows its sname in the stock name field, the same field a position row uses.
        assertEquals("GC001", ((TextView) repoRow.findViewById(R.id.stock_name)).getText().toString());
    }
}
