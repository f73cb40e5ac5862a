/*
 * Starts ShareBonusActivity with a bonus amount and a status id, and checks the text that reports
 * the amount.
 */
package com.sollenex.android.community.widget;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.TextView;

import com.sollenex.android.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The bonus share screen opens from a taken bonus and shows the amount in yuan. */
@RunWith(RobolectricTestRunner.class)
public class ShareBonusActivityTest {

    @Test
    public void showsTheBonusTakenInYuan() {
        // The amount 1234 must appear as 12.34, so it is read as hundredths of a yuan: 1234 / 100
        // = 12.34. The status id 7 is supplied but not checked.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShareBonusActivity.class)
                .putExtra(ShareBonusActivity.EXTRA_BONUS_AMOUNT, 1234L)
                .putExtra(ShareBonusActivity.EXTRA_BONUS_STATUS_ID, 7L);
        ShareBonusActivity activity = Robolectric.buildActivity(ShareBonusActivity.class, intent).setup().get();
        TextView text = activity.findViewById(R.id.tv_got_bonus);
        assertEquals("你抢到了12.34元红包", text.getText().toString());
    }
}
