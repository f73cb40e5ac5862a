/*
 * Order subtype that carries origin and target codes, names and types plus a transfer volume. Its
 * constructor runs PlanOrder's setup first, then sets code_type to plan and action to 036,
 * replacing the Order defaults fund and 022.
 */
package com.sollenex.fund.commonlib.model.trade;

public class NormalPlanTransformOrder extends PlanOrder {

    public String targetCode;
    public String targetType = "plan";
    public String originCode;//当前基金代码
    public String originType;
    public String targetName; //目标名称
    public String originName; //基金名称
    /**
     * Starts at -1, as Order.count does.
     */
    public double transVolume = -1; //转换金额
    public String comment;

    public NormalPlanTransformOrder() {
        super();
        this.code_type = "plan";
        this.action = "036";
    }

}
