/*
 * Read-only holder: the private fields have no setters here, so their values come from whatever
 * fills them from outside the class, and each getter hands its field back unchanged.
 */
package com.sollenex.fund.commonlib.model.plan;

import java.util.List;

/**
 * Articles by the managers of a group plan.
 */
public class GroupPlanIntoManagerArticles {
    private List<Item> itemList;

    /**
     * Returns the list itself, not a copy, or null when no list was filled.
     */
    public List<Item> getItemList() {
        return itemList;
    }

    /**
     * One article with its manager's name and image and its counts.
     */
    public static class Item {
        private String articleUrl;
        private String articleTitle;
        private String managerName;
        private String managerImg;
        private int reply_num;
        private int likeCount;
        /**
         * A long that reads 0 when unset, as do both int counts.
         */
        private long pushDate;

        public String getArticleUrl() {
            return articleUrl;
        }

        public String getArticleTitle() {
            return articleTitle;
        }

        public String getManagerName() {
            return managerName;
        }

        public String getManagerImg() {
            return managerImg;
        }

        public int getReply_num() {
            return reply_num;
        }

        public int getLikeCount() {
            return likeCount;
        }

        public long getPushDate() {
            return pushDate;
        }
    }
}
