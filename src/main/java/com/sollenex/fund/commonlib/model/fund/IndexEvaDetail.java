/*
 * Holds one index valuation record as parsed from JSON: each private field is bound to a JSON key
 * by @SerializedName, and plain getter and setter pairs give read and write access. The class
 * keeps no logic or checks, so values arrive exactly as the source sends them.
 */
package com.sollenex.fund.commonlib.model.fund;

import com.google.gson.annotations.SerializedName;

public class IndexEvaDetail {
    /**
     * Primitive fields such as id, pe and pb read as 0 when the key is absent, so a zero cannot be
     * told apart from a missing value.
     */
    @SerializedName("id")
    private long id;
    @SerializedName("index_code")
    private String indexCode;
    @SerializedName("name")
    private String name;
    @SerializedName("pe")
    private double pe;
    @SerializedName("pb")
    private double pb;
    @SerializedName("pe_percentile")
    private double pePercentile;
    @SerializedName("pb_percentile")
    private double pbPercentile;
    @SerializedName("roe")
    private double roe;
    /**
     * The JSON keys yeild and bond_yeild are matched as spelled; renaming the Java field is
     * harmless, but the key string must stay as the source sends it.
     */
    @SerializedName("yeild")
    private double yeild;
    /**
     * ts, created_at and updated_at are kept as raw long values with no conversion.
     */
    @SerializedName("ts")
    private long ts;
    @SerializedName("eva_type")
    private String evaType;
    /**
     * evaType and evaTypeInt come from two separate keys, eva_type and eva_type_int; nothing here
     * keeps them consistent.
     */
    @SerializedName("eva_type_int")
    private int evaTypeInt;
    @SerializedName("url")
    private String url;
    @SerializedName("bond_yeild")
    private double bondYeild;
    /**
     * Field names drop the d of the keys: createAt is read from created_at and updateAt from
     * updated_at.
     */
    @SerializedName("created_at")
    private long createAt;
    @SerializedName("updated_at")
    private long updateAt;
    @SerializedName("peg")
    private double peg;
    /**
     * pbFlag defaults to false when absent, the same as an explicit false.
     */
    @SerializedName("pb_flag")
    private boolean pbFlag;

    /**
     * The over-history values are doubles like pe and pb and default to 0 when absent.
     */
    @SerializedName("pb_over_history")
    private double pbOverHistory;
    @SerializedName("pe_over_history")
    private double peOverHistory;

    /**
     * date stays a string, unlike the long timestamp fields, so no parsing happens here.
     */
    @SerializedName("date")
    private String date;

    /**
     * The field tType maps to the key ttype, and its accessors are named gettType and settType.
     */
    @SerializedName("ttype")
    private String tType;


    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getIndexCode() {
        return indexCode;
    }

    public void setIndexCode(String indexCode) {
        this.indexCode = indexCode;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public double getPe() {
        return pe;
    }

    public void setPe(double pe) {
        this.pe = pe;
    }

    public double getPb() {
        return pb;
    }

    public void setPb(double pb) {
        this.pb = pb;
    }

    public double getPePercentile() {
        return pePercentile;
    }

    public void setPePercentile(double pePercentile) {
        this.pePercentile = pePercentile;
    }

    public double getPbPercentile() {
        return pbPercentile;
    }

    public void setPbPercentile(double pbPercentile) {
        this.pbPercentile = pbPercentile;
    }

    public double getRoe() {
        return roe;
    }

    public void setRoe(double roe) {
        this.roe = roe;
    }

    public double getYeild() {
        return yeild;
    }

    public void setYeild(double yeild) {
        this.yeild = yeild;
    }

    public long getTs() {
        return ts;
    }

    public void setTs(long ts) {
        this.ts = ts;
    }

    public String getEvaType() {
        return evaType;
    }

    public void setEvaType(String evaType) {
        this.evaType = evaType;
    }

    public int getEvaTypeInt() {
        return evaTypeInt;
    }

    public void setEvaTypeInt(int evaTypeInt) {
        this.evaTypeInt = evaTypeInt;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public double getBondYeild() {
        return bondYeild;
    }

    public void setBondYeild(double bondYeild) {
        this.bondYeild = bondYeild;
    }

    public long getCreateAt() {
        return createAt;
    }

    public void setCreateAt(long createAt) {
        this.createAt = createAt;
    }

    public long getUpdateAt() {
        return updateAt;
    }

    public void setUpdateAt(long updateAt) {
        this.updateAt = updateAt;
    }

    public double getPeg() {
        return peg;
    }

    public void setPeg(double peg) {
        this.peg = peg;
    }

    public boolean isPbFlag() {
        return pbFlag;
    }

    public void setPbFlag(boolean pbFlag) {
        this.pbFlag = pbFlag;
    }

    public double getPbOverHistory() {
        return pbOverHistory;
    }

    public void setPbOverHistory(double pbOverHistory) {
        this.pbOverHistory = pbOverHistory;
    }

    public double getPeOverHistory() {
        return peOverHistory;
    }

    public void setPeOverHistory(double peOverHistory) {
        this.peOverHistory = peOverHistory;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String gettType() {
        return tType;
    }

    public void settType(String tType) {
        this.tType = tType;
    }
}
