/*
 * Checks the missing-heartbeat timer of StockQuoteHeartbeat under Robolectric's paused main
 * looper, where delayed tasks run only when the test moves the looper clock past their due time.
 * StockTradeStub events on the default EventBus are counted while the clock advances. With an
 * interval of 5000 ms, 10000 ms of silence after reset or after a heartbeat posts nothing, and one
 * more second posts exactly one event.
 */
package com.sollenex.temp.stock;

import static org.junit.Assert.assertEquals;

import android.os.Looper;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class StockQuoteHeartbeatTest {

    public static class Timeouts {
        int count;

        @Subscribe
        public void onTimeout(StockTradeStub stub) {
            count++;
        }
    }

    private final Timeouts timeouts = new Timeouts();

    @After
    public void tearDown() {
        // The default bus is process-wide, so the subscriber is taken off after each test or it
        // would keep receiving later posts.
        EventBus.getDefault().unregister(timeouts);
    }

    @Test
    public void aMissingHeartbeatPostsOneTimeoutAfterTwiceTheIntervalPlusASecond() {
        EventBus.getDefault().register(timeouts);
        StockQuoteHeartbeat.INSTANCE.reset(5000);

        // idleFor moves the main looper clock forward and runs every task due within that span;
        // 10000 ms is twice the 5000 ms interval and still posts nothing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10000));
        assertEquals(0, timeouts.count);
        // A heartbeat restarts the wait.
        StockQuoteHeartbeat.INSTANCE.receiveHeartbeat(1L);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10000));
        assertEquals(0, timeouts.count);
        // 10000 + 1000 = 11000 ms after the heartbeat passes the deadline and gives exactly one
        // timeout.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertEquals(1, timeouts.count);
    }
}
