/*
 * Loads the data that a group-plan trade screen needs through asynchronous HTTP calls: the plan's
 * trade info, the holdings or pay channels, transfer info for one transaction account, and the
 * order protocol. Each method builds an HttpSubscriber, registers it with the page, and then
 * starts the request. Results come back through a ResultCallback as a code and a payload. Code 200
 * carries the parsed response, and any other code carries an error value. queryPlanTradeInfo also
 * keeps the loaded trade info in the inherited planInfo field.
 */
package com.sollenex.fund.trade.plan;

import com.sollenex.fund.trade.R;
import com.android.volley.VolleyError;
import com.logging.core.Logger;
import com.sollenex.fund.commonlib.ResourceUtil;
import com.sollenex.fund.commonlib.fundutils.FundStringUtil;
import com.sollenex.fund.commonlib.fundwindow.FunctionPage;
import com.sollenex.fund.commonlib.http.HttpSubscriber;
import com.sollenex.fund.commonlib.manager.FundHttpManager;
import com.sollenex.fund.commonlib.model.GroupPlanTransformInfo;
import com.sollenex.fund.commonlib.model.plan.GroupPlanProtocolRsp;
import com.sollenex.fund.commonlib.model.trade.GroupTradeInfo;
import com.sollenex.fund.commonlib.model.trade.Order;
import com.sollenex.fund.commonlib.model.trade.TradeAccountHolding;
import com.sollenex.fund.commonlib.model.trade.TradeAccountHoldings;

public class GroupPlanLoader extends TradeDataLoader {

    public GroupPlanLoader(Order order, FunctionPage page, ChannelCallback channelCallback) {
        super(order, page, channelCallback);
    }

    @Override
    public void queryPlanTradeInfo(String planCode, final ResultCallback callback) {
        // On an HTTP failure the callback gets code 0 and a null payload. On a response error it
        // gets the server's own errorCode and message, so callers should treat any code other than
        // 200 as a failure.
        HttpSubscriber<GroupTradeInfo> subscriber = new HttpSubscriber<GroupTradeInfo>() {
            @Override
            public void onNext(GroupTradeInfo planTradeInfo) {
                onTradeInfo(planTradeInfo);
            }

            @Override
            public void onHttpError(VolleyError error) {
                super.onHttpError(error);
                callback.onResult(0,null);
            }

            @Override
            public void onRspError(int errorCode, String errorMsg) {
                super.onRspError(errorCode, errorMsg);
                callback.onResult(errorCode,errorMsg);
            }

            public void onTradeInfo(GroupTradeInfo planTradeInfo) {
                // planInfo is assigned only after the callback returns, so code running inside the
                // callback still sees the earlier planInfo value.
                callback.onResult(200,planTradeInfo);
                GroupPlanLoader.this.planInfo = planTradeInfo;
            }
        };

        // The subscriber is registered with the page before the request is issued, and every
        // method in this loader follows that same order.
        page.addSubscription(subscriber);
        // fundCode and action come from the inherited loader state, and order.channel selects the
        // pay channel. The null and "0" arguments are fixed for this request.
        FundHttpManager.getInstance().getFeedApi().fetchGroupTradeInfo(this.fundCode, this.action, order.channel, null, "0", planCode, subscriber);
    }

    @Override
    public void loadHoldings(final ResultCallback callback) {
        // Only onNext is overridden here, so on HTTP or response errors the callback is never
        // invoked, and the caller gets no result.
        HttpSubscriber<TradeAccountHoldings> subscriber = new HttpSubscriber<TradeAccountHoldings>() {
            @Override
            public void onNext(TradeAccountHoldings response) {
                onHoldings(response);
            }

            public void onHoldings(TradeAccountHoldings holdings) {
                // A null response or a missing callback is dropped silently.
                if (holdings == null || callback == null) return;
                callback.onResult(200, holdings);
            }
        };
        page.addSubscription(subscriber);
        FundHttpManager.getInstance().getFeedApi().fetchHbPayChannels(this.order.fd_code, this.order.action, subscriber);
    }

    @Override
    public void queryTransactionAccount(String planCode, TradeAccountHolding.Holding holding, final ResultCallback callback) {
        // If either code is empty, the method returns without a request and without calling the
        // callback.
        if (FundStringUtil.isEmpty(planCode) || FundStringUtil.isEmpty(this.order.fd_code)) {
            return;
        }
        HttpSubscriber<GroupPlanTransformInfo> subscriber = new HttpSubscriber<GroupPlanTransformInfo>() {
            @Override
            public void onNext(GroupPlanTransformInfo response) {
                onTransformInfo(response);
            }

            @Override
            public void onHttpError(VolleyError error) {
                super.onHttpError(error);
                // Both failure paths report code 0 with a displayable message: a generic
                // network-error string here, and the server message below.
                callback.onResult(0, ResourceUtil.getString(R.string.net_error_msg));
            }

            @Override
            public void onRspError(int errorCode, String errorMsg) {
                super.onRspError(errorCode, errorMsg);
                callback.onResult(0, errorMsg);
            }

            public void onTransformInfo(GroupPlanTransformInfo response) {
                callback.onResult(200, response);
            }
        };
        page.addSubscription(subscriber);
        // holding is dereferenced for its transactionAccountId, so it must be non-null once the
        // guard has passed.
        FundHttpManager.getInstance().getRankApi().getVirtualConvertInfo(planCode, this.order.fd_code, holding.transactionAccountId, subscriber);
    }

    public void loadPlanProtocol(final ResultCallback callback){
        // The guard checks order.fd_code, which is also the only argument sent to
        // getOrderProtocol.
        if (FundStringUtil.isEmpty(this.order.fd_code)){
            Logger.logDebug("planCode is empty");
            return;
        }
        HttpSubscriber<GroupPlanProtocolRsp> subscriber = new HttpSubscriber<GroupPlanProtocolRsp>() {
            @Override
            public void onNext(GroupPlanProtocolRsp response) {
                onProtocol(response);
            }

            public void onProtocol(GroupPlanProtocolRsp response) {
                // The callback fires only when the response's flag is true. Otherwise nothing is
                // reported.
                if(response != null && callback != null && response.flag){
                    callback.onResult(200,response);
                }
            }
        };
        page.addSubscription(subscriber);
        FundHttpManager.getInstance().getRankApi().getOrderProtocol(this.order.fd_code, subscriber);
    }
}
