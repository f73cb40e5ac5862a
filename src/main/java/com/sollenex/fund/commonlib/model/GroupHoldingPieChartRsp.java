/*
 * Gson target for pie slices, each with a type, label, percent and color string, plus a status int
 * whose two named values are the constants below.
 */
package com.sollenex.fund.commonlib.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * 个人财富 —— 持仓小饼图
 */
public class GroupHoldingPieChartRsp {
    /**
     * 调仓完成
     */
    public static final int STATUS_FINISH = 0;
    /**
     * 调仓中
     */
    public static final int STATUS_ADJUSTING = 1;

    /**
     * The int has no initializer, so a missing status key reads as 0, the same as STATUS_FINISH.
     */
    @SerializedName("status")
    public int status;

    @SerializedName("position")
    public List<Position> positions;

    public static class Position {
        @SerializedName("type")
        public String type;
        @SerializedName("type_desc")
        public String typeDesc;
        @SerializedName("percent")
        public double percent;
        @SerializedName("color")
        public String color;
    }

}
