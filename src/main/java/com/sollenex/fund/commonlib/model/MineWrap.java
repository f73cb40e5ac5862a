/*
 * Groups several data blocks into one object: an analysis flag that starts false, an achievement
 * entry whose text fields start absent, an unread count, and holding, level and account blocks.
 */
package com.sollenex.fund.commonlib.model;

import com.sollenex.fund.djbasiclib.optional.Optional;

public class MineWrap {
    public boolean needShowAnalysis = false;
    public Achievement achievement;
    public Summary holdingSummary;
    public UnreadCount unreadCount;
    public UserLevel level;
    public AccountAndCards account;

    public static class Achievement {
        public Optional<String> image = Optional.absent();
        public Optional<String> btnUrl = Optional.absent();
        public Optional<String> btnName = Optional.absent();
        public Optional<String> title = Optional.absent();
    }

    public static class UnreadCount {
        public int result;
    }
}
