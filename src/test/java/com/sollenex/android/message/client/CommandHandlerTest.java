/*
 * Feeds message-connection commands straight into CommandHandler.dispatch as signed-in user 1 and
 * checks what lands in TalkCache, UserCacheManager, the MessageSubjects streams and the
 * notification manager. setUp clears the talk and message tables and builds a fresh handler; the
 * ApiServerRule serves the user batch lookup the handler makes for senders. Tests that expect a
 * publication subscribe first, dispatch, poll with ApiServerRule.await until something arrives,
 * and unsubscribe in finally so later tests are not fed.
 */
package com.sollenex.android.message.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.sollenex.android.base.AppEngine;
import com.sollenex.android.base.MessageSubjects;
import com.sollenex.android.community.ApiServerRule;
import com.sollenex.android.community.model.BizMessage;
import com.sollenex.android.community.model.Talk;
import com.sollenex.android.data.db.user.cache.UserCacheManager;
import com.sollenex.android.storage.db.cache.im.TalkCache;
import com.sollenex.gear.account.AccountPreferences;
import com.zalrino.message.io.net.MessageConnection;
import com.zalrino.messageplatform.data.Message;
import com.zalrino.messageplatform.data.MessageSession;
import com.zalrino.messageplatform.data.MessageSessionExt;
import com.zalrino.messageplatform.data.MessageType;
import com.zalrino.messageplatform.data.SystemEvent;
import com.zalrino.messageplatform.data.SystemEventType;
import com.zalrino.messageplatform.io.Command;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import rx.Subscription;

/**
 * The signed-in user is 1. Commands of the message connection reach CommandHandler as
 * MessageService's connection would hand them on.
 */
@RunWith(RobolectricTestRunner.class)
public class CommandHandlerTest {

    /**
     * By default the user lookup returns sender 7702 as Bob; a test can override the answer before
     * dispatching.
     */
    @Rule
    public final ApiServerRule server = new ApiServerRule()
            .answer("/users/show_batch.json", "[{\"id\":7702,\"screen_name\":\"Bob\"}]");

    private CommandHandler handler;

    @Before
    public void setUp() {
        // The user id is set before the handler is built, so it is in place whenever the handler
        // reads it.
        AccountPreferences.setUserId(1L);
        // the message database outlives each test's application
        TalkCache.getInstance().getSession().getTalkDao().deleteAll();
        TalkCache.getInstance().getSession().getMessageDao().deleteAll();
        handler = new CommandHandler(RuntimeEnvironment.getApplication(), new MessageConnection());
    }

    /**
     * Builds a plain-text message whose timestamp decides which message counts as newest in the
     * assertions.
     */
    private static Message plain(long id, long from, long to, String text, long time) {
        Message message = new Message();
        message.setMessageId(id);
        message.setFromId(from);
        message.setToId(to);
        message.setMessageType(MessageType.PLAIN);
        message.setPlain(text);
        message.setTimestamp(time);
        return message;
    }

    @Test
    public void aDeliveredMessageIsStoredWithItsSenderAndPublished() throws Exception {
        // A thread-safe list, since the subscriber appends while the test thread polls it.
        List<List<BizMessage>> published = new CopyOnWriteArrayList<>();
        Subscription subscription = MessageSubjects.bizMessagesSubject.subscribe(published::add);
        try {
            Command.Deliver deliver = new Command.Deliver();
            // Messages arrive newest first (501 at 2000 before 500 at 1000), which shows the
            // handler reorders them.
            deliver.setMessages(Arrays.asList(plain(501, 7702, 1, "你好", 2000L), plain(500, 7702, 1, "在吗", 1000L)));
            handler.dispatch(deliver);
            ApiServerRule.await(() -> !published.isEmpty());

            // One publication holds the whole batch; the requested paths serve as the failure
            // message.
            assertEquals(server.paths.toString(), 1, published.size());
            List<BizMessage> messages = published.get(0);
            // oldest first
            assertEquals(500L, messages.get(0).getId());
            assertEquals(501L, messages.get(1).getId());
            // the users not cached (the sender, and the signed-in receiver unless cached) are looked up
            assertTrue(server.paths.toString(), server.paths.stream().anyMatch(
                    p -> p.startsWith("/users/show_batch.json?ids=") && p.contains("7702")));
            // The fetched name is cached for 7702, and the talk's summary is the newest message's
            // text, from timestamp 2000.
            assertEquals("Bob", UserCacheManager.getInstance().getUser(7702).getScreenName());
            Talk talk = TalkCache.getInstance().getTalk(7702, false);
            assertEquals("你好", talk.getSummary());
            assertTrue(talk.isActive());
        } finally {
            subscription.unsubscribe();
        }
    }

    @Test
    public void aDeliveryWhoseSenderCannotBeFetchedIsStillStoredAndPublished() throws Exception {
        // An unparsable user answer leaves 7703 uncached, yet the delivery is still published once
        // and its talk gets the summary.
        server.answer("/users/show_batch.json", "not json");
        List<List<BizMessage>> published = new CopyOnWriteArrayList<>();
        Subscription subscription = MessageSubjects.bizMessagesSubject.subscribe(published::add);
        try {
            Command.Deliver deliver = new Command.Deliver();
            deliver.setMessages(Collections.singletonList(plain(600, 7703, 1, "收到", 3000L)));
            handler.dispatch(deliver);
            ApiServerRule.await(() -> !published.isEmpty());

            assertEquals(1, published.size());
            assertEquals(600L, published.get(0).get(0).getId());
            assertNull(UserCacheManager.getInstance().getUser(7703));
            assertEquals("收到", TalkCache.getInstance().getTalk(7703, false).getSummary());
        } finally {
            subscription.unsubscribe();
        }
    }

    @Test
    public void readingATalkHereClearsItsUnreadCount() throws Exception {
        // Talk 2 is stored with 3 unread; with the tables cleared it is the only talk, so the
        // total unread afterwards is 0.
        Talk talk = new Talk();
        talk.setId(2);
        talk.setUnread(3);
        talk.setActive(true);
        TalkCache.getInstance().saveTalk(talk);
        Command.Read read = new Command.Read();
        // From user 1, the signed-in user, to talk 2: a read done on this account.
        read.setFromId(1L);
        read.setToId(2L);
        read.setToGroup(false);

        handler.dispatch(read);

        // Nothing is awaited here, so the read has been handled by the time dispatch returns.
        assertEquals(0, TalkCache.getInstance().getTalk(2, false).getUnread());
        assertEquals(Integer.valueOf(0), MessageSubjects.unreadCountSubject.getValue());
    }

    @Test
    public void theOtherSidesReadTimesMarkTheStoredTalksOnly() {
        Talk talk = new Talk();
        talk.setId(2);
        TalkCache.getInstance().saveTalk(talk);
        // Only talk 2 is stored; talk 9 gets a read time too but is unknown to the cache.
        MessageSessionExt stored = new MessageSessionExt();
        stored.setTargetId(2L);
        stored.setTargetGroup(false);
        stored.setTargetLastReadTimestamp(5000L);
        MessageSessionExt unknown = new MessageSessionExt();
        unknown.setTargetId(9L);
        unknown.setTargetGroup(false);
        unknown.setTargetLastReadTimestamp(6000L);
        Command.GetMessageSessionExtsResponse response = new Command.GetMessageSessionExtsResponse();
        response.setMessageSessionExts(Arrays.asList(stored, unknown));

        handler.dispatch(response);

        // The 5000 ms read time becomes talk 2's targetReadAt, and no talk is created for 9.
        assertEquals(5000L, TalkCache.getInstance().getTalk(2, false).getTargetReadAt().getTime());
        assertNull(TalkCache.getInstance().getTalk(9, false));
    }

    @Test
    public void theSessionListIsStoredAndItsActiveTalksPublished() throws Exception {
        List<List<Talk>> published = new CopyOnWriteArrayList<>();
        Subscription subscription = MessageSubjects.talksSubject.subscribe(published::add);
        try {
            MessageSession active = new MessageSession();
            active.setTargetId(2);
            active.setUnreadCount(4);
            active.setActive(true);
            // Session 2 is active with 4 unread and a last message; session 5 is built with none
            // of these set.
            active.setLastMessage(plain(700, 2, 1, "晚上好", 7000L));
            MessageSession hidden = new MessageSession();
            hidden.setTargetId(5);
            Command.GetMessageSessionsResponse response = new Command.GetMessageSessionsResponse();
            response.setMessageSessions(Arrays.asList(active, hidden));

            handler.dispatch(response);
            ApiServerRule.await(() -> !published.isEmpty());

            // Both sessions are stored, but only the active one, talk 2, is published, in a single
            // list.
            assertEquals(1, published.size());
            assertEquals(1, published.get(0).size());
            assertEquals(2L, published.get(0).get(0).getId());
            Talk stored = TalkCache.getInstance().getTalk(2, false);
            assertNotNull(stored);
            assertEquals(4, stored.getUnread());
            assertEquals("晚上好", stored.getSummary());
            assertNotNull(TalkCache.getInstance().getTalk(5, false));
        } finally {
            subscription.unsubscribe();
        }
    }

    /**
     * Wraps a system event in a message from 0 to user 1 at 8000; the JSON body travels as the
     * plain text.
     */
    private static Message pushEvent(long id, SystemEventType type, String json) {
        SystemEvent event = new SystemEvent();
        event.setType(type);
        Message message = plain(id, 0, 1, null, 8000L);
        message.setPlain(json);
        message.setSystemEvent(event);
        return message;
    }

    @Test
    public void aPushedCommentIsShownAsANotificationAndACalendarPushWithoutEventIsNot() {
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        Command.Deliver deliver = new Command.Deliver();
        // The comment push carries text, the calendar push has an empty extra object, and the ATME
        // push body is not JSON.
        deliver.setMessages(Arrays.asList(
                pushEvent(801, SystemEventType.COMMENT, "{\"type\":\"comment\",\"text\":\"有人评论了你\"}"),
                pushEvent(802, SystemEventType.CALENDAR, "{\"type\":\"calendar\",\"text\":\"财报日\",\"extra\":\"{}\"}"),
                pushEvent(803, SystemEventType.ATME, "not json")));

        // the user is away (the app is not in front)
        AppEngine.getInstance().active = false;
        try {
            handler.dispatch(deliver);
        } finally {
            // The flag is restored in finally so a failing dispatch cannot leave later tests with
            // the app marked away.
            AppEngine.getInstance().active = true;
        }

        // The comment is posted under id 1 with its text as the content text; ids 7 and 3 stay
        // empty, so neither of the other pushes posts there.
        Notification comment = shadowOf(manager).getNotification(1);
        assertNotNull(comment);
        assertEquals("有人评论了你", String.valueOf(comment.extras.getCharSequence(Notification.EXTRA_TEXT)));
        assertNull(shadowOf(manager).getNotification(7));
        assertNull(shadowOf(manager).getNotification(3));
    }
}
