/*
 * Static page that explains transfers between money funds. It inflates a fixed layout once in the
 * constructor and shows it under a title bar reading 说明.
 */
package com.sollenex.fund.trade.transform.cash;

import com.sollenex.fund.trade.R;
import android.os.Bundle;
import android.view.View;

import com.sollenex.fund.annotation.anno.DJRouteNode;
import com.sollenex.fund.commonlib.ViewInflater;
import com.sollenex.fund.commonlib.fundwindow.FunctionPage;
import com.sollenex.fund.commonlib.fundwindow.TitleBar;
import com.sollenex.fund.commonlib.fundwindow.WindowController;

@DJRouteNode(
        pageId = 122,
        path = "/cash/trans/explain",
        desc = "货基互转说明"
)
public class CashTransformExplainPage extends FunctionPage {

    View contentView;

    public CashTransformExplainPage(WindowController windowController, Bundle bundle) {
        super(windowController, bundle);
        // Inflated once with no parent, and the same view is returned by every getView call.
        contentView = ViewInflater.inflate(R.layout.cash_transform_explain,null);
    }

    @Override
    public TitleBar.TitleBarConfig getTitlebarParams() {
        return TitleBar.createTitleConfig("说明");
    }

    @Override
    public View getView() {
        return contentView;
    }

    /**
     * Matches pageId 122 in the route annotation; the cash transform list page opens this page by
     * that id.
     */
    @Override
    public int getPageID() {
        return 122;
    }
}
