/*
 * Sets up the fund detail page for the "mf" product type. The route annotation maps "/mf", or
 * "/mf/" followed by digits captured as id, to page 123. initType then passes "mf" and fd_code to
 * the inherited header, chart, toolbar, performance, info and trade-time widgets.
 */
package com.sollenex.fund.quoation.detail.mf;

import android.os.Bundle;

import com.sollenex.fund.annotation.anno.DJRouteNode;
import com.sollenex.fund.commonlib.fundwindow.WindowController;
import com.sollenex.fund.quoation.detail.fund.FundDetailPage;

@DJRouteNode(path = "/mf", pageId = 123, desc = "货基详情页", alternate = "^/mf/(?<id>\\d+)")
public class FundCashDetailPage extends FundDetailPage {
    public FundCashDetailPage(WindowController windowController, Bundle bundle) {
        super(windowController, bundle);
    }

    @Override
    public int getPageID() {
        // Matches the pageId declared in the route annotation, so both places must change
        // together.
        return 123;
    }

    @Override
    protected void initType() {
        String type = "mf";
        productType = type;
        mChart.setupFund(mWindowController, mContainer, fd_code, "mf");
        mHeader.updateHeaderLayout(mWindowController, "mf", fd_code);

        mToolbar.bindFundType(fd_code, "mf");
        mPerformance.setFundCode("mf");
        mInfo.setFundCode("mf");
        // A null mFundData falls back to status 0 and an empty name, so the trade-time widget is
        // still bound.
        mTradeTime.setFundStatus(mFundData == null ? 0 : mFundData.fd_status);
        mTradeTime.bind(fd_code, mFundData == null ? "" : mFundData.fd_name, "mf", true, mWindowController);
    }
}
