/*
 * Implements the abstract queries of TradeDataLoader over HTTP: plan trade info, account holdings,
 * and conversion info for a transaction account. Each query builds an HttpSubscriber whose success
 * path calls the ResultCallback with code 200. Only queryTransactionAccount also reports failures,
 * with code 0 and a message. loadHoldings writes the response items into the inherited holdings
 * list before its callback runs, so the callback already sees the new list.
 */
package com.sollenex.fund.trade.plan;

import com.sollenex.fund.trade.R;
import com.android.volley.VolleyError;
import com.sollenex.fund.commonlib.ResourceUtil;
import com.sollenex.fund.commonlib.fundutils.FundStringUtil;
import com.sollenex.fund.commonlib.fundwindow.FunctionPage;
import com.sollenex.fund.commonlib.http.HttpSubscriber;
import com.sollenex.fund.commonlib.manager.FundHttpManager;
import com.sollenex.fund.commonlib.model.plan.PlanTradeInfoRsp;
import com.sollenex.fund.commonlib.model.trade.Order;
import com.sollenex.fund.commonlib.model.trade.TradeAccountHolding;
import com.sollenex.fund.commonlib.model.trade.TradeAccountHoldings;

public class HttpPlanTradeLoader extends TradeDataLoader {

    public HttpPlanTradeLoader(Order orderReq, FunctionPage fragment, ChannelCallback callback) {
        super(orderReq, fragment, callback);
    }

    @Override
    public void queryPlanTradeInfo(String planId, final ResultCallback callback) {
        // A null response is dropped without calling the callback. Errors get only the default
        // HttpSubscriber handling.
        HttpSubscriber httpSubscriber = new HttpSubscriber() {
            @Override public void onNext(Object o) {
                deliver((PlanTradeInfoRsp) o);
            }

            public void deliver(PlanTradeInfoRsp planInfo) {
                if (planInfo == null) {
                    return;
                }
                if (callback != null) {
                    callback.onResult(200, planInfo);
                }
            }
        };
        this.page.addSubscription(httpSubscriber);
        // Uses the fund code and action copied in the constructor, whereas loadHoldings reads the
        // order's current fields.
        FundHttpManager.getInstance().getFeedApi().fetchPlanTradeInfo(fundCode, action, null, planId, httpSubscriber);
    }

    @Override
    public void loadHoldings(final ResultCallback callback) {
        HttpSubscriber httpSubscriber = new HttpSubscriber() {
            @Override public void onNext(Object o) {
                deliver((TradeAccountHoldings) o);
            }

            public void deliver(TradeAccountHoldings rsp) {
                holdings = rsp.items;

                if (callback != null) {
                    callback.onResult(200, rsp);
                }
            }
        };
        page.addSubscription(httpSubscriber);
        FundHttpManager.getInstance().getFeedApi().fetchHbPayChannels(order.fd_code, order.action, httpSubscriber);
    }

    @Override
    public void queryTransactionAccount(String tradeNo, TradeAccountHolding.Holding mHolding,
            final ResultCallback callback) {
        // Returns without any callback when tradeNo or the order's fund code is empty. callback
        // and mHolding are used without null checks, and this subscriber is not added to the page.
        if (FundStringUtil.isEmpty(tradeNo) || FundStringUtil.isEmpty(order.fd_code)) {
            return;
        }

        HttpSubscriber<PlanTradeInfoRsp> subscriber = new HttpSubscriber<PlanTradeInfoRsp>() {
            @Override public void onNext(PlanTradeInfoRsp payChannel) {
                deliver(payChannel);
            }

            @Override public void onHttpError(VolleyError error) {
                super.onHttpError(error);
                // Network failures report code 0 with the generic network error text. Server
                // errors pass on the server's result string.
                callback.onResult(0, ResourceUtil.getString(R.string.net_error_msg));
            }

            @Override public void onRspError(int error_code, String result) {
                super.onRspError(error_code, result);
                callback.onResult(0, result);
            }

            public void deliver(PlanTradeInfoRsp o) {
                callback.onResult(200, o);
            }
        };
        FundHttpManager.getInstance().getRankApi().getConvertInfo(tradeNo, order.fd_code,
                mHolding.transactionAccountId, subscriber);
    }

}
