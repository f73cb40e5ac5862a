/*
 * Gson maps one index valuation record onto these fields: status text, integer level, index code,
 * percentile, remark, ROE, value and a price-to-book validity flag. Integer level constants and a
 * marker annotation sit alongside the fields.
 */
package com.sollenex.fund.commonlib.model.growth;

import com.google.gson.annotations.SerializedName;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class EvaHoldingRsp {

    @SerializedName("eva")
    public String indexEvaStatus;
    /**
     * 指数估值等级
     */
    @SerializedName("eva_int")
    public int evaInt = 0;
    /**
     * 指数 代码
     */
    @SerializedName("index_code")
    public String indexCode;
    /**
     * 分位点
     */
    @SerializedName("percent")
    public double percent;
    /**
     * 估值备注
     */
    @SerializedName("remark")
    public String remark = "";

    @SerializedName("roe")
    public double roe;

    @SerializedName("value")
    public double value;

    /**
     * 市净率是否有效
     */
    @SerializedName("pb_flag")
    public boolean pbFlag = false;

    //指数估值等级
    public static final int INDEX_STATUS_LOW = 0;
    /**
     * evaInt starts at 0, which equals INDEX_STATUS_LOW. When Gson can use the implicit
     * no-argument constructor, a record without "eva_int" keeps that value.
     */
    public static final int INDEX_STATUS_MODERATE = 1;
    public static final int INDEX_STATUS_HIGH = 2;
    public static final int INDEX_STATUS_NONE = 99;

    /**
     * With SOURCE retention this marker leaves no trace in compiled classes, and it names no
     * allowed values itself.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface INDEX_STATUS_CODE{}



}
