/*
 * Gson target with the same JSON shape as GroupHoldingPieChartRsp (a status int and a position
 * list), but with its own Position class and no status constants, so the two types are not
 * interchangeable in code.
 */
package com.sollenex.fund.commonlib.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * 个人财富 —— 持仓（模型预览）
 */
public class GroupPlanHoldingAllocationRsp {
    @SerializedName("status")
    public int status;

    @SerializedName("position")
    public List<Position> position;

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
