/*
 * Market-order screen built on MarketOrderFragment2. Once the view exists, it hides the sell
 * button, history and divider, tightens the action row and shows a fixed market label in the price
 * field. Setup and switchSide both end in updateActionButtons, which ties the buy button and the
 * amount field to orderSide. getOrder replaces the tradable flag with the stored
 * key_force_only_rth preference, which is true by default.
 */
package com.sollenex.xueying.trade;

import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import com.sollenex.android.commonui.theme2.DisplayUtils;
import com.sollenex.xueying.trade.model.HoldingInfo;
import com.sollenex.xueying.trade.storage.XYTradeStorageHelp;
import com.sollenex.xueying.trade.view.OrderInputLayout;

public class MarketOrderFragment extends MarketOrderFragment2 {

    /**
     * Writes "MARKET" into the caller's bundle before attaching it as arguments.
     */
    public static MarketOrderFragment newInstance8(Bundle bundle) {
        MarketOrderFragment fragment = new MarketOrderFragment();
        bundle.putString("extra_order_type", "MARKET");
        fragment.setArguments(bundle);
        return fragment;
    }

    protected void onEmptyHook() {

    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // Runs after the parent has created its views, so the setup can look them up.
        super.onViewCreated(view, savedInstanceState);
        setupMarketLayout();
    }

    @Override
    public HoldingInfo getOrder() {
        HoldingInfo props = super.getOrder();
        // When the key has never been stored the flag defaults to true.
        boolean isforce = XYTradeStorageHelp.getAccountStorage().getBoolean("key_force_only_rth", true);
        props.setTradable(isforce);
        return props;
    }

    private void setupMarketLayout() {
        accountInfoView.disableConditions();
        // The sell button is hidden here, and nothing later in this class shows it again.
        sellButton.setVisibility(View.GONE);
        historyButton.setVisibility(View.GONE);
        findViewInLayout(R.id.old_version_trade_line).setVisibility(View.GONE);
        findViewInLayout(R.id.divider_above_action_button).setVisibility(View.GONE);

        ((LinearLayout.LayoutParams) ((LinearLayout) findViewInLayout(R.id.order_action_container)).getLayoutParams())
                .topMargin = -(int)DisplayUtils.dipToPx(getContext(), 12.0F);
        // After the negative 12dp top margin pulls the action row up, its height is fixed at 70dp.
        View view = findViewInLayout(R.id.order_action_container);
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) view.getLayoutParams();
        params.height = (int)DisplayUtils.dipToPxFloat(70.0F);
        view.setLayoutParams(params);

        amountInput.getEditText().setImeOptions(EditorInfo.IME_ACTION_DONE);
        // A pending amount is written without its sign, so -50 becomes "50".
        if (amount != 0) {
            amountInput.getEditText().setText(String.valueOf(Math.abs(amount)));
        }
        // The price container is forced visible and filled with the short market text, so it shows
        // a label instead of a number.
        OrderInputLayout inputLayout = (OrderInputLayout) findViewInLayout(R.id.order_price_input_container);
        inputLayout.setVisibility(View.VISIBLE);
        inputLayout.getEditText().setText(getString(R.string.order_mkt_short));

        updateActionButtons();
    }

    public void switchSide(String s) {
        switchOrderSide(s);
        updateActionButtons();
    }

    private void updateActionButtons() {
        // Only the exact value "SELL" counts: it shows the buy button and hides the amount field,
        // and any other side does the reverse.
        boolean isSell = orderSide.equals("SELL");
        buyButton.setVisibility(isSell ? View.VISIBLE : View.GONE);
        amountInput.setVisibility(isSell ? View.GONE : View.VISIBLE);
    }
}
