package com.sollenex.android.storage.db.cache.im;

import com.rensara.framework.AppContext;
import com.sollenex.android.community.model.Talk;
import com.sollenex.android.community.model.TalkDao;
import com.sollenex.android.message.model.DaoMaster;
import com.sollenex.android.message.model.DaoSession;
import com.sollenex.android.message.model.Message;
import com.sollenex.android.message.model.MessageDao;

import java.util.List;

/**
 * The talks of the messages screen as kept on this device, in the TALK table of the message
 * database.
 */
public class TalkCache {
    private static TalkCache instance;

    private final DaoSession session;

    private TalkCache(DaoSession session) {
        this.session = session;
    }

    public static synchronized TalkCache getInstance() {
        if (instance == null) {
            instance = new TalkCache(DaoMaster.newDevSession(AppContext.get(), "im.db"));
        }
        return instance;
    }

    public DaoSession getSession() {
        return session;
    }

    /**
     * The stored talk with this user or group, or null.
     */
    public Talk getTalk(long id, boolean isGroup) {
        return session.getTalkDao().queryBuilder()
                .where(TalkDao.Properties.Id.eq(id), TalkDao.Properties.IsGroup.eq(isGroup))
                .unique();
    }

    public void saveTalk(Talk talk) {
        session.getTalkDao().insertOrReplace(talk);
    }

    public void saveTalks(List<Talk> talks) {
        session.getTalkDao().insertOrReplaceInTx(talks);
    }

    /**
     * The active talks that are (or are not) collapsed into the folded list, pinned ones first,
     * then the latest first.
     */
    public List<Talk> getTalks(boolean collapsed) {
        return session.getTalkDao().queryBuilder()
                .where(TalkDao.Properties.Active.eq(true), TalkDao.Properties.Collapsed.eq(collapsed))
                .orderDesc(TalkDao.Properties.IsTop, TalkDao.Properties.LastTime)
                .list();
    }

    /** The highest server id of the messages cached for the talk, 0 when none is. */
    public Long getMaxMessageId(long talkId, boolean isGroup) {
        List<Message> latest = session.getMessageDao().queryBuilder()
                .where(MessageDao.Properties.TaldId.eq(talkId), MessageDao.Properties.IsGroup.eq(isGroup))
                .orderDesc(MessageDao.Properties.Id)
                .limit(1)
                .list();
        return latest.isEmpty() ? 0L : latest.get(0).getId();
    }
}
