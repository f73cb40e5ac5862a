/*
 * Checks how the follow card formats its follower count: the card is opened for a quote, a
 * selection carrying a count is fed in, and the info line is read back.
 */
package com.sollenex.android.stock;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.rensara.framework.AppContext;
import com.sollenex.android.R;
import com.sollenex.android.commonui.util.ResourceUtil;
import com.sollenex.temp.stock.StockQuote;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class StockFollowCardPresenterTest {

    @Test
    public void theFollowCardCountsTenThousandsInWan() {
        // Both app-wide helpers are set up from the test application before the presenter builds
        // its view.
        AppContext.init(RuntimeEnvironment.getApplication());
        ResourceUtil.init(RuntimeEnvironment.getApplication());
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        StockFollowCardPresenter presenter = new StockFollowCardPresenter();
        View card = presenter.openQuoteSheet(new StockQuote("SH600000", "浦发银行", 11), activity, null);

        presenter.onSelect("SH600000", false, 25300);

        // 25300 followers is 2.53 ten-thousands, and the expected text shows 2, so the fraction is
        // dropped rather than rounded up.
        assertEquals("2万球友关注这只股票", ((TextView) card.findViewById(R.id.tv_info)).getText().toString());
    }
}
