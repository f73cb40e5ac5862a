package com.sollenex.android.stockmodule.model.finance;

import java.util.List;

/**
 * The finance reports of one year (/v5/stock/notice/finance_report items): the year and its
 * reports, each of a type (1 to 4, the year's four report columns) with the url it opens.
 */
public class FinanceReportBean {

    private String year;
    private List<Report> reports;

    public String getYear() {
        return year;
    }

    public List<Report> getReports() {
        return reports;
    }

    public static class Report {
        private int type;
        private String reportUrl;

        public int getType() {
            return type;
        }

        public String getReportUrl() {
            return reportUrl;
        }
    }
}
