/*
 * Exercises event tracking at three points. The formatter turns an event into one pipe-separated
 * line. A name-to-ids table fills page and widget ids. Events go through the facade to an
 * interceptor and to a per-user log file. The interceptor and the manager singleton are static
 * state shared across tests in the JVM, so the interceptor test resets the uploader by reflection
 * and clears the interceptor when it is done. The file test waits on the io worker before reading
 * what was written.
 */
package com.sollenex.android.event;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import androidx.collection.ArrayMap;

import com.rensara.framework.AppContext;
import com.sollenex.android.base.EventTracker;
import com.sollenex.android.event.upload.EventFormatter;
import com.sollenex.android.foundation.util.AppSchedulers;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * A tracking event on its way to the log: the line it is written as, the ids filled from its name,
 * and the interceptor that sees every reported event once the log is started.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class TrackingLogTest {

    @Test
    public void eventIsOneLineWithItsAttachAndTag() {
        // The event is built from three numbers, 1600, 53 and 2, which come out as fields 1 to 3
        // of the line.
        TrackEvent event = new TrackEvent(1600, 53, 2);
        event.addProperty("symbol", "SH600000|x");
        // The tag supplier returns "tag|1", which contains the field separator on purpose.
        String line = EventFormatter.formatLine(event, () -> "tag|1");

        // The line splits into exactly six fields because pipes inside values are replaced with
        // underscores. "SH600000|x" becomes "SH600000_x" and "tag|1" becomes "tag_1". Field 0 is
        // not checked here.
        String[] fields = line.split("\\|");
        assertEquals(6, fields.length);
        assertEquals("1600", fields[1]);
        assertEquals("53", fields[2]);
        assertEquals("2", fields[3]);
        // Field 4 is the attach JSON. It carries the added property plus "action" and "platform"
        // entries that the formatter puts in.
        assertTrue(fields[4].contains("\"symbol\":\"SH600000_x\""));
        assertTrue(fields[4].contains("\"action\":\"click\""));
        assertTrue(fields[4].contains("\"platform\":\"android\""));
        assertEquals("tag_1", fields[5]);
    }

    @Test
    public void idsAreFilledFromTheEventName() {
        ArrayMap<String, PageWidgetInfo> ids = new ArrayMap<>();
        // The table maps an event name to ids. Gson reads "page" and "component" from JSON, which
        // come out as page id 10 and widget id 20.
        ids.put("open_quote", new com.google.gson.Gson().fromJson("{\"page\":10,\"component\":20}", PageWidgetInfo.class));

        TrackEvent named = new TrackEvent("open_quote");
        EventFormatter.fillIds(ids, named);
        assertEquals(10, named.getPageId());
        assertEquals(20, named.getWidgetId());

        // A name missing from the table leaves the page id at its default of 0.
        TrackEvent unknown = new TrackEvent("other");
        EventFormatter.fillIds(ids, unknown);
        assertEquals(0, unknown.getPageId());
    }

    @Test
    public void trackedEventsReachTheInterceptorOnceStarted() throws Exception {
        // the app's start (SnowBallApplication, in an earlier test of this JVM) starts the log too
        java.lang.reflect.Field uploader = EventManager.class.getDeclaredField("uploader");
        // Setting the singleton's uploader field to null returns it to the not-started state,
        // which the empty-interceptor assertion below depends on.
        uploader.setAccessible(true);
        uploader.set(EventManager.getInstance(), null);
        final List<TrackEvent> seen = new ArrayList<>();
        EventFacade.setInterceptor(seen::add);
        // This event is tracked before the facade is started, so the interceptor must not see it.
        EventTracker.track(1200, 26);
        assertTrue(seen.isEmpty());

        // After start, the three calls below take three different entry points: static track,
        // trackEvent with a property, and trackAction. All three reach the interceptor in call
        // order.
        EventFacade.start(RuntimeEnvironment.getApplication(), new LogTrackConfig(0, 2, false));
        EventTracker.track(1200, 26);
        EventTracker.getInstance().trackEvent(new TrackEvent(1600, 117).addProperty("k", "v"));
        EventTracker.trackAction(1100, 49);
        // The interceptor is static, so it is cleared before the assertions. A failing assertion
        // then cannot leave it set for later tests.
        EventFacade.setInterceptor(null);

        // Index 0 is the track(1200, 26) call, index 1 carries the "k"/"v" attach, and index 2 is
        // trackAction with page 1100.
        assertEquals(3, seen.size());
        assertEquals(26, seen.get(0).getWidgetId());
        assertEquals("v", seen.get(1).getAttach().get("k"));
        assertEquals(1100, seen.get(2).getPageId());
    }

    @Test
    public void anEventIsWrittenToItsOwnUsersLogNotToAnothers() throws Exception {
        AppContext.init(RuntimeEnvironment.getApplication());
        // A log file is created for user "111" before start. After the event it must still be
        // empty.
        File othersLog = LogFiles.newLogFile("111");
        EventFacade.start(RuntimeEnvironment.getApplication(), new LogTrackConfig(0, 2, false));
        // The user id is switched to "222" after start, so the event below belongs to that user.
        EventManager.getInstance().setUserId("222");
        EventTracker.track(1200, 26);
        CountDownLatch written = new CountDownLatch(1);
        // A countdown is queued on the same io worker after the track call, with a ten-second
        // wait. The read below counts on the write having been queued on that worker ahead of the
        // countdown.
        AppSchedulers.ioWorker.schedule(written::countDown);
        assertTrue(written.await(10, TimeUnit.SECONDS));

        assertEquals(0, othersLog.length());
        // The own log lives under files/log/222/event_log. It must hold exactly one file, and its
        // text must contain the page and widget ids between pipes.
        File[] own = new File(RuntimeEnvironment.getApplication().getFilesDir(), "log/222/event_log").listFiles();
        assertEquals(1, own.length);
        assertTrue(new String(Files.readAllBytes(own[0].toPath()), StandardCharsets.UTF_8).contains("|1200|26|"));
    }
}
