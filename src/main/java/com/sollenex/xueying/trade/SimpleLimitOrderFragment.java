/*
 * Edits an existing limit order on a MarketOrderFragment2 form, where no price is taken from the
 * order. onCreate reads the order and its edit switches from the host activity. onCreateView
 * configures the amount, side, duration and regular-hours controls from those switches.
 * setStockInfo fills the quantity and checks the order's time in force and regular-hours option,
 * getOrder tags the order data with the existing order id, and a ModifyOrderPresenter handles the
 * request.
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

public class SimpleLimitOrderFragment extends MarketOrderFragment2 {

    private TrustDeed tradeDeed;
    private OrderFieldSwitches flags;

    /**
     * The presenter is the ModifyOrderPresenter built by createOrderView.
     */
    @Override
    public Presenter createPresenter() {
        return createOrderView();
    }

    /**
     * Puts "LIMIT" into the caller's Bundle, changing that object too, and uses it as the
     * fragment's arguments.
     */
    public static BaseOrderFragment newInstance(Bundle args) {
        BaseOrderFragment fragment = new SimpleLimitOrderFragment();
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
        // flags and tradeDeed are read here without null checks, so the host activity must
        // implement TradeDataSource.
        amountInput.setEnabled(flags.isAmountEnabled());
        historyButton.setEnabled(false);

        // A fixed side hides the opposite button; a side other than BUY or SELL leaves both
        // buttons visible.
        if (!flags.isDirectionEnabled()) {
            if (TextUtils.equals(tradeDeed.getOrderSide(), "BUY")) {
                sellButton.setVisibility(View.GONE);
            } else if (TextUtils.equals(tradeDeed.getOrderSide(), "SELL")) {
                buyButton.setVisibility(View.GONE);
            }
        }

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

        // Only the quantity is copied from the order; no price is set.
        amountInput.getEditText().setText(tradeDeed.getQuantity());

        // The GTC group needs a child tagged with the order's time in force, and the RTH group
        // needs children tagged force_only_rth and no_force_only_rth. Otherwise findViewWithTag
        // returns null and getId fails.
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
        orderData.setSymbol(tradeDeed.getOrderId());
        return super.getOrder();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Button state is worked out again each time the fragment resumes, after the superclass
        // has resumed.
        updateButtonsEnabled();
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
