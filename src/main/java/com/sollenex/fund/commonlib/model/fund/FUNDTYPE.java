/*
 * Maps fund-type code strings to enum constants and back, and gives some constants a display
 * label. getType(String) walks the constants in declaration order and compares each code with
 * equals, while getDesc() switches on the constant. The two are independent, so a new constant
 * needs its own branch in the lookup and, if it should have a label, a case in getDesc.
 */
package com.sollenex.fund.commonlib.model.fund;

public enum FUNDTYPE {

    FUND_TYPE_STOCK("1"),
    FUND_TYPE_BOND("2"),
    FUND_TYPE_HYBRID("3"),
    FUND_TYPE_MONEY("4"),
    FUND_TYPE_ETF("5"),
    FUND_TYPE_FOF("6"),
    FUND_TYPE_QDII("11"),
    FUND_TYPE_LICAI("licai"),
    FUND_TYPE_PLAN("plan"),
    FUND_TYPE_XJB("xjb"),
    FUND_TYPE_FISCAL("fiscal"),
    FUND_TYPE_PRIVATE_FUND("pf"); // 私募基金

    private String type;

    FUNDTYPE(String type){
        this.type = type;
    }

    public String getType() {
        return type;
    }

    /**
     * Returns null for an unknown code and for null input, because equals on each constant's code
     * returns false for null. Matching is case-sensitive, so "LICAI" finds nothing.
     */
    public static FUNDTYPE getType(String type) {
        if (FUND_TYPE_STOCK.getType().equals(type)) {
            return FUND_TYPE_STOCK;
        } else if (FUND_TYPE_BOND.getType().equals(type)) {
            return FUND_TYPE_BOND;
        } else if (FUND_TYPE_HYBRID.getType().equals(type)) {
            return FUND_TYPE_HYBRID;
        } else if (FUND_TYPE_MONEY.getType().equals(type)) {
            return FUND_TYPE_MONEY;
        } else if (FUND_TYPE_ETF.getType().equals(type)) {
            return FUND_TYPE_ETF;
        } else if (FUND_TYPE_FOF.getType().equals(type)) {
            return FUND_TYPE_FOF;
        } else if (FUND_TYPE_QDII.getType().equals(type)) {
            return FUND_TYPE_QDII;
        } else if (FUND_TYPE_LICAI.getType().equals(type)) {
            return FUND_TYPE_LICAI;
        } else if (FUND_TYPE_PLAN.getType().equals(type)) {
            return FUND_TYPE_PLAN;
        } else if (FUND_TYPE_XJB.getType().equals(type)) {
            return FUND_TYPE_XJB;
        } else if (FUND_TYPE_FISCAL.getType().equals(type)) {
            return FUND_TYPE_FISCAL;
        } else if (FUND_TYPE_PRIVATE_FUND.getType().equals(type)) {
            return FUND_TYPE_PRIVATE_FUND;
        }
        return null;
    }

    public String getDesc() {
        switch (this) {
            case FUND_TYPE_STOCK:
                return "股票型";
            case FUND_TYPE_BOND:
                return "债券型";
            case FUND_TYPE_HYBRID:
                return "混合型";
            case FUND_TYPE_MONEY:
                return "货币型";
            case FUND_TYPE_ETF:
                return "指数型";
            case FUND_TYPE_FOF:
                return "FOF";
            case FUND_TYPE_QDII:
                return "QDII";
            case FUND_TYPE_LICAI:
                return "理财型";
            // PLAN, XJB, FISCAL and PRIVATE_FUND all reach this branch and get an empty label.
            default:
                return "";
        }
    }

}
