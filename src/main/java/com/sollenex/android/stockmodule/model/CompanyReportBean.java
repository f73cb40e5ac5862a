/*
 * Groups a company report response from Gson: report rows as string-to-string maps, a list of
 * CompanyReportDetailBean forecasts and a Count of up, down-to-up, down and other tallies.
 */
package com.sollenex.android.stockmodule.model;

import com.google.gson.annotations.Expose;

import java.util.List;
import java.util.Map;

public class CompanyReportBean {

    @Expose private List<Map<String,String>> report; //统计
    @Expose private List<CompanyReportDetailBean> list; //预测数据
    @Expose private Count stats; //统计

    public Count getStats() {
        return stats;
    }

    public void setStats(Count stats) {
        this.stats = stats;
    }

    public List<Map<String, String>> getReport() {
        return report;
    }

    public void setReport(List<Map<String, String>> report) {
        this.report = report;
    }

    public List<CompanyReportDetailBean> getList() {
        return list;
    }

    public void setList(List<CompanyReportDetailBean> list) {
        this.list = list;
    }

    /**
     * Count is a non-static inner class, so creating one in code needs an enclosing
     * CompanyReportBean instance; its int tallies default to 0.
     */
    public class Count {
        @Expose public int up; //上调
        @Expose public int downToUp; //下调转上调
        @Expose public int down; //下调
        @Expose public int other; //其他
    }
}
