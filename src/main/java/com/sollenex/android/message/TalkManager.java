package com.sollenex.android.message;

import com.sollenex.android.community.model.BizMessage;
import com.sollenex.android.community.model.IMGroup;
import com.sollenex.android.community.model.Talk;
import com.sollenex.android.data.db.user.cache.UserCacheManager;
import com.sollenex.android.storage.db.cache.im.TalkCache;

import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The talks and IM groups of the chat screens as kept on this device (the TALK and IMGROUP tables
 * of the message database).
 */
public class TalkManager {
    private static TalkManager instance;

    public static synchronized TalkManager getInstance() {
        if (instance == null) {
            instance = new TalkManager();
        }
        return instance;
    }

    /** The stored group of this id, or null. */
    public IMGroup getGroup(long id) {
        return TalkCache.getInstance().getSession().getIMGroupDao().load(id);
    }

    /** Replaces the stored copy of the group with this one (fresh from the server). */
    public void removeGroup(IMGroup group) {
        TalkCache.getInstance().getSession().getIMGroupDao().insertOrReplace(group);
    }

    /** Brings each message's talk up to it: summary, time, active; the talk is made if none is stored. */
    public void updateTalks(List<BizMessage> messages) {
        for (BizMessage message : messages) {
            Talk talk = TalkCache.getInstance().getTalk(message.getTaldId(), message.isGroup);
            if (talk == null) {
                talk = new Talk();
                talk.setId(message.getTaldId());
                talk.setGroup(message.isGroup);
            }
            Date time = message.getCreatedAt();
            if (talk.getLastTime() == null || (time != null && !time.before(talk.getLastTime()))) {
                talk.setSummary(message.getSummary());
                talk.setLastTime(time);
            }
            talk.setActive(true);
            TalkCache.getInstance().saveTalk(talk);
        }
    }

    /** Clears the unread count of the talk with this user or group. */
    public void markRead(long id, boolean isGroup) {
        Talk talk = TalkCache.getInstance().getTalk(id, isGroup);
        if (talk != null) {
            talk.setUnread(0);
            talk.setReadAt(new Date());
            TalkCache.getInstance().saveTalk(talk);
        }
    }

    /** Looks up the users of these ids on this device; the result tells the ids not stored. */
    public Loaded loadUsers(Set<Long> ids) {
        Loaded loaded = new Loaded();
        for (Long id : ids) {
            if (UserCacheManager.getInstance().getUser(id) == null) {
                loaded.missingIds.add(id);
            }
        }
        return loaded;
    }

    /** Looks up the groups of these ids on this device; the result tells the ids not stored. */
    public Loaded loadGroups(Set<Long> ids) {
        Loaded loaded = new Loaded();
        for (Long id : ids) {
            if (getGroup(id) == null) {
                loaded.missingIds.add(id);
            }
        }
        return loaded;
    }

    /**
     * The other side of each talk (ids[i], a group when groups[i]) read it up to timestamps[i]
     * (ms; -1 up to now). Talks not stored are left out.
     */
    public void setTalkReadAt(List<Long> ids, List<Boolean> groups, List<Long> timestamps) {
        for (int i = 0; i < ids.size(); i++) {
            Talk talk = TalkCache.getInstance().getTalk(ids.get(i), groups.get(i));
            if (talk != null) {
                long time = timestamps.get(i);
                talk.setTargetReadAt(time < 0 ? new Date() : new Date(time));
                TalkCache.getInstance().saveTalk(talk);
            }
        }
    }

    public void setTalkReadAtBatch(Long[] ids, Boolean[] groups, Long[] timestamps) {
        setTalkReadAt(Arrays.asList(ids), Arrays.asList(groups), Arrays.asList(timestamps));
    }

    public static class Loaded {
        private final Set<Long> missingIds = new HashSet<>();

        public Set<Long> getMissingIds() {
            return missingIds;
        }
    }
}
