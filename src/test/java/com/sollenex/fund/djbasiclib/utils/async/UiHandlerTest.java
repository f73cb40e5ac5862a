package com.sollenex.fund.djbasiclib.utils.async;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/**
 * The user level page posts its cards through a UiHandler: a level that arrives before the page
 * first shows is drawn when it shows, in the order posted, and later ones are drawn at once.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class UiHandlerTest {

    @Test
    public void updatesWaitForTheFirstShowThenRunInOrder() {
        UiHandler handler = new UiHandler();
        final List<String> drawn = new ArrayList<>();
        handler.post(() -> drawn.add("cached"));
        handler.post(() -> drawn.add("fetched"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, drawn.size());

        handler.reset();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[cached, fetched]", drawn.toString());

        handler.post(() -> drawn.add("refreshed"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[cached, fetched, refreshed]", drawn.toString());
    }
}
