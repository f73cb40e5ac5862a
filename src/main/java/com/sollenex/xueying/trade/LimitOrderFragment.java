/*
 * Edits an existing limit order. onCreate pulls the order and its edit switches from the host
 * activity, and onCreateView applies the switches to the amount, price, side, duration and
 * regular-hours controls. setStockInfo fills the inputs and checks the order's time in force and
 * regular-hours choice. Requests go through the ModifyOrderPresenter from createOrderView, and
 * getOrder puts the order id into the symbol slot before the superclass builds the order.
 */
package com.sollenex.xueying.trade;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

import com.sollenex.temp.classes.Presenter;
import com.sollenex.xueying.trade.callback.OrderContract;
import com.sollenex.xueying.trade.fragment.BaseOrderFragment;
import com.sollenex.xueying.trade.model.HoldingInfo;
import com.sollenex.xueying.trade.model.TradableStockInfo;
import com.sollenex.xueying.trade.model.TrustDeed;
import com.sollenex.xueying.trade.order.ModifyOrderPresenter;
import com.sollenex.xueying.trade.view.TradeDataSource;

public class LimitOrderFragment extends LimitOrderFragment2 {

    private TrustDeed tradeDeed;
    private OrderFieldSwitches flags;

    /**
     * Returns the ModifyOrderPresenter from createOrderView(), which works on the existing order id.
     */
    @Override
    public Presenter createPresenter() {
        return createOrderView();
    }

    public static BaseOrderFragment newInstance(Bundle args) {
        BaseOrderFragment fragment = new LimitOrderFragment();
        args.putString("extra_order_type", "LIMIT");
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getActivity() instanceof TradeDataSource) {
            tradeDeed = ((TradeDataSource) getActivity()).getTrustDeed();
            flags = ((TradeDataSource) getActivity()).getTradeDetail();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = super.onCreateView(inflater, container, savedInstanceState);
        // Without the order or its switches there is nothing to edit, so the host activity is
        // closed and the view is returned unconfigured.
        if (flags == null || tradeDeed == null) {
            getActivity().finish();
            return root;
        }
        amountInput.setEnabled(flags.isAmountEnabled());
        priceInput.setEnabled(flags.isPriceEnabled());
        // History and price type are always locked while an existing order is edited.
        historyButton.setEnabled(false);
        priceTypeView.setEnabled(false);

        // With a fixed side, the opposite button is hidden. Example: a SELL order whose direction
        // switch is 0 hides the buy button.
        if (!flags.isDirectionEnabled()) {
            if (TextUtils.equals(tradeDeed.getOrderSide(), "BUY")) {
                sellButton.setVisibility(View.GONE);
            } else if (TextUtils.equals(tradeDeed.getOrderSide(), "SELL")) {
                buyButton.setVisibility(View.GONE);
            }
        }

        // Duration and regular-hours buttons are enabled group by group, each group by its own
        // switch.
        for (int i = 0; i < accountInfoView.getGTCGroup().getGroup().getChildCount(); i++) {
            accountInfoView.getGTCGroup().getGroup().getChildAt(i)
                    .setEnabled(flags.isDurationEnabled());
        }

        for (int i = 0; i < accountInfoView.getRTHGroup().getGroup().getChildCount(); i++) {
            accountInfoView.getRTHGroup().getGroup().getChildAt(i)
                    .setEnabled(flags.isPmahEnabled());
        }

        return root;
    }

    @Override
    public void setStockInfo(TradableStockInfo stockInfo) {
        super.setStockInfo(stockInfo);
        // This reads tradeDeed without a check and copies the quantity and price strings straight
        // into the inputs.
        amountInput.getEditText().setText(tradeDeed.getQuantity());
        priceInput.getEditText().setText(tradeDeed.getPriceStr());

        // The GTC group must hold a child tagged with the order's time in force, and the RTH group
        // children tagged force_only_rth and no_force_only_rth. A missing tag makes
        // findViewWithTag return null and getId fail.
        accountInfoView.getGTCGroup().getGroup().check(accountInfoView.getGTCGroup().getGroup().findViewWithTag(tradeDeed.getTimeInForce()).getId());
        accountInfoView.getRTHGroup().getGroup()
                .check(accountInfoView.getRTHGroup().getGroup().findViewWithTag(tradeDeed.isForceOnlyRth() ? "force_only_rth" : "no_force_only_rth").getId());
    }

    @Override
    public OrderContract.OrderView createOrderView() {
        return new ModifyOrderPresenter(this, orderType, getAccount());
    }

    @Override
    public HoldingInfo getOrder() {
        // The existing order id is carried in the symbol slot of the order data that the
        // superclass returns.
        orderData.setSymbol(tradeDeed.getOrderId());
        return super.getOrder();
    }

    @Override
    public void showError(int statusCode, String statusMessage) {
        super.showError(statusCode, statusMessage);
    }

    @Override
    protected String getCompletedEventName() {
        return "order_completed";
    }
}
