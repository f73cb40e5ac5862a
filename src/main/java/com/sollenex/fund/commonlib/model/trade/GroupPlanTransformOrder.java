/*
 * A PlanOrder that switches an origin group into a target group, carrying the volume to convert
 * and a note.
 */
package com.sollenex.fund.commonlib.model.trade;

public class GroupPlanTransformOrder extends PlanOrder {

    // 原组合ID
    public String originCode;

    // 原组合名称
    public String originName;

    // 原组合类型
    public String originType;

    // 目标组合ID
    public String targetCode;

    // 目标组合名称
    public String targetName;

    // 目标组合类型
    public String targetType = "plan";

    // 原组合转换份额
    public double transVolume = -1;

    // 调整备注
    public String comment;

    /**
     * Presets the inherited action and code_type.
     */
    public GroupPlanTransformOrder() {
        action = "036";
        code_type = "plan";
    }
}
