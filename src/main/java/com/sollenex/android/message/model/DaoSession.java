/*
 * Holds, for one session, the three DAOs built from the configs a DaoMaster registered. Each
 * config is cloned and given its own identity scope, so sessions do not share cached entities.
 * registerDao ties each entity class to its DAO, which the session's generic entity-based
 * operations use, and clear empties the three scopes.
 */
package com.sollenex.android.message.model;

import com.sollenex.android.community.model.IMGroup;
import com.sollenex.android.community.model.IMGroupDao;
import com.sollenex.android.community.model.Talk;
import com.sollenex.android.community.model.TalkDao;

import java.util.Map;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

public class DaoSession extends AbstractDaoSession {

    private final DaoConfig talkDaoConfig;
    private final DaoConfig messageDaoConfig;
    private final DaoConfig imGroupDaoConfig;

    private final TalkDao talkDao;
    private final MessageDao messageDao;
    private final IMGroupDao imGroupDao;

    public DaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // The map must hold an entry for each of the three DAO classes, as DaoMaster's constructor
        // registers them. A missing entry makes get return null, and the clone call then throws
        // NullPointerException.
        talkDaoConfig = daoConfigMap.get(TalkDao.class).clone();
        talkDaoConfig.initIdentityScope(type);

        messageDaoConfig = daoConfigMap.get(MessageDao.class).clone();
        messageDaoConfig.initIdentityScope(type);

        imGroupDaoConfig = daoConfigMap.get(IMGroupDao.class).clone();
        imGroupDaoConfig.initIdentityScope(type);

        // Each DAO is created only after its config is scoped, and each receives this session.
        talkDao = new TalkDao(talkDaoConfig, this);
        messageDao = new MessageDao(messageDaoConfig, this);
        imGroupDao = new IMGroupDao(imGroupDaoConfig, this);

        registerDao(Talk.class, talkDao);
        registerDao(Message.class, messageDao);
        registerDao(IMGroup.class, imGroupDao);
    }

    /**
     * Empties the identity caches; later loads read fresh rows and build new objects instead of
     * returning earlier ones.
     */
    public void clear() {
        talkDaoConfig.clearIdentityScope();
        messageDaoConfig.clearIdentityScope();
        imGroupDaoConfig.clearIdentityScope();
    }

    public TalkDao getTalkDao() {
        return talkDao;
    }

    public MessageDao getMessageDao() {
        return messageDao;
    }

    public IMGroupDao getIMGroupDao() {
        return imGroupDao;
    }

}
