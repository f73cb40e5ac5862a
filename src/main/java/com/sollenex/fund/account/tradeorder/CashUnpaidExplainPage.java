/*
 * A static page reached by its route that shows a fixed explanation layout under a plain title bar
 * and loads no data.
 */
package com.sollenex.fund.account.tradeorder;

import com.sollenex.fund.account.R;
import android.os.Bundle;
import android.view.View;

import com.sollenex.fund.annotation.anno.DJRouteNode;
import com.sollenex.fund.commonlib.ViewInflater;
import com.sollenex.fund.commonlib.fundwindow.FunctionPage;
import com.sollenex.fund.commonlib.fundwindow.TitleBar;
import com.sollenex.fund.commonlib.fundwindow.TitleBar.TitleBarConfig;
import com.sollenex.fund.commonlib.fundwindow.WindowController;

@DJRouteNode(desc = "货基未付收益说明", path = "/cash/unpaid/explain", pageId = 126)
public class CashUnpaidExplainPage extends FunctionPage {

    public CashUnpaidExplainPage(WindowController wc, Bundle params) {
        super(wc, params);
    }

    @Override
    public TitleBarConfig getTitlebarParams() {
        return TitleBar.createTitleConfig("说明");
    }

    @Override
    public View getView() {
        // A new view is inflated from the layout on each call; nothing is cached on the page.
        return ViewInflater.inflate(R.layout.cash_unpaid_explain, null);
    }

    @Override
    public int getPageID() {
        // Matches the pageId declared in the route annotation.
        return 126;
    }
}
