package com.sollenex.android.data;

import android.content.Context;
import android.os.Parcel;

import com.sollenex.android.SnowBallApplication;
import com.sollenex.android.community.model.BizMessage;
import com.sollenex.android.community.model.IMGroup;
import com.sollenex.android.community.model.Talk;
import com.sollenex.android.data.db.user.cache.UserCacheManager;
import com.sollenex.android.message.MessageCache;
import com.sollenex.android.message.TalkManager;
import com.sollenex.android.message.model.MessageDao;
import com.sollenex.android.model.Group;
import com.sollenex.android.model.User;
import com.sollenex.android.storage.db.cache.im.TalkCache;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;

/**
 * What the app keeps of the user's data between starts, in its files folder; for the messenger
 * service, the chat's talks, messages, groups and people, in the message database (TalkCache,
 * MessageCache) and the user cache.
 */
public class UserStore {
    private static UserStore instance;

    private final File dir;

    private UserStore(Context context) {
        this.dir = context.getFilesDir();
    }

    public static synchronized UserStore getInstance(Context context) {
        if (instance == null) {
            instance = new UserStore(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * Writes the user's own group as a JSON array, replacing the one stored before.
     */
    public void saveGroup(Group group) {
        try (FileOutputStream out = new FileOutputStream(new File(dir, "my_group.json"))) {
            out.write(new JSONArray(group).toString().getBytes("UTF-8"));
        } catch (IOException e) {
            com.sollenex.android.util.ErrorHandler.handleException(null, e);
        }
    }

    /**
     * Keeps the user (as its parcel) under its id, replacing the one kept before.
     */
    public void saveUser(User user) {
        Parcel parcel = Parcel.obtain();
        try (FileOutputStream out = new FileOutputStream(userFile(user.getUserId()))) {
            user.writeToParcel(parcel, 0);
            out.write(parcel.marshall());
        } catch (IOException e) {
            com.sollenex.android.util.ErrorHandler.handleException(null, e);
        } finally {
            parcel.recycle();
        }
    }

    /**
     * The user kept under this id, or null when none is kept.
     */
    public User getUserById(long userId) {
        File file = userFile(userId);
        if (!file.exists()) {
            return null;
        }
        Parcel parcel = readParcel(file);
        if (parcel == null) {
            return null;
        }
        try {
            return User.CREATOR.createFromParcel(parcel);
        } finally {
            parcel.recycle();
        }
    }

    /** The parcel kept in the file, at its start; null when the file cannot be read. */
    private static Parcel readParcel(File file) {
        Parcel parcel = Parcel.obtain();
        try (FileInputStream in = new FileInputStream(file)) {
            byte[] data = new byte[(int) file.length()];
            int read = 0;
            while (read < data.length) {
                int n = in.read(data, read, data.length - read);
                if (n < 0) {
                    break;
                }
                read += n;
            }
            parcel.unmarshall(data, 0, read);
            parcel.setDataPosition(0);
            return parcel;
        } catch (IOException e) {
            com.sollenex.android.util.ErrorHandler.handleException(null, e);
            parcel.recycle();
            return null;
        }
    }

    /** The stored one-to-one talk with this user (the older profile screen's chat button), or null. */
    public Talk getTalkByUserId(long userId) {
        return TalkCache.getInstance().getTalk(userId, false);
    }

    public void saveTalk(Talk talk) {
        TalkCache.getInstance().saveTalk(talk);
    }

    private File userFile(long userId) {
        File users = new File(dir, "users");
        users.mkdirs();
        return new File(users, userId + ".user");
    }

    // ---- chat (MessengerService) --------------------------------------------------------------

    /** The active talks that are (or are not) folded away, pinned first, then the latest. */
    public List<Talk> getTalks(boolean collapsed) {
        return TalkCache.getInstance().getTalks(collapsed);
    }

    /**
     * The entry that stands for the folded talks in the recent talks (collapsed, with their unread
     * total and the last message of the latest), or null when no talk is folded.
     */
    public Talk getExtraTalk() {
        List<Talk> folded = TalkCache.getInstance().getTalks(true);
        if (folded.isEmpty()) {
            return null;
        }
        Talk extra = new Talk();
        extra.setActive(true);
        extra.setCollapsed(true);
        int unread = 0;
        for (Talk talk : folded) {
            unread += talk.getUnread();
            if (talk.getLastTime() != null && (extra.getLastTime() == null || talk.getLastTime().after(extra.getLastTime()))) {
                extra.setLastTime(talk.getLastTime());
                extra.setSummary(talk.getSummary());
            }
        }
        extra.setUnread(unread);
        return extra;
    }

    public void saveTalks(List<Talk> talks) {
        TalkCache.getInstance().saveTalks(talks);
    }

    public IMGroup getIMGroup(long id) {
        return TalkManager.getInstance().getGroup(id);
    }

    public void saveIMGroup(IMGroup group) {
        TalkManager.getInstance().removeGroup(group);
    }

    public void saveIMGroups(List<IMGroup> groups) {
        for (IMGroup group : groups) {
            saveIMGroup(group);
        }
    }

    public com.sollenex.android.community.model.User getUser(long id) {
        return UserCacheManager.getInstance().getUser(id);
    }

    public void saveUser(com.sollenex.android.community.model.User user) {
        UserCacheManager.getInstance().saveUser(user);
    }

    public void saveUsers(List<com.sollenex.android.community.model.User> users) {
        UserCacheManager.getInstance().saveUsers(users);
    }

    /**
     * The friends of the older contacts page: the people kept who follow the user and whom the user
     * follows.
     */
    public List<com.sollenex.android.community.model.User> getFriends() {
        List<com.sollenex.android.community.model.User> friends = new ArrayList<com.sollenex.android.community.model.User>();
        for (com.sollenex.android.community.model.User user : UserCacheManager.getInstance().getUsers()) {
            if (user.isFollowing() && user.isFollowMe()) {
                friends.add(user);
            }
        }
        return friends;
    }

    /**
     * Stores the messages not stored before (a message the server sends again is left out) and
     * brings their talks up to them; each one from someone else adds one to its talk's unread
     * count. Returns the messages it stored.
     */
    public ArrayList<BizMessage> saveMessages(ArrayList<BizMessage> messages) {
        MessageDao dao = TalkCache.getInstance().getSession().getMessageDao();
        ArrayList<BizMessage> saved = new ArrayList<BizMessage>();
        for (BizMessage message : messages) {
            if (message.getId() == 0 || dao.load(message.getId()) == null) {
                saved.add(message);
            }
        }
        MessageCache.getInstance().saveMessages(saved);
        TalkManager.getInstance().updateTalks(saved);
        long userId = SnowBallApplication.getCurrentUserId();
        for (BizMessage message : saved) {
            if (!message.isByMyself(userId)) {
                Talk talk = TalkCache.getInstance().getTalk(message.getTaldId(), message.isGroup);
                talk.setUnread(talk.getUnread() + 1);
                TalkCache.getInstance().saveTalk(talk);
            }
        }
        return saved;
    }

    /**
     * The unread messages of the talks that are (or are not) folded away, summed.
     */
    public int getUnreadCount(boolean collapsed) {
        int count = 0;
        for (Talk talk : TalkCache.getInstance().getTalks(collapsed)) {
            count += talk.getUnread();
        }
        return count;
    }

    /**
     * The talk is read up to the message of this sequence: its unread count becomes the number of
     * its stored messages from others after it.
     */
    public void setReadSeq(long talkId, long seq) {
        Talk talk = TalkCache.getInstance().getSession().getTalkDao().load(talkId);
        if (talk != null) {
            long unread = TalkCache.getInstance().getSession().getMessageDao().queryBuilder()
                    .where(MessageDao.Properties.TaldId.eq(talkId), MessageDao.Properties.IsGroup.eq(talk.isGroup()),
                            MessageDao.Properties.Sequence.gt(seq),
                            MessageDao.Properties.FromId.notEq(SnowBallApplication.getCurrentUserId()))
                    .count();
            talk.setUnread((int) unread);
            TalkCache.getInstance().saveTalk(talk);
        }
    }

    /** The user read the whole talk: no unread message is left in it. */
    public void clearTalkUnread(long talkId) {
        Talk talk = TalkCache.getInstance().getSession().getTalkDao().load(talkId);
        if (talk != null) {
            TalkManager.getInstance().markRead(talkId, talk.isGroup());
        }
    }

    /** The other side of the talk read everything the user sent in it. */
    public void clearUnreadFrom(long talkId) {
        Talk talk = TalkCache.getInstance().getSession().getTalkDao().load(talkId);
        if (talk != null) {
            talk.setTargetReadAt(new Date());
            TalkCache.getInstance().saveTalk(talk);
        }
    }

    // ---- the older profile editor (UpdateUserInfoActivity) and portfolio (CustomStockFragment) ---

    /**
     * Changes the picture ("profileImageUrl") of the user kept under this id; nothing is kept for
     * an id not kept before.
     */
    public void updateUser(android.content.ContentValues values, String userId) {
        User user = getUserById(Long.parseLong(userId));
        if (user == null) {
            return;
        }
        if (values.containsKey("profileImageUrl")) {
            user.setProfileImageUrl(values.getAsString("profileImageUrl"));
        }
        saveUser(user);
    }

    /**
     * Keeps the rows of the portfolio last shown (their parcels), replacing those kept before.
     */
    public void saveCachedPortFolios(Group<com.sollenex.android.model.PortFolio> portFolios) {
        Parcel parcel = Parcel.obtain();
        try (FileOutputStream out = new FileOutputStream(new File(dir, "portfolios.cache"))) {
            parcel.writeTypedList(portFolios);
            out.write(parcel.marshall());
        } catch (IOException e) {
            com.sollenex.android.util.ErrorHandler.handleException(null, e);
        } finally {
            parcel.recycle();
        }
    }

    /**
     * The portfolio rows kept last, or an empty group when none are kept.
     */
    public Group<com.sollenex.android.model.PortFolio> getCachedPortFolios() {
        Group<com.sollenex.android.model.PortFolio> group = new Group<com.sollenex.android.model.PortFolio>();
        File file = new File(dir, "portfolios.cache");
        if (!file.exists()) {
            return group;
        }
        Parcel parcel = readParcel(file);
        if (parcel != null) {
            parcel.readTypedList(group, com.sollenex.android.model.PortFolio.CREATOR);
            parcel.recycle();
        }
        return group;
    }
}
