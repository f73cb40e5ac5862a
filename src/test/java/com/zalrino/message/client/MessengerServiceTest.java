/*
 * Runs MessengerService under Robolectric against a MockWebServer. The server answers the batch
 * user lookup with user 2 and every other path with an empty object. Setup points the API base at
 * that server, stores the signed-in user and the push period in default preferences, and records
 * each local MESSAGES and UNREAD_COUNT broadcast. Tests feed messages, system events, read
 * receipts and broadcasts straight into the created service, then poll the main looper until
 * broadcasts or notifications show up.
 */
package com.zalrino.message.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.preference.PreferenceManager;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.sollenex.android.R;
import com.sollenex.android.SnowBallApplication;
import com.sollenex.android.api.SnowBallClient;
import com.sollenex.android.community.UserListActivity;
import com.sollenex.android.community.model.BizMessage;
import com.sollenex.android.community.model.User;
import com.sollenex.android.data.UserStore;
import com.zalrino.messageplatform.data.SystemEvent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;

/** The signed-in user is 1; the server knows user 2, "Bob". Push is on all day ("8,8"). */
@RunWith(RobolectricTestRunner.class)
public class MessengerServiceTest {
    private final MockWebServer server = new MockWebServer();
    /**
     * Filled by the broadcast receiver and scanned by last(). A copy-on-write list lets last()
     * iterate a snapshot while deliveries add to it.
     */
    private final List<Intent> sent = new CopyOnWriteArrayList<>();
    private Application app;
    private ServiceController<MessengerService> controller;
    private MessengerService service;

    @Before
    public void setUp() throws Exception {
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                // Only the batch user lookup gets real content; the first test expects the unknown
                // sender's name to come from this reply.
                return new MockResponse().setBody(request.getPath().startsWith("/users/show_batch.json")
                        ? "[{\"id\":2,\"screen_name\":\"Bob\"}]" : "{}");
            }
        });
        server.start();
        // The field is static, so the service's client requests go to this server's local port.
        SnowBallClient.apiBase = "http://127.0.0.1:" + server.getPort();
        app = RuntimeEnvironment.getApplication();
        // commit() writes synchronously, so these values are in place before the service is
        // created below.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putLong("user_id", 1L)
                .putString(app.getString(R.string.push_period), "8,8").commit();
        IntentFilter filter = new IntentFilter(MessengerService.INTENT_ACTION_MESSAGES);
        filter.addAction(MessengerService.INTENT_ACTION_UNREAD_COUNT);
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                sent.add(intent);
            }
        }, filter);
        controller = Robolectric.buildService(MessengerService.class).create();
        service = controller.get();
    }

    @After
    public void tearDown() throws Exception {
        controller.destroy();
        server.shutdown();
    }

    private static void idleUntil(BooleanSupplier condition) throws InterruptedException {
        // Runs up to 200 rounds of 25 ms, about five seconds. Each round sleeps so background work
        // can go on, then runs what was posted to the main looper. The final assert fails the test
        // if the condition never came true.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(25);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(condition.getAsBoolean());
    }

    private Intent last(String action) {
        // found is overwritten on each match, so the latest broadcast with the action wins; the
        // result is null if none was sent.
        Intent found = null;
        for (Intent intent : sent) {
            if (intent.getAction().equals(action)) {
                found = intent;
            }
        }
        return found;
    }

    private static BizMessage message(long id, long from, long to, String text) {
        BizMessage message = new BizMessage();
        message.setId(id);
        // The id doubles as the sequence number, and the sender as the talk id, which gives the
        // talk 2 whose notification the first test looks for.
        message.setSequence(id);
        message.setTaldId(from);
        message.setFromId(from);
        message.setToId(to);
        message.setText(text);
        message.setSummary(text);
        return message;
    }

    private Notification notification(int id) {
        // Looks the notification up by id in the shadow manager; gives null if it was never posted
        // or has been cancelled.
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(id);
    }

    @Test
    public void aMessageFromSomeoneNewWaitsForTheSenderThenCountsAsUnreadUntilRead() throws Exception {
        // The signed-in user 1 is stored locally first; the sender 2 is not stored, so the sender
        // has to come from the server.
        User me = new User();
        me.setUserId(1L);
        UserStore.getInstance(app).saveUser(me);

        // the sender is fetched first; the message is then stored, counted and notified (talk 2)
        service.onMessage(new ArrayList<>(Arrays.asList(message(100L, 2L, 1L, "hi"))), true);
        idleUntil(() -> last(MessengerService.INTENT_ACTION_MESSAGES) != null);
        assertEquals("Bob", UserStore.getInstance(app).getUser(2L).getScreenName());
        // The default -1 means a missing extra fails the check instead of reading as 0.
        assertEquals(1, last(MessengerService.INTENT_ACTION_UNREAD_COUNT).getIntExtra(MessengerService.INTENT_EXTRA_UNREAD_MESSAGE_COUNT, -1));
        idleUntil(() -> notification(2) != null);
        assertEquals("hi", shadowOf(notification(2)).getContentText());

        // sent again, it is not stored or counted twice
        sent.clear();
        service.onMessage(new ArrayList<>(Arrays.asList(message(100L, 2L, 1L, "hi"))), true);
        idleUntil(() -> last(MessengerService.INTENT_ACTION_MESSAGES) != null);
        // The duplicate, with the same id 100, yields a MESSAGES broadcast with an empty list and
        // leaves the count at 1.
        assertEquals(0, last(MessengerService.INTENT_ACTION_MESSAGES).getParcelableArrayListExtra(MessengerService.INTENT_EXTRA_MESSAGES).size());
        assertEquals(1, last(MessengerService.INTENT_ACTION_UNREAD_COUNT).getIntExtra(MessengerService.INTENT_EXTRA_UNREAD_MESSAGE_COUNT, -1));

        // the user reads the talk (on any device): the count goes to 0 and the notification away
        sent.clear();
        service.onReadReceipt(1L, 2L, 0L);
        // Waits for both effects, since sent was cleared and the notification's removal is checked
        // apart from the count broadcast.
        idleUntil(() -> notification(2) == null && last(MessengerService.INTENT_ACTION_UNREAD_COUNT) != null);
        assertEquals(0, last(MessengerService.INTENT_ACTION_UNREAD_COUNT).getIntExtra(MessengerService.INTENT_EXTRA_UNREAD_MESSAGE_COUNT, -1));
    }

    @Test
    public void systemEventsBecomeNotificationsOrTalkLines() throws Exception {
        // a new follower: the notification opens the user's list of fans
        BizMessage followed = message(0L, 2L, 1L, "{\"type\":\"followed\",\"text\":\"Bob关注了你\"}");
        // The event type comes from its own JSON, while the notification text is taken from the
        // text field inside the message text.
        followed.setSystemEvent(SystemEvent.fromJson("{\"type\":\"FOLLOWED\"}"));
        // the user dismissed group 9: the event becomes the line the group's talk shows
        BizMessage dismissed = message(101L, 2L, 9L, "");
        dismissed.setToGroup(true);
        dismissed.setTaldId(9L);
        dismissed.isGroup = true;
        // The operator 1 is the signed-in user from setUp, so the expected talk line is the one
        // for the user's own dismissal.
        dismissed.setSystemEvent(SystemEvent.fromJson("{\"type\":\"DISMISS_GROUP\",\"attachment\":{\"DISMISS_GROUP_OPERATOR\":1}}"));

        service.onSystemMessage(new ArrayList<>(Arrays.asList(followed, dismissed)));

        Notification notification = notification(4);
        assertEquals("Bob关注了你", shadowOf(notification).getContentText());
        Intent opens = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(UserListActivity.class.getName(), opens.getComponent().getClassName());
        // List type 2 together with the signed-in user's id 1 opens that user's list of fans.
        assertEquals(2, opens.getIntExtra("extra_list_type", 0));
        assertEquals(1L, opens.getLongExtra("extra_user_id", 0L));

        // while the user is online only holding (and calendar) notifications show
        ((SnowBallApplication) app).setUserOnline(true);
        BizMessage holding = message(0L, 2L, 1L, "{\"type\":\"holding\",\"text\":\"成交\"}");
        holding.setSystemEvent(SystemEvent.fromJson("{\"type\":\"HOLDING\"}"));
        BizMessage comment = message(0L, 2L, 1L, "{\"type\":\"comment\",\"text\":\"评论\"}");
        comment.setSystemEvent(SystemEvent.fromJson("{\"type\":\"COMMENT\"}"));
        service.onSystemMessage(new ArrayList<>(Arrays.asList(holding, comment)));
        // The holding notification goes under id 5 and carries 4 as its extra_notification; the
        // comment event posts nothing under id 1.
        assertEquals(4, shadowOf(notification(5).contentIntent).getSavedIntent().getIntExtra("extra_notification", 0));
        assertNull(notification(1));

        idleUntil(() -> last(MessengerService.INTENT_ACTION_MESSAGES) != null);
        List<BizMessage> lines = last(MessengerService.INTENT_ACTION_MESSAGES).getParcelableArrayListExtra(MessengerService.INTENT_EXTRA_MESSAGES);
        assertEquals("群组已经被你解散", lines.get(0).getText());
        assertNull(notification(2));
    }

    @Test
    public void aLogoutStopsTheService() {
        LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent(MessengerService.INTENT_ACTION_LOGOUT));
        ShadowLooper.idleMainLooper();
        // The next service recorded as stopped must be this one, so the logout broadcast led it to
        // stop.
        assertEquals(MessengerService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void aTokenRefreshStopsTheServiceAndItsDestroyStillReleasesTheReceivers() {
        Intent connectivity = new Intent(ConnectivityManager.CONNECTIVITY_ACTION);
        // Counts every receiver the app has for connectivity changes before the refresh, the
        // service's own included.
        int listening = shadowOf(app).getReceiversForIntent(connectivity).size();
        app.sendBroadcast(new Intent("com.sollenex.android.intent.action.REFRESH_TOKEN_SUCCESS"));
        ShadowLooper.idleMainLooper();
        // Destroying the service after the refresh has already stopped it must still unregister
        // its receiver.
        controller.destroy();
        // the service's own connectivity receiver is gone; the app's stays
        assertEquals(listening - 1, shadowOf(app).getReceiversForIntent(connectivity).size());
    }
}
