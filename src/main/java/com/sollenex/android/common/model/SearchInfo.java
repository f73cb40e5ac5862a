/*
 * A search result over several kinds of thing, held as plain fields that callers fill through the
 * setters and read back through the getters. Stocks, users, discussions, topics and lives each
 * pair a list with a SearchMeta that carries the count, the page, the last page and the query id.
 * The cube list is the only list with no meta of its own. The stock group also carries a tag, an
 * advert and a single live entry beside its list. Every field is null until its setter is called,
 * and no getter puts in a default.
 */
package com.sollenex.android.common.model;

import com.sollenex.android.community.model.Status;
import com.sollenex.android.community.model.User;
import com.sollenex.android.cube.model.Cube;
import com.sollenex.android.cube.model.LiveSearchModel;
import com.sollenex.android.cube.model.TopicModel;
import com.sollenex.temp.stock.Stock;

import java.util.ArrayList;

/**
 * A search result over all kinds: the lists of stocks, users, discussions, cubes, topics and lives
 * found, each with its meta, plus the stock group's advert, topic and live.
 */
public class SearchInfo {

    private ArrayList<Stock> stockList;
    /**
     * Paging data for stockList. It is set separately, so it can be present while the list is
     * null, or absent while the list is set.
     */
    private SearchMeta stockMeta;
    private SearchTag stockTag;
    /**
     * The advert, the tag above it and liveSearch belong to the stock group. They are not part of
     * any list, so they are shown beside the results rather than among them.
     */
    private SearchAdVert advert;
    private LiveSearchModel liveSearch;
    private ArrayList<User> userList;
    private SearchMeta userMeta;
    private ArrayList<Status> statusList;
    private SearchMeta statusMeta;
    /**
     * Cubes have no SearchMeta field, so nothing here tells how many cubes exist in all or whether
     * more pages follow.
     */
    private ArrayList<Cube> cubeList;
    private ArrayList<TopicModel> topicList;
    private SearchMeta topicMeta;
    private ArrayList<LiveSearchModel> liveList;
    private SearchMeta liveMeta;

    /**
     * The getters return the stored list itself, not a copy, so a caller that adds to or removes
     * from it changes this object.
     */
    public ArrayList<Stock> getStockList() {
        return stockList;
    }

    /**
     * The setters keep the caller's reference, so later changes the caller makes to that list show
     * up here too.
     */
    public void setStockList(ArrayList<Stock> stockList) {
        this.stockList = stockList;
    }

    public SearchMeta getStockMeta() {
        return stockMeta;
    }

    public void setStockMeta(SearchMeta stockMeta) {
        this.stockMeta = stockMeta;
    }

    public SearchTag getStockTag() {
        return stockTag;
    }

    public void setStockTag(SearchTag stockTag) {
        this.stockTag = stockTag;
    }

    public SearchAdVert getAdvert() {
        return advert;
    }

    public void setAdvert(SearchAdVert advert) {
        this.advert = advert;
    }

    public LiveSearchModel getLiveSearch() {
        return liveSearch;
    }

    public void setLiveSearch(LiveSearchModel liveSearch) {
        this.liveSearch = liveSearch;
    }

    public ArrayList<User> getUserList() {
        return userList;
    }

    public void setUserList(ArrayList<User> userList) {
        this.userList = userList;
    }

    public SearchMeta getUserMeta() {
        return userMeta;
    }

    public void setUserMeta(SearchMeta userMeta) {
        this.userMeta = userMeta;
    }

    public ArrayList<Status> getStatusList() {
        return statusList;
    }

    public void setStatusList(ArrayList<Status> statusList) {
        this.statusList = statusList;
    }

    public SearchMeta getStatusMeta() {
        return statusMeta;
    }

    public void setStatusMeta(SearchMeta statusMeta) {
        this.statusMeta = statusMeta;
    }

    public ArrayList<Cube> getCubeList() {
        return cubeList;
    }

    public void setCubeList(ArrayList<Cube> cubeList) {
        this.cubeList = cubeList;
    }

    public ArrayList<TopicModel> getTopicList() {
        return topicList;
    }

    public void setTopicList(ArrayList<TopicModel> topicList) {
        this.topicList = topicList;
    }

    public SearchMeta getTopicMeta() {
        return topicMeta;
    }

    public void setTopicMeta(SearchMeta topicMeta) {
        this.topicMeta = topicMeta;
    }

    public ArrayList<LiveSearchModel> getLiveList() {
        return liveList;
    }

    public void setLiveList(ArrayList<LiveSearchModel> liveList) {
        this.liveList = liveList;
    }

    public SearchMeta getLiveMeta() {
        return liveMeta;
    }

    public void setLiveMeta(SearchMeta liveMeta) {
        this.liveMeta = liveMeta;
    }
}
