/*
 * Drives RecentTalkActivity over talks stored straight in TalkCache. The list shows pinned talks
 * first and leaves out folded ones. Tapping the title clears the unread counts of the listed talk
 * while the folded one keeps its count, and tapping a row starts ChatActivity with that talk.
 */
package com.sollenex.android.message;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.sollenex.android.R;
import com.sollenex.android.community.model.Talk;
import com.sollenex.android.storage.db.cache.im.TalkCache;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Date;

import butterknife.internal.DebouncingOnClickListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RecentTalkActivityTest {

    @Test
    public void listsTheStoredTalksPinnedFirstAndTheTitleClearsTheUnreadCounts() throws Exception {
        // Talk 8 is pinned but older (500) than talk 7 (1000), so its first place comes from
        // pinning, not time; talk 9 is the newest (2000) but folded, so the list holds 2 rows.
        Talk older = new Talk(7L, false, true, false, 2, null, "alice", "alice", "hi", new Date(1000L),
                null, null, true, false, 0);
        Talk pinned = new Talk(8L, true, true, true, 0, null, "group", "group", "yo", new Date(500L),
                null, null, true, false, 0);
        Talk folded = new Talk(9L, false, true, false, 1, null, "bob", "bob", "x", new Date(2000L),
                null, null, true, true, 0);
        // the cache outlives a test: start from an empty talk table
        TalkCache.getInstance().getSession().getTalkDao().deleteAll();
        TalkCache.getInstance().saveTalks(Arrays.asList(older, pinned, folded));

        RecentTalkActivity activity = Robolectric.buildActivity(RecentTalkActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.list_view);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals(8L, ((Talk) list.getAdapter().getItem(0)).getId());
        assertEquals(7L, ((Talk) list.getAdapter().getItem(1)).getId());

        // butterknife re-enables clicks by a main-thread post, which an earlier test's looper reset may drop
        Field enabled = DebouncingOnClickListener.class.getDeclaredField("enabled");
        // set(null, ...) works because the field is static; making it accessible lets the test
        // write it from outside its class.
        enabled.setAccessible(true);
        enabled.set(null, true);
        activity.findViewById(R.id.action_title).performClick();
        // Talk 7 drops from 2 unread to 0 while the folded talk 9 keeps its 1.
        assertEquals(0, TalkCache.getInstance().getTalk(7L, false).getUnread());
        assertEquals(1, TalkCache.getInstance().getTalk(9L, false).getUnread());
    }

    @Test
    public void aRowOpensItsChat() {
        Talk talk = new Talk(7L, false, true, false, 0, null, "alice", "alice", "hi", new Date(1000L),
                null, null, true, false, 0);
        TalkCache.getInstance().getSession().getTalkDao().deleteAll();
        TalkCache.getInstance().saveTalks(Arrays.asList(talk));

        RecentTalkActivity activity = Robolectric.buildActivity(RecentTalkActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.list_view);
        // A real row view from the adapter is passed so the click goes through the list's item
        // listener as a user's tap would.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);

        // The shadow only records the started intent, so ChatActivity is not actually created and
        // the test reads the intent's target and extra directly.
        Intent chat = shadowOf(activity).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals(7L, ((Talk) chat.getParcelableExtra("talk")).getId());
    }
}
