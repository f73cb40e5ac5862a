/*
 * Drives EventHandler with bundled messages on the main looper and checks, through a recording
 * callback, which of its four callbacks each what and type pair reaches and which messages it
 * ignores.
 */
package com.sollenex.gear.common.event;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.os.Bundle;
import android.os.Looper;
import android.os.Message;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/** The log service's handler: what 1 carries log data, what 2 flush commands. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class EventHandlerTest {

    /**
     * Records each callback as a tagged string in order of arrival, so one equality check covers
     * both which callbacks ran and their order.
     */
    private final List<String> calls = new ArrayList<>();

    private final EventHandler handler = new EventHandler(new EventHandler.LogCallback() {
        @Override
        public void onFileLog(String level, String data) {
            calls.add("file:" + level + ":" + data);
        }

        @Override
        public void onConsoleLog(String data) {
            calls.add("console:" + data);
        }

        @Override
        public void onFlushFile() {
            calls.add("flushFile");
        }

        @Override
        public void onFlushConsole() {
            calls.add("flushConsole");
        }
    });

    /**
     * Builds the message the handler reads: key_type picks the target (1 for the file, 2 for the
     * console, as the first test shows). Data and level are left out of the Bundle when null, so
     * the missing-key cases can be tested. Idling the main looper runs the handler before send
     * returns, which is why the assertions can follow at once.
     */
    private void send(int what, int type, String data, String level) {
        Bundle b = new Bundle();
        b.putInt("key_type", type);
        if (data != null) {
            b.putString("key_data", data);
        }
        if (level != null) {
            b.putString("key_debug_log_level", level);
        }
        Message m = Message.obtain(handler, what, b);
        handler.sendMessage(m);
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void logDataAndFlushCommandsReachTheirCallbacks() {
        // With type 1 a level is passed along with the data; with type 2 only the data is.
        send(1, 1, "disk full", "E");
        send(1, 2, "page shown", null);
        send(2, 1, null, null);
        send(2, 2, null, null);
        assertEquals(List.of("file:E:disk full", "console:page shown", "flushFile", "flushConsole"), calls);
    }

    @Test
    public void entriesWithoutDataOrLevelAreDropped() {
        // Each line lacks one thing: a file entry has no level, a console entry has no data, then
        // a type of 3 and a what of 3. None may reach a callback.
        send(1, 1, "no level", null);
        send(1, 2, null, null);
        send(1, 3, "unknown type", "I");
        send(3, 1, "unknown what", "I");
        assertEquals(List.of(), calls);
    }
}
