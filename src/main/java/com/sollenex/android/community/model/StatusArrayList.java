/*
 * A list of Status items that also carries paging cursors and four lists of recommendation cards,
 * grouped by what each card holds. The list contents come from ArrayList itself, while the extra
 * fields are plain state set and read through accessors. hasMore decides whether another page
 * exists from nextMaxId alone.
 */
package com.sollenex.android.community.model;

import com.sollenex.android.cube.model.Cube;

import java.util.ArrayList;
import java.util.List;

public class StatusArrayList extends ArrayList<Status> {
    
    /**
     * Setting nextMaxId to -1 marks that no further page exists; its default of 0 counts as more.
     */
    private long nextMaxId;
    private long nextSinceId;
    private long nextId;
    
    /**
     * Each card list starts as null and stays null until its setter is called, so callers must
     * check for null before iterating.
     */
    private List<RecommendCard<Status>> mRecommendStatusCardList;
    private List<RecommendCard<User>> mRecommendUserCardList;
    private List<RecommendCard<RecommendStock>> mRecommendStockCardList;
    private List<RecommendCard<Cube>> mRecommendCubeCardList;

    public List<RecommendCard<Status>> getRecommendStatusCardList() {
        return mRecommendStatusCardList;
    }

    public void setRecommendStatusCardList(List<RecommendCard<Status>> recommendCardList) {
        this.mRecommendStatusCardList = recommendCardList;
    }

    public List<RecommendCard<User>> getRecommendUserCardList() {
        return mRecommendUserCardList;
    }

    public void setRecommendUserCardList(List<RecommendCard<User>> mRecommendUserCardList) {
        this.mRecommendUserCardList = mRecommendUserCardList;
    }

    public List<RecommendCard<RecommendStock>> getRecommendStockCardList() {
        return mRecommendStockCardList;
    }

    public void setRecommendStockCardList(List<RecommendCard<RecommendStock>> mRecommendStockCardList) {
        this.mRecommendStockCardList = mRecommendStockCardList;
    }

    public List<RecommendCard<Cube>> getRecommendCubeCardList() {
        return mRecommendCubeCardList;
    }

    public void setRecommendCubeCardList(List<RecommendCard<Cube>> mRecommendCubeCardList) {
        this.mRecommendCubeCardList = mRecommendCubeCardList;
    }

    public long getNextId() {
        return nextId;
    }

    public void setNextId(long nextId) {
        this.nextId = nextId;
    }

    public long getNextMaxId() {
        return nextMaxId;
    }

    public void setNextMaxId(long nextMaxId) {
        this.nextMaxId = nextMaxId;
    }
    
    public long getNextSinceId() {
        return nextSinceId;
    }

    public void setNextSinceId(long nextSinceId) {
        this.nextSinceId = nextSinceId;
    }
    
    /**
     * Example: a fresh list with nextMaxId 0 returns true, and after setNextMaxId(-1) it returns
     * false. nextSinceId and nextId play no part.
     */
    public boolean hasMore() {
        return nextMaxId != -1;
    }

}
