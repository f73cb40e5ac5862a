/*
 * Adapts the shared order presenter to changing an existing order: confirming shows the price
 * dialog under the modify-order label, and submission sends the order info to
 * TradeGateway.modifyOrder with the inherited submitCallback.
 */
package com.sollenex.xueying.trade.order;

import com.sollenex.xueying.trade.account.model.TradeAccount;
import com.sollenex.xueying.trade.callback.OrderContract;
import com.sollenex.xueying.trade.dispatch.TradeGateway;
import com.sollenex.xueying.trade.model.HoldingInfo;
import com.sollenex.xueying.trade.R;
import com.sollenex.temp.classes.BaseFragment;

public class ModifyOrderPresenter extends OrderPresenter {

    public ModifyOrderPresenter(final OrderContract.OrderPresenter view, final String companyName, final TradeAccount
        tradeAccount) {
        super(view, companyName, tradeAccount);
    }

    @Override public void onConfirm() {
        // Without a stock or a symbol, confirm returns without showing anything.
        if (stockInfo == null || stockInfo.getStock().symbol == null) {
            return;
        }
        // The view is cast to BaseFragment to reach its activity for the label string, so the view
        // given to the constructor must be such a fragment and attached to an activity.
        view.showPrice(maxAmount, (((BaseFragment)view).getActivity()).getString(R.string.order_modify));
    }

    @Override protected void submitOrderRequest(final HoldingInfo orderInfo) {
        TradeGateway.INSTANCE.modifyOrder(account, orderInfo, submitCallback);
    }

}
