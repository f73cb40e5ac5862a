package com.sollenex.fund.commonlib.model.analyse;

import com.sollenex.fund.commonlib.model.HoldingFund;

import java.util.List;

/**
 * Summary of a user's holdings analysis. gain_rank is the percentage of users exceeded, per its
 * comment.
 */
public class AnalyseInfoRsp {

    public int id;
    public long uid;  // 用户id
    public double total_assets; // 总持仓金额
    public double total_gain;  //累计收益
    public double gain_rank;   // 超过 x% 的用户
    public int level;  // 用户等级
    public double total_yield;  //累计收益率
    public long stat_date;  // 数据日期
    public List<HoldingFund.ProfitDocuments> profit_documents; // 收益概览数据

}
