/*
 * Holds the current product code, source and model for the fixed-income page and drives it.
 * loadDetail shows any cached model first, then requests fresh data. It updates the page and buy
 * button from the response and writes the model back to the cache. buy and share act on the latest
 * model and do nothing until one has arrived.
 */
package com.sollenex.fund.quoation.detail.licai;

import android.app.Activity;
import android.os.Bundle;
import android.text.Html;

import com.logging.core.Logger;
import com.sollenex.android.event.EventManager;
import com.sollenex.fund.commonlib.fundwindow.WindowController;
import com.sollenex.fund.commonlib.http.HttpSubscriber;
import com.sollenex.fund.commonlib.manager.FundHttpManager;
import com.sollenex.fund.commonlib.manager.ShareManager;
import com.sollenex.fund.commonlib.manager.order.OrderSubmitter;
import com.sollenex.fund.commonlib.model.BrokerModel;
import com.sollenex.fund.commonlib.model.DJEvent;
import com.sollenex.fund.commonlib.model.FixedincomeModel;
import com.sollenex.fund.commonlib.model.trade.FixedOrder;
import com.sollenex.fund.djbasiclib.utils.CacheManager;
import com.sollenex.fund.djbasiclib.utils.callback.ResultCallback;

public class FixedincomePresenterImpl extends FixedincomeContract.FixedincomePresenter {
    private String fundCode;
    /**
     * Passed unchanged into every order as its source.
     */
    String source;
    private FixedincomeModel model;

    @Override
    void parseArguments(Bundle bundle) {
        // Falls back to the "id" argument when "key_code" is absent.
        fundCode = bundle.getString("key_code");
        source = bundle.getString("source");
        Logger.log("source : " + source);
        if (fundCode == null) {
            fundCode = bundle.getString("id");
        }
    }

    @Override
    void loadDetail() {
        // Key built from the code; for example, code "X1" gives "FixedincomeX1". The same key
        // serves the cache read here and the write after a network success.
        final String cacheKey = "Fixedincome" + fundCode;
        // The cache read and the network request both start here, and whichever reports later
        // makes the final showModel call. A failed cache read is ignored.
        CacheManager.getInstance(getView().getHostContext().getApplicationContext()).getWithCallback(cacheKey, FixedincomeModel.class, new ResultCallback<FixedincomeModel>() {
            @Override
            public void onSuccess(FixedincomeModel data) {
                model = data;
                // The view may have detached before the callback runs, so every view call is
                // guarded.
                if (getView() != null) {
                    getView().showModel(data);
                }
            }

            @Override
            public void onFailure(Exception e) {

            }
        });

        HttpSubscriber httpSubscriber = new HttpSubscriber() {
            @Override
            public void onNext(Object o) {
                handleBroker((BrokerModel) o);
            }

            public void handleBroker(BrokerModel model) {
                if (model == null) {
                    return;
                }
                // The origin model replaces any cached one and is what buy and share later act on.
                FixedincomePresenterImpl.this.model = model.origin;
                if (getView() != null) {
                    getView().showModel(model.origin);
                    if (model.tradeInfo != null) {
                        // A reservable product (reserveStatus 1) always gets an enabled
                        // reservation button. Otherwise can_buy decides, and the label switches
                        // when fd_status is 4. The first tip, if any, becomes the message.
                        if (FixedincomePresenterImpl.this.model.reserveStatus == 1) {
                            getView().updateBuyButton(true, "预约购买",  model.tips != null && model.tips.length > 0 ? model.tips[0] : null);
                        } else {
                            String buyString = "立即购买";
                            if (model.tradeInfo.fd_status == 4) {
                                buyString = "立即认购";
                            }
                            getView().updateBuyButton(model.tradeInfo.can_buy, buyString,  model.tips != null && model.tips.length > 0 ? model.tips[0] : null);
                        }
                    }
                }
                if (getView() != null) {
                    // Caches the fresh model only while a view is attached, since the cache needs
                    // its context.
                    CacheManager.getInstance(getView().getHostContext().getApplicationContext()).put(cacheKey, model.origin);
                }
            }
        };
        FundHttpManager.getInstance().getTradeApi2().getFixedincomeDetail(fundCode, httpSubscriber);
    }

    @Override
    void buy(WindowController windowController) {
        if (model == null) {
            return;
        }
        // The event is reported before the status checks, so it is sent even when no order
        // follows.
        EventManager.getInstance().report(new DJEvent(10720, 4));
        // reserveStatus 1 places an order through placeRedeemOrder with action "023". Otherwise
        // fdStatus 1 maps to "022" and 4 to "020", and any other status returns without ordering.
        if (model.reserveStatus == 1) {
            FixedOrder order = new FixedOrder();
            order.fd_code = fundCode;
            order.fd_name = model.fdName;
            order.source = source;
            order.code_type = "licai";
            order.action = "023";
            OrderSubmitter.getInstance().placeRedeemOrder(order, windowController);
        } else {
            String action;
            if (model.fdStatus == 1) {//申购
                action = "022";
            } else if (model.fdStatus == 4) {//认购
                action = "020";
            } else {
                return;
            }
            FixedOrder order = new FixedOrder();
            order.fd_code = fundCode;
            order.fd_name = model.fdName;
            order.source = source;
            order.code_type = "licai";
            order.action = action;
            OrderSubmitter.getInstance().placeBuyOrder(order, windowController);
        }
    }

    @Override
    void share(Activity activity) {
        if (model == null) {
            return;
        }
        String desc = null;
        if (model.opFund != null) {
            // The recommendation text is HTML, and fromHtml strips it to plain text for the share
            // description. Without opFund, the description stays null.
            desc = Html.fromHtml(model.opFund.recomDesc).toString();
        }
        ShareManager.shareFund(activity, model.fdCode, model.fdName, desc, null);
    }
}
