/*
 * Starts BrokerDetailActivity with no extras and checks that the action bar title is the plain
 * broker-queue text. First it registers the binder of a created MessageService with Robolectric,
 * so a bind to that component during the test gets that binder.
 */
package com.sollenex.android.stockmodule.stockdetail;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.widget.TextView;

import com.sollenex.android.message.client.MessageService;
import com.sollenex.android.stockmodule.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The broker queue page, opened as the /broker_detail route opens it: without a stock. */
@RunWith(RobolectricTestRunner.class)
public class BrokerDetailActivityTest {

    @Test
    public void opensWithoutAStockUnderItsPlainTitle() {
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(new ComponentName(RuntimeEnvironment.getApplication(),
                MessageService.class), Robolectric.buildService(MessageService.class).create().get().onBind(new Intent()));
        BrokerDetailActivity page = Robolectric.buildActivity(BrokerDetailActivity.class).setup().get();

        // With no stock given, the title view shows only the fixed page name.
        assertEquals("经纪商队列", ((TextView) page.findViewById(R.id.action_bar_broker_name)).getText().toString());
    }
}
