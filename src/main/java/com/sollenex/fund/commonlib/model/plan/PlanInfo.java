/*
 * Holds one investment plan's display data, along with string and int constants for the values
 * that type, status, the invest-type fields and the fund risk levels take. The nested OpFund,
 * FundTag, PlanDesc, PlanComment and PlanRate classes are plain field holders attached to the
 * plan. The three type checks all read type: isAip and isAllocation compare it case-insensitively
 * and return false when it is empty, and isNormal is true whenever neither of them matches.
 */
package com.sollenex.fund.commonlib.model.plan;

import com.sollenex.fund.commonlib.fundutils.FundStringUtil;
import com.sollenex.fund.commonlib.model.Derived;
import com.sollenex.fund.djbasiclib.optional.Optional;

import java.util.List;

public class PlanInfo {
    /**
     * These are the values of type. isNormal never compares against TYPE_NORMAL; it is derived
     * from the other two checks, so any value other than "2" or "3" counts as normal.
     */
    public static final String TYPE_NORMAL = "1";
    public static final String TYPE_AIP = "2";
    public static final String TYPE_ALLOCATION = "3";

    /**
     * These are the values of investTimeType and investMoneyType, numbered 0 through 4 in the
     * order given in those fields' comments.
     */
    public static final int INVEST_TYPE_CHANGE_MANGEMENT = 0;
    public static final int INVEST_TYPE_ASSET_KEEPING = 1;
    public static final int INVEST_TYPE_CONSERVATIVE_MANGEMENT = 2;
    public static final int INVEST_TYPE_FOLLOW_MARKET = 3;
    public static final int INVEST_TYPE_CHASING_ALPHA = 4;

    //计划编号
    public String planCode;
    //计划名称
    public String planName = "";
    //计划类型 1普通SPM 2AIP 3组合
    public String type;

    //历史加入人数
    public String sales = "0";
    //计划类型的标签
    public String tips = "";
    //组合赢率
    public String yield = "0";
    //组合赢率说明
    public String yieldName = "";
    //部分计划需要展示双收益率，本字段为第二个
    public String yieldNameT = "";
    public String yieldT = "";
    //封闭期
    public String found_date = "";
    //最后一次动作
    public String last_remark = "";
    //最后一次交易日
    public String last_trade_date_fmt = "";
    //状态 1-销售， 2-停售
    public Optional<String> status = Optional.of("1");
    public Optional<String> statusDesc = Optional.absent();
    //起投金额
    public String minBuyAmount;
    //实际运行时间
    public String growthDay = "1m";
    //种子成立时间距成立日期
    public int foundDays = -1;
    //费率
    public Optional<PlanRate> planRates = Optional.absent();


    //投资标题
    public String investTitle = "";
    //投资内容
    public String investContent = "";
    //投资方向,0变化管理 1资产保值 2稳健型 3跟随市场 4追求超额收益
    public int investTimeType;
    public String investTimeName;
    //投资金额,0变化管理 1资产保值 2稳健型 3跟随市场 4追求超额收益
    public int investMoneyType;
    public String investMoneyName;
    public int autoInvestStatus = 0;//自投
    // 首页需要
    public String title = "";
    public String desc = "";
    public String avgYield = "0"; // 历史年化收益率
    public String gain = "0"; // 过往收益
    public String otherGain = "0"; // 现有用户收益
    public int joinCount = 0; // 参与份数
    public String managerProfilePhoto;
    public String managerName; // 基金经理
    public String id;
    public Derived planDerived; // 更多计划用
    public List<PlanComment> planComment; // 点评

    public String detailImg;
    public String yieldMiddle;
    public String yieldNameMiddle;
    public int statusCount; //已配置计划个数
    public OpFund opFund;
    public PlanDesc[] planDesc;
    public static class OpFund{
        public FundTag[] fundTags;
        public String riskTag;
        public String recomDesc ="";
        public String bannerImg;
        public static class FundTag{
            /**
             * These are the values of FundTag.level, kept as strings because level is a String;
             * LOW is "1" and HIGH is "5", with the steps in between.
             */
            public static final String RISK_LEVEL_HIGH = "5";
            public static final String RISK_LEVEL_MID_HIGH = "4";
            public static final String RISK_LEVEL_MID = "3";
            public static final String RISK_LEVEL_MID_LOW = "2";
            public static final String RISK_LEVEL_LOW = "1";

            public String name = "";
            public String category = "";
            public String level = "";
        }
    }

    public static class PlanDesc{
        public String desc = "";
        public String name = "";
    }

    public static class PlanComment {
        public String nickName = "";
        public String text = "";
        public String source = "";
    }

    public static class PlanRate {
        public Optional<Float> feeRate = Optional.absent();
        public Optional<Float> realRate = Optional.absent();
    }

    public boolean isAip() {
        // A null or empty type returns false before equalsIgnoreCase is called on it, so a missing
        // type never throws here.
        if (FundStringUtil.isEmpty(type)) {
            return false;
        }
        return type.equalsIgnoreCase(TYPE_AIP);
    }

    public boolean isAllocation() {
        if (FundStringUtil.isEmpty(type)) {
            return false;
        }
        return type.equalsIgnoreCase(TYPE_ALLOCATION);
    }
    /**
     * For example, type "1", "", null or an unknown value gives true, while "2" or "3" gives
     * false, so an unrecognized type falls back to normal.
     */
    public boolean isNormal(){
        return !isAip() && !isAllocation();
    }
    /**
     * These are the sale-state values for the status field; ON_SALE equals the value status starts
     * with.
     */
    public static final String ON_SALE = "1";
    public static final String NO_SALE = "2";
}
