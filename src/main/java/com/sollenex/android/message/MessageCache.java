/*
 * Reads and writes chat messages through the greenDAO MessageDao of TalkCache's session, mapping
 * rows to BizMessage and back. Every query filters on talk id and group flag together. A message
 * without a server id is stored under the key -sequence. Saving its acknowledged copy deletes that
 * row, so one message never has two rows, and toBiz turns a negative key back into id 0.
 */
package com.sollenex.android.message;

import com.sollenex.android.community.model.BizMessage;
import com.sollenex.android.message.model.Message;
import com.sollenex.android.message.model.MessageDao;
import com.sollenex.android.storage.db.cache.im.TalkCache;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The chat messages kept on this device, in the MESSAGE table beside the talks. A message not yet
 * acknowledged by the server (id 0) is kept under the negative of its sequence.
 */
public class MessageCache {
    /**
     * Created on the first getInstance call. Because the method is synchronized, concurrent first
     * calls still get a single instance.
     */
    private static MessageCache instance;

    public static synchronized MessageCache getInstance() {
        if (instance == null) {
            instance = new MessageCache();
        }
        return instance;
    }

    /**
     * The DAO is taken from TalkCache's current session on every call rather than kept here.
     */
    private MessageDao dao() {
        return TalkCache.getInstance().getSession().getMessageDao();
    }

    /** The latest messages of a talk, newest first. */
    public List<BizMessage> getLatestMessages(long talkId, boolean isGroup, int limit) {
        return toBiz(dao().queryBuilder()
                .where(MessageDao.Properties.TaldId.eq(talkId), MessageDao.Properties.IsGroup.eq(isGroup))
                .orderDesc(MessageDao.Properties.CreatedAt).limit(limit).list());
    }

    /** The messages of the same talk older than this one (or as old, when inclusive), newest first. */
    public List<BizMessage> getMessagesBefore(BizMessage from, int limit, boolean inclusive) {
        // Compares creation times in milliseconds. With inclusive set, messages with the same
        // timestamp, including from itself, are returned too.
        long time = from.getCreatedAt().getTime();
        List<BizMessage> messages = toBiz(dao().queryBuilder()
                .where(MessageDao.Properties.TaldId.eq(from.getTaldId()), MessageDao.Properties.IsGroup.eq(from.isGroup),
                        inclusive ? MessageDao.Properties.CreatedAt.le(time) : MessageDao.Properties.CreatedAt.lt(time))
                .orderDesc(MessageDao.Properties.CreatedAt).limit(limit).list());
        return messages;
    }

    public BizMessage saveMessage(BizMessage message) {
        return saveMessages(Collections.singletonList(message)).get(0);
    }

    /** Stores the messages; an acknowledged one replaces the pending row of its sequence. */
    public List<BizMessage> saveMessages(List<BizMessage> messages) {
        List<Message> rows = new ArrayList<>(messages.size());
        for (BizMessage m : messages) {
            // Example: a message sent with sequence 12 is first stored under -12. When it comes
            // back with id 5000, row -12 is deleted and row 5000 is inserted.
            if (m.getId() != 0) {
                dao().deleteByKey(-m.getSequence());
            }
            rows.add(new Message(m.getId() != 0 ? m.getId() : -m.getSequence(), m.getTaldId(), m.getSequence(),
                    m.getType(), m.getStatus(), m.getText(), m.getSummary(), m.getFromId(), m.getToId(),
                    m.isFromGroup(), m.isToGroup(), m.isGroup, m.getCreatedAt(), m.getSystemEvent(), null, false));
        }
        // Runs in one transaction. A row whose key already exists is replaced, so saving the same
        // message twice keeps a single row.
        dao().insertOrReplaceInTx(rows);
        // Returns the input list as is; its ids are not rewritten.
        return messages;
    }

    public void deleteMessage(long id, long sequence, long talkId, boolean isGroup) {
        // Matches both the row under the id and the pending row under -sequence, so whichever of
        // the two exists is removed. With id 0, both conditions name -sequence.
        dao().queryBuilder()
                .where(MessageDao.Properties.TaldId.eq(talkId), MessageDao.Properties.IsGroup.eq(isGroup),
                        dao().queryBuilder().or(MessageDao.Properties.Id.eq(id != 0 ? id : -sequence),
                                MessageDao.Properties.Id.eq(-sequence)))
                .buildDelete().executeDeleteWithoutDetachingEntities();
        // The delete skips entity detaching, so the whole identity scope is cleared to stop
        // deleted rows coming back from the cache.
        dao().detachAll();
    }

    public void deleteMessages(long talkId, boolean isGroup) {
        dao().queryBuilder()
                .where(MessageDao.Properties.TaldId.eq(talkId), MessageDao.Properties.IsGroup.eq(isGroup))
                .buildDelete().executeDeleteWithoutDetachingEntities();
        dao().detachAll();
    }

    private static List<BizMessage> toBiz(List<Message> rows) {
        List<BizMessage> messages = new ArrayList<>(rows.size());
        for (Message row : rows) {
            BizMessage m = new BizMessage();
            // A negative key marks a pending message and is read back as id 0.
            m.setId(row.getId() < 0 ? 0 : row.getId());
            m.setTaldId(row.getTaldId());
            m.setSequence(row.getSequence());
            m.setType(row.getType());
            m.setStatus(row.getStatus());
            m.setText(row.getText());
            m.setSummary(row.getSummary());
            m.setFromId(row.getFromId());
            m.setToId(row.getToId());
            m.setFromGroup(row.getIsFromGroup());
            m.setToGroup(row.getIsToGroup());
            m.isGroup = row.getIsGroup();
            m.setCreatedAt(row.getCreatedAt());
            m.setSystemEvent(row.getSystemEvent());
            messages.add(m);
        }
        return messages;
    }
}
