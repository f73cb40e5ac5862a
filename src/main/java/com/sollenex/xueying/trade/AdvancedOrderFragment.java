/*
 * Edits an existing at-open or at-close order. onCreate takes the order (a TrustDeed) and its edit
 * switches from the host activity. onCreateView uses those switches to enable or disable the
 * inherited inputs, and locks the price-type, time-type, history and price-choice controls.
 * setStockInfo then fills quantity and price from the order and checks the price type and time
 * type that match its order type. getOrder writes the order id and time in force into the order
 * data before the superclass builds the order, and onCreate must run before the other methods
 * because they read the fields it sets.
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

public class AdvancedOrderFragment extends LimitOnOpeningFragment {

    /**
     * The order being edited; it stays null when the host activity is not a TradeDataSource.
     */
    private TrustDeed tradeDeed;
    private OrderFieldSwitches flags;

    /**
     * The presenter is the ModifyOrderPresenter built in createOrderView(), so this fragment edits an
     * existing order instead of placing a new one.
     */
    @Override
    public Presenter createPresenter() {
        return createOrderView();
    }

    /**
     * putString changes the caller's Bundle in place, so the caller's own object also gains the
     * order type before it becomes the fragment's arguments.
     */
    public static BaseOrderFragment newInstance(Bundle args) {
        BaseOrderFragment fragment = new AdvancedOrderFragment();
        args.putString("extra_order_type", "LIMIT_ON_OPENING");
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both fields stay null unless the host activity implements TradeDataSource. onCreateView
        // reads flags without a null check, so this fragment needs such a host.
        if (getActivity() instanceof TradeDataSource) {
            tradeDeed = ((TradeDataSource) getActivity()).getTrustDeed();
            flags = ((TradeDataSource) getActivity()).getTradeDetail();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = super.onCreateView(inflater, container, savedInstanceState);
        // Amount and price follow their switches, while history and price choice are always locked
        // when an order is edited.
        amountInput.setEnabled(flags.isAmountEnabled());
        priceInput.setEnabled(flags.isPriceEnabled());
        historyButton.setEnabled(false);
        priceChooseType.setEnabled(false);

        // When the side may not change, only the button for the order's side stays visible; a side
        // other than BUY or SELL leaves both buttons visible.
        if (!flags.isDirectionEnabled()) {
            if (TextUtils.equals(tradeDeed.getOrderSide(), "BUY")) {
                sellButton.setVisibility(View.GONE);
            } else if (TextUtils.equals(tradeDeed.getOrderSide(), "SELL")) {
                buyButton.setVisibility(View.GONE);
            }
        }

        // Every duration button follows the duration switch, and every regular-hours button
        // follows the pmah switch.
        for (int i = 0; i < accountInfoView.getGTCGroup().getGroup().getChildCount(); i++) {
            accountInfoView.getGTCGroup().getGroup().getChildAt(i)
                    .setEnabled(flags.isDurationEnabled());
        }

        for (int i = 0; i < accountInfoView.getRTHGroup().getGroup().getChildCount(); i++) {
            accountInfoView.getRTHGroup().getGroup().getChildAt(i)
                    .setEnabled(flags.isPmahEnabled());
        }

        // Price type and time type are fixed by the order type that setStockInfo checks, so their
        // buttons are never editable here.
        for (int i = 0; i < priceTypeGroup.getGroup().getChildCount(); i++) {
            priceTypeGroup.getGroup().getChildAt(i)
                    .setEnabled(false);
        }

        for (int i = 0; i < timeTypeGroup.getGroup().getChildCount(); i++) {
            timeTypeGroup.getGroup().getChildAt(i)
                    .setEnabled(false);
        }

        return root;
    }

    @Override
    public void setStockInfo(TradableStockInfo stockInfo) {
        super.setStockInfo(stockInfo);
        // The widgets below belong to the fragment's view, so a fragment that is no longer
        // attached gets only the superclass update.
        if (!isAdded()) {
            return;
        }

        for (int i = 0; i < timeTypeGroup.getGroup().getChildCount(); i++) {
            timeTypeGroup.getGroup().getChildAt(i)
                    .setEnabled(false);
        }

        amountInput.getEditText().setText(tradeDeed.getQuantity());
        priceInput.getEditText().setText(tradeDeed.getPriceStr());

        for (int i = 0; i < priceTypeGroup.getGroup().getChildCount(); i++) {
            priceTypeGroup.getGroup().getChildAt(i)
                    .setEnabled(false);
        }

        for (int i = 0; i < timeTypeGroup.getGroup().getChildCount(); i++) {
            timeTypeGroup.getGroup().getChildAt(i)
                    .setEnabled(false);
        }

        // Example: LIMIT_ON_OPENING checks the limit price type and the open time type, and
        // MARKET_ON_CLOSE checks market and close. Any other order type falls to market and open.
        // Each tag must exist in its group, or findViewWithTag returns null and getId fails.
        if (TextUtils.equals(tradeDeed.getOrderType(), "LIMIT_ON_OPENING")
                || TextUtils.equals(tradeDeed.getOrderType(), "LIMIT_ON_CLOSE")) {
            priceTypeGroup.getGroup().check(priceTypeGroup.getGroup().findViewWithTag("price_type_lmt").getId());
        } else {
            priceTypeGroup.getGroup().check(priceTypeGroup.getGroup().findViewWithTag("price_type_mkt").getId());
        }

        if (TextUtils.equals(tradeDeed.getOrderType(), "LIMIT_ON_CLOSE")
                || TextUtils.equals(tradeDeed.getOrderType(), "MARKET_ON_CLOSE")) {
            timeTypeGroup.getGroup().check(timeTypeGroup.getGroup().findViewWithTag("time_type_close").getId());
        } else {
            timeTypeGroup.getGroup().check(timeTypeGroup.getGroup().findViewWithTag("time_type_open").getId());
        }

        ((OrderContract.OrderView) presenter).onCancel();
    }

    @Override
    public OrderContract.OrderView createOrderView() {
        return new ModifyOrderPresenter(this, orderType, getAccount());
    }

    @Override
    public HoldingInfo getOrder() {
        // The order id is carried in the symbol slot and the time in force in the remark, so the
        // data super.getOrder returns refers to the existing order.
        orderData.setSymbol(tradeDeed.getOrderId());
        orderData.setRemark(tradeDeed.getTimeInForce());
        return super.getOrder();
    }

    @Override
    public void showError(int statusCode, String statusMessage) {
        super.showError(statusCode, statusMessage);
    }

    @Override
    protected String getCompletedEventName() {
        return "advanced_order_completed";
    }
}
