package com.sollenex.android.common;

import static org.junit.Assert.assertTrue;

import com.sollenex.android.community.ApiServerRule;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The network help page (from the timeline's "no network" row) opens under its title. */
@RunWith(RobolectricTestRunner.class)
public class NetworkHelpActivityTest {

    @Test
    public void opensUnderItsTitle() {
        NetworkHelpActivity activity = Robolectric.buildActivity(NetworkHelpActivity.class).setup().get();

        android.view.View root = activity.getWindow().getDecorView();
        assertTrue(ApiServerRule.texts(root), ApiServerRule.shows(root, "未能连接到互联网"));
    }
}
