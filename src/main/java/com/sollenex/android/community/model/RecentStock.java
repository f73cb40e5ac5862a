/*
 * Pairs two lists of PostStock that Gson reads from recent_stocks and possible_stocks; either list
 * stays null when its key is absent. The class is Serializable, so Java serialization of an
 * instance succeeds only if PostStock and the list implementation are serializable too.
 */
package com.sollenex.android.community.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class RecentStock implements Serializable {

    @SerializedName("recent_stocks")
    @Expose
    private List<PostStock> recentStocks;

    @SerializedName("possible_stocks")
    @Expose
    private List<PostStock> possibleStocks;

    public List<PostStock> getRecentStocks() {
        return recentStocks;
    }

    public void setRecentStocks(List<PostStock> recentStocks) {
        this.recentStocks = recentStocks;
    }

    public List<PostStock> getPossibleStocks() {
        return possibleStocks;
    }

    public void setPossibleStocks(List<PostStock> possibleStocks) {
        this.possibleStocks = possibleStocks;
    }
}
