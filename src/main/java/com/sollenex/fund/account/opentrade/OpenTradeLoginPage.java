/*
 * Reuses the login flow as the first step of opening a trade account, registered as route page 87.
 * It builds a LoginView with argument 2 and reports an analytics event through EventManager before
 * voice-code requests and password logins. Its title bar has a single close icon that calls
 * goBack. When login completes, onLoginDone runs the base handling and then continueOpenAccount,
 * which removes page 9 from the window if it is there and asks PeStoreManager to start an order;
 * once the order is ready, the base onLoginDone is called again.
 */
package com.sollenex.fund.account.opentrade;

import com.sollenex.fund.account.R;
import android.os.Bundle;
import android.view.View;

import com.sollenex.android.event.EventManager;
import com.sollenex.fund.account.login.LoginPage;
import com.sollenex.fund.account.login.LoginView;
import com.sollenex.fund.annotation.anno.DJRouteNode;
import com.sollenex.fund.commonlib.ResourceUtil;
import com.sollenex.fund.commonlib.fundwindow.TitleBar;
import com.sollenex.fund.commonlib.fundwindow.WindowController;
import com.sollenex.fund.commonlib.manager.order.PeStoreManager;
import com.sollenex.fund.commonlib.manager.order.TradeOrderManager;
import com.sollenex.fund.commonlib.model.DJEvent;
import com.sollenex.fund.commonlib.model.trade.Order;

@DJRouteNode(pageId = 87, desc = "开户页", path = "/open/trade")
public class OpenTradeLoginPage extends LoginPage {

    public OpenTradeLoginPage(WindowController windowController, Bundle paramsBundle) {
        super(windowController, paramsBundle);
    }

    @Override
    public View getView() {
        LoginView view  = new LoginView(getHostActivity(), 2);
        bindView(view);
        return view;
    }

    @Override
    protected void requestVoiceVeriCode(String phone) {
        // The event is reported before the base request is made, so it is recorded for every
        // attempt.
        EventManager.getInstance().report(new DJEvent(10800, 2));
        super.requestVoiceVeriCode(phone);
    }

    @Override
    protected void loginWithPlainPassword(String phone, String password) {
        // Same ordering as the voice-code request: the event is reported before the base login
        // runs.
        EventManager.getInstance().report(new DJEvent(10800, 1));
        super.loginWithPlainPassword(phone, password);
    }

    @Override
    public int getPageID() {
        return 87;
    }

    @Override
    public TitleBar.TitleBarConfig getTitlebarParams() {
        TitleBar.TitleBarConfig config = TitleBar.createTitleConfig("基金交易安全开户");
        // Removes the default left items so the close icon is the only item on the left.
        config.leftItems.clear();
        TitleBar.TitleBarItem item = TitleBar.createIconItem(ResourceUtil.getThemeDrawable(R.attr.attr_icon_tool_close, getHostActivity()));
        item.clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goBack();
            }
        };
        config.leftItems.add(item);
        return config;

    }

    void continueOpenAccount() {
        // hasPage guards the removal so removePage runs only when page 9 is present.
        if(mWindowController.hasPage(9)) {
            mWindowController.removePage(9);
        }
        PeStoreManager.getInstance().startOrderWithCallback(mWindowController, new TradeOrderManager.OrderCallback() {
            @Override
            public void onOrderReady(Order order) {
                // Calls the base implementation directly, bypassing this class's override, so
                // continueOpenAccount is not started again.
                OpenTradeLoginPage.super.onLoginDone();
            }

            @Override
            public void onFailed() {
            }
        });
    }

    @Override
    public void onLoginDone() {
        // Base login handling runs first, then the account-opening step.
        super.onLoginDone();
        continueOpenAccount();
    }
}
