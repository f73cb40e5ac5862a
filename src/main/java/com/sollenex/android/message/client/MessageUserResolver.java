package com.sollenex.android.message.client;

import com.sollenex.android.community.model.BizMessage;
import com.sollenex.android.message.TalkManager;

import java.util.HashSet;
import java.util.Set;

/**
 * The users a system event message (type 7) names that this device does not hold yet.
 */
public class MessageUserResolver {

    public static Set<Long> getMissingUserIds(TalkManager store, BizMessage message) {
        if (message.getSystemEvent() == null || message.getSystemEvent().getParticipantsIds() == null) {
            return new HashSet<>();
        }
        return store.loadUsers(new HashSet<>(message.getSystemEvent().getParticipantsIds())).getMissingIds();
    }
}
