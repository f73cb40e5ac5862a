package com.sollenex.fund.quoation.detail.fiscal;

import android.os.Bundle;

import com.sollenex.fund.annotation.anno.DJRouteNode;
import com.sollenex.fund.commonlib.fundwindow.WindowController;
import com.sollenex.fund.commonlib.model.fund.FundDetail;
import com.sollenex.fund.quoation.detail.fund.FundDetailPage;

/**
 * Detail page for short-term wealth products. It reuses FundDetailPage and overrides only the type
 * setup, passing the fixed type "fiscal" to the chart, header, toolbar, performance, info and
 * trade-time components. Routing registers the path /fiscal and a pattern that captures a numeric
 * id from /fiscal/<digits>; pageId 143 matches what getPageID returns.
 */
@DJRouteNode(path =  "/fiscal",
        pageId = 143,
        alternate = "^/fiscal/(?<id>\\d+)",
        desc = "短期理财产品详情页")
public class FiscalDetailPage extends FundDetailPage {

    public FiscalDetailPage(WindowController windowController, Bundle bundle) {
        super(windowController, bundle);
    }

    @Override
    protected void refreshUI(FundDetail list) {

        super.refreshUI(list);
    }

    @Override
    protected void initType() {
        productType = "fiscal";
        mChart.setupFund(mWindowController, mContainer, fd_code, "fiscal");   //设置图表类型
        mHeader.updateHeaderLayout(mWindowController, "fiscal",fd_code);
        mToolbar.bindFundType(fd_code, "fiscal");
        mPerformance.setFundCode("fiscal");
        mInfo.setFundCode("fiscal");

        // mFundData may still be null here, so the status falls back to 0 and the name to an empty
        // string.
        mTradeTime.setFundStatus(mFundData == null ? 0 : mFundData.fd_status);
        mTradeTime.bind(fd_code,
                mFundData == null ? "" : mFundData.fd_name,
                "fiscal", true, mWindowController);
    }

    @Override
    public int getPageID() {
        return 143;
    }

}
