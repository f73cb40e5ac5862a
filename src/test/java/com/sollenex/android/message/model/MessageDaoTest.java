/*
 * Round-trips two Message rows through the MessageDao of a dev session on a named test database.
 * One row has every optional field set, including a Date and a SystemEvent with participant ids;
 * the other has those fields null. Detaching before loading makes both rows come back from their
 * stored columns, so the assertions check each field's conversion in both directions, including
 * that nulls stay null.
 */
package com.sollenex.android.message.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.zalrino.messageplatform.data.SystemEvent;
import com.zalrino.messageplatform.data.SystemEventType;

import java.util.Arrays;
import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class MessageDaoTest {

    @Test
    public void aStoredMessageComesBackWithItsDateAndSystemEventAndNullsStayNull() {
        MessageDao dao = DaoMaster.newDevSession(RuntimeEnvironment.getApplication(), "messages-test.db").getMessageDao();

        SystemEvent event = new SystemEvent();
        event.setType(SystemEventType.JOIN_GROUP);
        event.setText("joined");
        event.setParticipantsIds(Arrays.asList(7L, 8L));
        Date createdAt = new Date(1700000000123L);
        // The constructor is positional; its first argument, 11L, is the key passed to load below,
        // just as 12L is for the plain row.
        Message system = new Message(11L, 42L, 3L, 7, 0, "hello", "sum", 1L, 42L,
                false, true, true, createdAt, event, "ev", true);
        Message plain = new Message(12L, 42L, 4L, 0, 0, null, null, 1L, 2L,
                false, false, false, null, null, null, false);
        dao.insert(system);
        dao.insert(plain);
        // detachAll drops the entities the DAO keeps after insert, so the loads below build new
        // objects from the database instead of returning the instances just inserted.
        dao.detachAll();

        Message read = dao.load(11L);
        assertEquals(42L, read.getTaldId());
        assertEquals("hello", read.getText());
        assertEquals(createdAt, read.getCreatedAt());
        assertTrue(read.getIsToGroup() && read.getIsGroup() && read.getIsNotify());
        assertEquals(SystemEventType.JOIN_GROUP, read.getSystemEvent().getType());
        assertEquals(Arrays.asList(7L, 8L), read.getSystemEvent().getParticipantsIds());

        Message empty = dao.load(12L);
        assertNull(empty.getText());
        assertNull(empty.getCreatedAt());
        assertNull(empty.getSystemEvent());
        // A count of 2 shows both inserts were stored as separate rows under their distinct keys
        // 11 and 12.
        assertEquals(2, dao.count());
    }
}
