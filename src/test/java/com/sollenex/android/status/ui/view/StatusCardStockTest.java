/*
 * Binds a stock Card, whose data is a JSON string of quotes, to a StatusCardStock built on the
 * bare Application, then checks the shown name, price and change line and the order button. The
 * theme and ResourceUtil are set on the application first, since the view is created from the
 * application context and not from an activity.
 */
package com.sollenex.android.status.ui.view;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.view.View;
import android.widget.TextView;

import com.sollenex.android.R;
import com.sollenex.android.base.util.ChartScaler;
import com.sollenex.android.commonui.util.ResourceUtil;
import com.sollenex.business.community.model.Card;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class StatusCardStockTest {

    @Test
    public void stockCardShowsTheQuoteAndOffersAnOrderForAnAShare() {
        Application app = RuntimeEnvironment.getApplication();
        app.setTheme(R.style.SNB_Theme);
        ResourceUtil.init(app);
        Card card = new Card();
        card.type = "stock";
        // The price and change fields arrive as strings, and "1700.50" is shown with its trailing
        // zero; this quote has exchange SH and type 11, and with it the order button shows.
        card.data = "{\"quotes\":[{\"name\":\"贵州茅台\",\"symbol\":\"SH600519\",\"exchange\":\"SH\",\"type\":11,"
                + "\"current\":\"1700.50\",\"chg\":\"12.30\",\"percent\":\"0.73\"}]}";

        StatusCardStock view = new StatusCardStock(app);
        view.bind(ChartScaler.getInstance(), card);

        assertEquals(View.VISIBLE, view.getVisibility());
        assertEquals("贵州茅台", ((TextView) view.findViewById(R.id.stock_name)).getText().toString());
        assertEquals("1700.50", ((TextView) view.findViewById(R.id.stock_price)).getText().toString());
        // The change line puts a sign before chg and the percent in parentheses: "12.30" and
        // "0.73" give "+12.30(0.73%)".
        assertEquals("+12.30(0.73%)", ((TextView) view.findViewById(R.id.stock_change)).getText().toString());
        TextView buy = view.findViewById(R.id.buy);
        assertEquals(View.VISIBLE, buy.getVisibility());
        assertEquals("下单", buy.getText().toString());
    }
}
