/*
 * Edits an existing stop or stop-limit order. onCreate takes the order and its edit switches from
 * the host activity. onCreateView enables the amount, price, stop-price, side, type, duration and
 * regular-hours controls from those switches and locks price type and history. setStockInfo then
 * copies quantity, price and stop price and checks the buttons whose tags equal the order's side,
 * type, time in force and regular-hours choice. getOrder puts the order id into the symbol slot,
 * and createOrderView supplies a ModifyOrderPresenter.
 */
package com.sollenex.xueying.trade;

import android.os.Bundle;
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

import java.util.Arrays;

public class StopLimitOrderFragment extends StopOrderFragment {

    private TrustDeed tradeDeed;
    private OrderFieldSwitches flags;

    @Override
    public Presenter createPresenter() {
        return createOrderView();
    }

    /**
     * Stores "LIMIT" as the order type in the caller's Bundle, which is changed in place, and then
     * sets that Bundle as the arguments.
     */
    public static BaseOrderFragment newInstance(Bundle args) {
        BaseOrderFragment fragment = new StopLimitOrderFragment();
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
        // flags is read without a null check, so the host must implement TradeDataSource for
        // onCreate to set it.
        amountInput.setEnabled(flags.isAmountEnabled());
        priceInput.setEnabled(flags.isPriceEnabled());
        stopPriceInput.setEnabled(flags.isStopPriceEnabled());
        // Here the side is changed through a radio group whose buttons all follow the direction
        // switch, rather than by hiding a button.
        for (int i = 0; i < sideRadioGroup.getGroup().getChildCount(); i++) {
            sideRadioGroup.getGroup().getChildAt(i)
                    .setEnabled(flags.isDirectionEnabled());
        }

        // switching the order type is only allowed when both stop types are permitted
        String[] typeArray = flags.getTypeList().split(",");
        // Example: "STOP,STOP_LIMIT" enables the type buttons and "STOP_LIMIT" alone disables
        // them. "STOP, STOP_LIMIT" also disables them, because split keeps the leading space. A
        // null type list fails at split.
        for (int i = 0; i < typeRadioGroup.getGroup().getChildCount(); i++) {
            typeRadioGroup.getGroup().getChildAt(i)
                    .setEnabled(Arrays.asList(typeArray).contains("STOP_LIMIT")
                            && Arrays.asList(typeArray).contains("STOP"));
        }
        priceTypeView.setEnabled(false);
        historyButton.setEnabled(false);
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
        amountInput.getEditText().setText(tradeDeed.getQuantity());
        priceInput.getEditText().setText(tradeDeed.getPriceStr());
        stopPriceInput.getEditText().setText(tradeDeed.getStopPrice());
        // When isSideFixed() returns true, the side group is left as it is. Otherwise the button
        // tagged with the order's side is checked.
        if (!TradeNavigator.isSideFixed()) {
            sideRadioGroup.getGroup()
                    .check(sideRadioGroup.getGroup().findViewWithTag(tradeDeed.getOrderSide()).getId());
        }
        // The type buttons' tags must equal order-type strings such as STOP or STOP_LIMIT, or
        // findViewWithTag returns null and getId fails.
        typeRadioGroup.getGroup().check(typeRadioGroup.getGroup().findViewWithTag(tradeDeed.getOrderType()).getId());
        accountInfoView.getGTCGroup().getGroup()
                .check(accountInfoView.getGTCGroup().getGroup().findViewWithTag(tradeDeed.getTimeInForce()).getId());
        accountInfoView.getRTHGroup().getGroup()
                .check(accountInfoView.getRTHGroup().getGroup().findViewWithTag(tradeDeed.isForceOnlyRth() ? "force_only_rth" : "no_force_only_rth").getId());
    }

    @Override
    public OrderContract.OrderView createOrderView() {
        return new ModifyOrderPresenter(this, orderType, getAccount());
    }

    @Override
    public HoldingInfo getOrder() {
        // The existing order id is carried in the symbol slot of the order data.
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
