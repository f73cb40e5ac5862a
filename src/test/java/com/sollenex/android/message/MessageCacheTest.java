/*
 * Exercises the MessageCache singleton for talk 42. A pending row with id 0 is replaced when a
 * message with the same sequence is saved, and the latest messages come newest first. Paging
 * backwards honours its limit, and deletion removes either one row or every row of the talk.
 */
package com.sollenex.android.message;

import static org.junit.Assert.assertEquals;

import com.sollenex.android.community.model.BizMessage;

import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MessageCacheTest {

    /**
     * Every message belongs to talk 42 and sender 1, and its text is derived from the sequence so
     * rows stay distinct.
     */
    private static BizMessage message(long id, long sequence, long time) {
        BizMessage m = new BizMessage();
        m.setId(id);
        m.setSequence(sequence);
        m.setTaldId(42L);
        m.setFromId(1L);
        m.setText("m" + sequence);
        m.setCreatedAt(new Date(time));
        return m;
    }

    @Test
    public void anAcknowledgedMessageReplacesItsPendingRowAndHistoryPagesBackwards() {
        MessageCache cache = MessageCache.getInstance();
        cache.saveMessages(Arrays.asList(message(100L, 1L, 1000L), message(0L, 2L, 2000L)));
        // Message 101 shares sequence 2 with the id-0 row saved above, so the cache ends with 100,
        // 101 and 102 rather than four rows, as the size of 3 below shows.
        cache.saveMessage(message(101L, 2L, 2000L));
        cache.saveMessage(message(102L, 3L, 3000L));

        List<BizMessage> latest = cache.getLatestMessages(42L, false, 10);
        assertEquals(3, latest.size());
        assertEquals(102L, latest.get(0).getId());
        assertEquals(101L, latest.get(1).getId());

        List<BizMessage> before = cache.getMessagesBefore(latest.get(0), 10, false);
        assertEquals(2, before.size());
        assertEquals(1, cache.getMessagesBefore(latest.get(0), 1, false).size());

        cache.deleteMessage(101L, 2L, 42L, false);
        assertEquals(2, cache.getLatestMessages(42L, false, 10).size());
        cache.deleteMessages(42L, false);
        assertEquals(0, cache.getLatestMessages(42L, false, 10).size());
    }
}
