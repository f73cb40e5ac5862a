/*
 * Shows a fixed page whose layout is inflated once in the constructor and handed back on every
 * getView call, with a title bar of "定投说明" and page id 113.
 */
package com.sollenex.fund.trade.aip;

import com.sollenex.fund.trade.R;
import android.os.Bundle;
import android.view.View;

import com.sollenex.fund.annotation.anno.DJRouteNode;
import com.sollenex.fund.commonlib.ViewInflater;
import com.sollenex.fund.commonlib.fundwindow.FunctionPage;
import com.sollenex.fund.commonlib.fundwindow.TitleBar;
import com.sollenex.fund.commonlib.fundwindow.WindowController;

@DJRouteNode(desc = "定投说明", path = "/aip/explain", pageId = 113)
public class AIPExplainPage extends FunctionPage {

    View contentView;

    public AIPExplainPage(WindowController controller, Bundle bundle) {
        super(controller, bundle);
        contentView = ViewInflater.inflate(R.layout.aip_explain_page, null);
    }

    @Override
    public TitleBar.TitleBarConfig getTitlebarParams() {
        return TitleBar.createTitleConfig("定投说明");
    }

    @Override
    public View getView() {
        return contentView;
    }

    @Override
    public int getPageID() {
        // Returns the same id as the pageId in the route annotation above, so the two values
        // change together.
        return 113;
    }
}
