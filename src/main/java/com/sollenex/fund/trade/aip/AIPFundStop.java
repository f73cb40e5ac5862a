/*
 * Shows the page reached after a plan is stopped. It offers one button back to the main page and a
 * title bar whose right "done" item goes to the previous page. Each time the page becomes visible
 * it asks the window controller to drop every page except this one.
 */
package com.sollenex.fund.trade.aip;

import com.sollenex.fund.trade.R;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.sollenex.fund.annotation.anno.DJRouteNode;
import com.sollenex.fund.commonlib.ResourceUtil;
import com.sollenex.fund.commonlib.ViewInflater;
import com.sollenex.fund.commonlib.fundwindow.FunctionPage;
import com.sollenex.fund.commonlib.fundwindow.TitleBar;
import com.sollenex.fund.commonlib.fundwindow.WindowController;

@DJRouteNode(desc = "定投终止页", path = "/aip/stop", pageId = 38)
public class AIPFundStop extends FunctionPage {

    View contentView;

    Button otherMakeMoneyButton;

    public AIPFundStop(WindowController controller, Bundle bundle) {
        super(controller, bundle);
        initView();
    }

    private void initView() {
        contentView = ViewInflater.inflate(R.layout.aip_fund_stop, null);
        otherMakeMoneyButton = (Button) contentView.findViewById(R.id.other_make_money);
        otherMakeMoneyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Returns to the main page, passing 10003 and this page to the controller.
                mWindowController.returnToMainPage(10003, AIPFundStop.this);
            }
        });
    }

    @Override
    public TitleBar.TitleBarConfig getTitlebarParams() {

        // Type 1 item on the right of the title bar; its click shows the previous page.
        TitleBar.TitleBarItem done = new TitleBar.TitleBarItem();
        done.type = 1;
        done.title = ResourceUtil.getString(R.string.done);
        done.clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mWindowController.showPrevious();
            }
        };

        // The center item has a title but no click listener, so it only displays text.
        TitleBar.TitleBarItem cancelItem = new TitleBar.TitleBarItem();
        cancelItem.type = 1;
        cancelItem.title = ResourceUtil.getString(R.string.aip_plan_cancel_title);

        TitleBar.TitleBarConfig titleBarConfig = new TitleBar.TitleBarConfig();
        titleBarConfig.centerItems.add(cancelItem);
        titleBarConfig.rightItems.add(done);

        return titleBarConfig;
    }

    @Override
    public void visible() {
        super.visible();
        // Runs on every visibility change, after the base class's own handling.
        mWindowController.removePageExceptPage(this);
    }

    @Override
    public View getView() {
        return contentView;
    }

    @Override
    public int getPageID() {
        return 38;
    }
}
