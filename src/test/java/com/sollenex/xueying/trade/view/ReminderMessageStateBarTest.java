package com.sollenex.xueying.trade.view;

import static org.junit.Assert.assertEquals;

import android.view.View;

import androidx.appcompat.view.ContextThemeWrapper;

import com.sollenex.xueying.trade.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The trade home's state bar: shown, it tells the network state and keeps the reminder hidden;
 * hidden with no reminder held, the whole bar goes.
 */
@RunWith(RobolectricTestRunner.class)
public class ReminderMessageStateBarTest {

    @Test
    public void withoutAReminderTheBarShowsTheNetworkStateOrNothing() {
        ReminderMessageStateBar bar = new ReminderMessageStateBar(
                new ContextThemeWrapper(RuntimeEnvironment.getApplication(), com.sollenex.android.R.style.SNB_Theme), null);
        View reminder = (View) bar.findViewById(R.id.mtv_content).getParent();

        bar.setVisibility(View.VISIBLE);
        assertEquals(View.VISIBLE, bar.getVisibility());
        assertEquals(View.GONE, reminder.getVisibility());

        bar.setVisibility(View.GONE);
        assertEquals(View.GONE, bar.getVisibility());
    }
}
