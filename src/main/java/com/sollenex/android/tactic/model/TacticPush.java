package com.sollenex.android.tactic.model;

import com.google.gson.annotations.SerializedName;
import java.util.ArrayList;
import java.util.Date;

/**
 * One push of a tactic: when it was updated and the stocks it names. stockCount is the number of
 * stocks of the whole push; stocks may hold only the first of them.
 */
public class TacticPush {
    private long id;
    private Tactic tactic;
    @SerializedName("updated_at")
    private Date updatedAt;
    @SerializedName("stock_count")
    private int stockCount;
    private ArrayList<PushStock> stocks;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public Tactic getTactic() {
        return tactic;
    }

    public void setTactic(Tactic tactic) {
        this.tactic = tactic;
    }

    public Date getUpdatedAt() {
        return updatedAt;
    }

    public void setUpdatedAt(Date updatedAt) {
        this.updatedAt = updatedAt;
    }

    public int getStockCount() {
        return stockCount;
    }

    public void setStockCount(int stockCount) {
        this.stockCount = stockCount;
    }

    public ArrayList<PushStock> getStocks() {
        return stocks;
    }

    public void setStocks(ArrayList<PushStock> stocks) {
        this.stocks = stocks;
    }
}
