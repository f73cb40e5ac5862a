/*
 * Eagerly created process-wide holder for two paged groups of statuses that any code can read or
 * replace. reset drops both groups. TopicFileData is a list that also carries a type, an id and
 * paging counters.
 */
package com.sollenex.android.community;

import com.sollenex.fund.djbasiclib.model.PagedGroup;
import com.sollenex.android.community.model.Status;

import java.util.ArrayList;

public class TopicDataManager {

    private static TopicDataManager instance = new TopicDataManager();
    public PagedGroup<Status> primaryGroup = null;
    public PagedGroup<Status> secondaryGroup = null;

    private TopicDataManager()
    {

    }

    public static TopicDataManager getInstance()
    {
        return instance;
    }

    /**
     * Sets both groups to null, so readers must handle null afterwards.
     */
    public void reset()
    {
        primaryGroup = null;
        secondaryGroup = null;
    }

    public static class TopicFileData<T> extends ArrayList<T>
    {
        public String mType;
        public long mID;
        public int currentPage;
        public int totalCount;
        public int maxPage;
    }
}
