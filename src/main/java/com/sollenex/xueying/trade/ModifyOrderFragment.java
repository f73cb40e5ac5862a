/*
 * Edits an existing order by reusing the trail order screen. onCreate takes the order being edited
 * (trustDeed) and a set of per-field switches from the host activity; onCreateView enables or
 * disables each control from those switches; setStockInfo fills the controls from the existing
 * order. getOrder puts the existing order id into orderData before the base class builds the
 * order, and createPresenter supplies ModifyOrderPresenter. Both fields stay null unless the host
 * activity implements TradeDataSource, and onCreateView, setStockInfo and getOrder use them
 * without a null check.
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

import java.util.Arrays;

public class ModifyOrderFragment extends TrailOrderFragment{
    private TrustDeed trustDeed;
    private OrderFieldSwitches tradeSettings;

    public Presenter providePresenter() {
        return createPresenter();
    }

    public static BaseOrderFragment newInstance(Bundle args) {
        BaseOrderFragment fragment = new ModifyOrderFragment();
        // The "LIMIT" type is written into the caller's Bundle in place before the arguments are
        // set.
        args.putString("extra_order_type", "LIMIT");
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getActivity() instanceof TradeDataSource) {
            trustDeed = ((TradeDataSource) getActivity()).getTrustDeed();
            tradeSettings = ((TradeDataSource) getActivity()).getTradeDetail();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = super.onCreateView(inflater, container, savedInstanceState);
        // Each input or group is enabled only when its switch allows changing it; the
        // price-direction and order-action groups share the direction switch.
        amountInput.setEnabled(tradeSettings.isAmountEnabled());
        priceInput.setEnabled(tradeSettings.isLimitOffsetEnabled());
        trailAmountInput.setEnabled(tradeSettings.isTrailAmountEnabled());
        for (int i = 0; i < priceDirectionGroup.getGroup().getChildCount(); i++) {
            priceDirectionGroup.getGroup().getChildAt(i).setEnabled(tradeSettings.isDirectionEnabled());
        }
        for (int i = 0; i < orderActionGroup.getGroup().getChildCount(); i++) {
            orderActionGroup.getGroup().getChildAt(i).setEnabled(tradeSettings.isDirectionEnabled());
        }

        // The order type can only be switched when both stop order types are supported
        String [] otpyes = tradeSettings.getTypeList().split(",");
        for (int i = 0; i < orderTypeGroup.getGroup().getChildCount(); i++) {
            orderTypeGroup.getGroup().getChildAt(i).setEnabled((Arrays.asList(otpyes).contains("STOP_LIMIT")) && (Arrays.asList(otpyes).contains("STOP")));
        }
        // The price type chooser and the history button are always disabled on this screen.
        priceTypeChooser.setEnabled(false);
        historyButton.setEnabled(false);
        for (int i = 0; i < accountInfoView.getGTCGroup().getGroup().getChildCount(); i++) {
            accountInfoView.getGTCGroup().getGroup().getChildAt(i).setEnabled(tradeSettings.isDurationEnabled());
        }
        for (int i = 0; i < accountInfoView.getRTHGroup().getGroup().getChildCount(); i++) {
            accountInfoView.getRTHGroup().getGroup().getChildAt(i).setEnabled(tradeSettings.isPmahEnabled());
        }

        return v;
    }

    @Override
    protected String getCompletedEventName() {
        return "order_completed";
    }

    @Override
    public void setStockInfo(TradableStockInfo stockInfo) {
        super.setStockInfo(stockInfo);
        // Runs after the base class has handled the stock. Quantity and limit offset come from the
        // existing order; trail amount takes priority over trail percent, and if both are empty
        // the trail type is left as it was.
        amountInput.getEditText().setText(trustDeed.getFormattedQuantity());
        priceInput.getEditText().setText(trustDeed.getLimitOffset());
        if (!TextUtils.isEmpty(trustDeed.getTrailAmount())) {
            setTrailType("trail_type_amount");
            trailAmountInput.getEditText().setText(trustDeed.getTrailAmount());
        } else if (!TextUtils.isEmpty(trustDeed.getTrailPercent())) {
            setTrailType("trail_type_percent");
            trailAmountInput.getEditText().setText(trustDeed.getTrailPercent());
        }
        // Side radios are set from the order only when side selection is not disabled; each stored
        // side, order type and time-in-force value must match a button tag, since the found view's
        // id is used directly.
        if (!TradeNavigator.isSideSelectionDisabled()) {
            priceDirectionGroup.getGroup().check(priceDirectionGroup.getGroup().findViewWithTag(trustDeed.getOrderSide()).getId());
            orderActionGroup.getGroup().check(orderActionGroup.getGroup().findViewWithTag(trustDeed.getOrderSide()).getId());
        }
        orderTypeGroup.getGroup().check(orderTypeGroup.getGroup().findViewWithTag(trustDeed.getOrderType()).getId());
        accountInfoView.getGTCGroup().getGroup().check(accountInfoView.getGTCGroup().getGroup().findViewWithTag(trustDeed.getTimeInForce()).getId());
        // The Boolean RTH flag selects one of two tags.
        accountInfoView.getRTHGroup().getGroup().check(accountInfoView.getRTHGroup().getGroup().findViewWithTag(trustDeed.isForceOnlyRth() ? "force_only_rth" : "no_force_only_rth").getId());
    }

    @Override
    public OrderContract.OrderView createPresenter() {
        // Built with the inherited orderType and the current account.
        return new ModifyOrderPresenter(this, orderType, getAccount());
    }

    @Override
    public HoldingInfo getOrder() {
        // The existing order id is placed in orderData's symbol field before the base class builds
        // the order.
        orderData.setSymbol(trustDeed.getOrderId());
        return super.getOrder();
    }

    @Override
    public void showError(int code, String message) {
        super.showError(code, message);
    }
}
