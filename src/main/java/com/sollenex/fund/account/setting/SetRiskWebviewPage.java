/*
 * Opens the risk assessment web page for an order passed in the arguments. When the page is
 * removed, it fetches the account again. If the account reports a completed assessment, the
 * order's account type is set to 6 and the order is handed to PeStoreManager along with
 * resultListener.
 */
package com.sollenex.fund.account.setting;

import android.os.Bundle;

import com.sollenex.fund.annotation.anno.DJRouteNode;
import com.sollenex.fund.commonlib.fundwindow.WindowController;
import com.sollenex.fund.commonlib.h5.WebviewPage;
import com.sollenex.fund.commonlib.http.HttpSubscriber;
import com.sollenex.fund.commonlib.manager.FundHttpManager;
import com.sollenex.fund.commonlib.manager.order.PeStoreManager;
import com.sollenex.fund.commonlib.manager.order.TradeOrderManager;
import com.sollenex.fund.commonlib.model.Account;
import com.sollenex.fund.commonlib.model.trade.Order;

/**
 * 风险测评h5
 */
@DJRouteNode(desc = "风险测评H5", path = "/set/risk/web", pageId = 94)
public class SetRiskWebviewPage extends WebviewPage {

    /**
     * Passed on to PeStoreManager when the order is dispatched. It is public, so the caller can
     * set it after construction.
     */
    public TradeOrderManager.OrderCallback resultListener;
    Order order;

    public SetRiskWebviewPage(WindowController windowController, Bundle args) {
        super(windowController, args);
        // Read from the "key_order" parcelable, so args must not be null.
        order = args.getParcelable("key_order");
        this.url = "https://fund.example/risk-assessment";
    }

    @Override
    public void onRemoved() {
        super.onRemoved();
        // Nothing happens when getRisk_status() is false. The request is registered through
        // addSubscription so the page tracks it with its other subscriptions.
        HttpSubscriber httpSubscriber = new HttpSubscriber<Account>() {
            @Override
            public void onNext(Account s) {
                applyRiskResult(s);
            }

            public void applyRiskResult(Account account){
                if (account.getRisk_status()){

                    //查询到已经测评，修改交易类型
                    SetRiskWebviewPage.this.order.accountType = 6;
                    PeStoreManager.getInstance().dispatchByAccountType(order,mWindowController,resultListener);
                }
            }
        };
        addSubscription(httpSubscriber);
        FundHttpManager.getInstance().getSearchApi().getAccount(httpSubscriber);
    }

    @Override
    public int getPageID() {
        return 94;
    }
}
