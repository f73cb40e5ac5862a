/*
 * Holds one order's context and the state shared by trade loaders: the loaded pay channels, the
 * selected channel, holdings and plan info. It loads pay channels and coupons over HTTP and leaves
 * the holdings, transaction-account and plan-info queries to subclasses. Results reach a
 * ResultCallback as code 200 with the response, or as an error code with a message string. After
 * channels load, the ChannelCallback is told which channel was picked. loadPayChannels can rewrite
 * order.channel, so coupons requested afterwards are queried for that channel.
 */
package com.sollenex.fund.trade.plan;

import com.sollenex.fund.trade.R;
import com.android.volley.VolleyError;
import com.sollenex.fund.commonlib.ResourceUtil;
import com.sollenex.fund.commonlib.fundwindow.FunctionPage;
import com.sollenex.fund.commonlib.http.HttpSubscriber;
import com.sollenex.fund.commonlib.manager.FundHttpManager;
import com.sollenex.fund.commonlib.model.CouponItem;
import com.sollenex.fund.commonlib.model.PayChannel;
import com.sollenex.fund.commonlib.model.trade.Order;
import com.sollenex.fund.commonlib.model.trade.TradeAccountHolding;

import java.util.List;

public abstract class TradeDataLoader {

    protected FunctionPage page;
    protected Order order;
    /**
     * Copied from the order at construction; later changes to order.fd_code or order.action are
     * not seen here.
     */
    protected String fundCode;
    protected String action;
    protected ChannelCallback channelCallback;

    /**
     * Set by loadPayChannels and null until channels have loaded.
     */
    PayChannel.Channel selectedChannel;
    List<TradeAccountHolding> holdings;
    Object planInfo;
    PayChannel payChannels;

    /**
     * orderReq must be non-null because its fields are read immediately.
     */
    public TradeDataLoader(Order orderReq, FunctionPage fragment, ChannelCallback callback) {
        order = orderReq;
        fundCode = orderReq.fd_code;
        action = orderReq.action;
        page = fragment;
        channelCallback = callback;
    }

    /**
     * 查询支付渠道
     *
     * @param chooseFirst 是否选中第一个
     */
    public void loadPayChannels(final boolean chooseFirst, final ResultCallback callback) {
        HttpSubscriber<PayChannel> subscriber = new HttpSubscriber<PayChannel>() {
            @Override
            public void onNext(PayChannel payChannel) {
                deliver(payChannel);
            }

            @Override
            public void onRspError(int error_code, String result) {
                super.onRspError(error_code, result);
                // Passes the server's error code through. callback is not null-checked in this
                // method, so it must be non-null.
                callback.onResult(error_code, result);
            }

            @Override public void onHttpError(VolleyError error) {
                super.onHttpError(error);
                callback.onResult(0, ResourceUtil.getString(R.string.net_error_msg));
            }

            public void deliver(PayChannel payChannel) {
                // A null or empty channel list returns silently: neither callback fires and any
                // earlier selection stays.
                if (payChannel == null || payChannel.list == null || payChannel.list.size() == 0) {
                    return;
                }
                payChannels = payChannel;
                // Prefers the order's current channel and falls back to the first bank channel.
                // chooseFirst then overrides both with the list's first entry.
                selectedChannel = payChannels.getChannel(order.channel);
                if (selectedChannel == null) {
                    selectedChannel = payChannels.getFirstBankChannel();
                }
                if (chooseFirst) {
                    selectFirstChannel(payChannel);
                }
                // callback runs before channelCallback, and by then both payChannels and
                // selectedChannel are set.
                callback.onResult(200, payChannel);
                if (channelCallback != null) {
                    channelCallback.onChannelSelected(selectedChannel);
                }
            }
        };
        page.addSubscription(subscriber);
        FundHttpManager.getInstance().getFeedApi().fetchPayChannels(fundCode, action,
                order.transactionAccountId, order.trade_no, subscriber);
    }

    /**
     * If getFirst returns null, the selection and order.channel stay as chosen before; otherwise
     * both take the first entry.
     */
    private void selectFirstChannel(PayChannel payChannel) {
        if (PayChannel.getFirst(payChannel.list) != null) {
            selectedChannel = PayChannel.getFirst(payChannel.list);
            order.channel = PayChannel.getFirst(payChannel.list).channel;
        }
    }

    /**
     * Requests coupons for the given amount and the order's current channel. callback may be null,
     * and both kinds of error report code 0.
     */
    public void loadCoupons(double amount, final ResultCallback callback) {
        HttpSubscriber<List<CouponItem>> subscriber = new HttpSubscriber<List<CouponItem>>() {
            @Override
            public void onNext(List<CouponItem> couponItems) {
                deliver(couponItems);
            }

            @Override public void onHttpError(VolleyError error) {
                super.onHttpError(error);
                if (callback != null) {
                    callback.onResult(0, ResourceUtil.getString(R.string.net_error_msg));
                }
            }

            @Override public void onRspError(int error_code, String result) {
                super.onRspError(error_code, result);
                if (callback != null) {
                    callback.onResult(0, result);
                }
            }

            public void deliver(List<CouponItem> couponItems) {
                if (callback != null) {
                    callback.onResult(200, couponItems);
                }
            }
        };
        page.addSubscription(subscriber);
        FundHttpManager.getInstance().getLogApi().fetchCouponList(order.fd_code, order.code_type, amount, order.channel,
                subscriber);
    }

    public abstract void loadHoldings(final ResultCallback callback);

    public abstract void queryTransactionAccount(String tradeNo, TradeAccountHolding.Holding mHolding,
            final ResultCallback callback);

    public abstract void queryPlanTradeInfo(String planId, final ResultCallback callback);

    public interface ChannelCallback {
        void onChannelSelected(PayChannel.Channel channel);
    }

    /**
     * code is 200 on success with the response as data; failures use 0 or the server's code with a
     * message string.
     */
    public interface ResultCallback {
        void onResult(int code, Object data);
    }
}
