/*
 * Maps a mode string to a chart section: "fiscal" yields a FiscalSection, "fund" yields a
 * FundChartPanel, and unmatched modes fall back to FundChartPanel.
 */
package com.sollenex.fund.quoation.detail.widget.chart;

public class SectionFactory {

    public static SectionBase create(String mode) {
        int type = -1;
        // The hashCode switch only picks a bucket, and equals confirms the exact string, so a
        // different string with the same hash keeps type -1. A null mode throws
        // NullPointerException here.
        switch (mode.hashCode()) {
            case -1274299970:
                if (mode.equals("fiscal")) {
                    type = 1;
                }
                break;
            case 3481:
                if (mode.equals("")) {
                    type = 0;
                }
                break;
            case 3574:
                if (mode.equals("")) {
                    type = 3;
                }
                break;
            case 110772:
                if (mode.equals("")) {
                    type = 4;
                }
                break;
            case 3154629:
                if (mode.equals("fund")) {
                    type = 2;
                }
                break;
        }
        // Type -1, from any unmatched mode, takes the default branch.
        switch (type) {
            case 0:
            case 1:
                return new FiscalSection();
            case 2:
                return new FundChartPanel();
            case 3:
                return new SingleChartPanel();
            case 4:
                return new SingleChartPanel();
            default:
                return new FundChartPanel();
        }
    }
}
