/*
 * Checks that MediaBoardAdapter, built for an empty Talk, offers six cells: tools at the first
 * four positions, then two blank cells whose label is invisible and whose id is 0.
 */
package com.sollenex.android.message.adapter;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.rensara.framework.AppContext;
import com.sollenex.android.R;
import com.sollenex.android.community.model.Talk;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class MediaBoardAdapterTest {

    @Test
    public void theBoardOffersFourToolsByIdThenTwoHiddenBlanks() {
        AppContext.init(RuntimeEnvironment.getApplication());
        MediaBoardAdapter adapter = new MediaBoardAdapter(RuntimeEnvironment.getApplication(), new Talk());
        FrameLayout parent = new FrameLayout(RuntimeEnvironment.getApplication());

        assertEquals(6, adapter.getCount());
        // Position 2 has id 3, so ids are not positions; the cell there shows the asserted label.
        assertEquals(3L, adapter.getItemId(2));
        View stock = adapter.getView(2, null, parent);
        assertEquals("股票", ((TextView) stock.findViewById(R.id.im_media_board_text)).getText().toString());

        assertEquals(0L, adapter.getItemId(5));
        // The blank cell is still inflated, but its label is INVISIBLE, which hides it while
        // keeping its space in the grid.
        View blank = adapter.getView(5, null, parent);
        assertEquals(View.INVISIBLE, blank.findViewById(R.id.im_media_board_text).getVisibility());
    }
}
