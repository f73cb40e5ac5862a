/*
 * Data holder for one month's profit, its description and date.
 */
package com.sollenex.fund.commonlib.model.analyse;

public class AnalyseMonthGainRsp {
    public double profit; // 收益
    public String monthly; //月度收益描述
    public long stat_date;  //日期

}
