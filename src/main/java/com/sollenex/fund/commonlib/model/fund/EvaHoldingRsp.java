/*
 * Holds one index valuation entry that Gson reads from JSON. Each @SerializedName gives the JSON
 * key that fills a public field, and the int constants list the values expected in evaInt.
 */
package com.sollenex.fund.commonlib.model.fund;

import com.google.gson.annotations.SerializedName;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class EvaHoldingRsp {
    /**
     * With SOURCE retention the compiler discards this marker annotation, so it places no runtime
     * check on evaInt.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface INDEX_STATUS_CODE {
    }

    public static final int INDEX_STATUS_LOW = 0;
    public static final int INDEX_STATUS_MODERATE = 1;
    public static final int INDEX_STATUS_HIGH = 2;
    public static final int INDEX_STATUS_NONE = 99;

    @SerializedName("index_code")
    public String indexCode;

    @SerializedName("eva")
    public String indexEvaStatus;

    @SerializedName("eva_int")
    public int evaInt = INDEX_STATUS_LOW;

    @SerializedName("value")
    public double value;

    @SerializedName("percent")
    public double percent;

    @SerializedName("roe")
    public double roe;

    @SerializedName("remark")
    public String remark = "";

    @SerializedName("pb_flag")
    public boolean pbFlag = false;
}
