/*
 * Limit-order screen cut down to a single side. Once the view exists, it hides the condition,
 * price-type, amount-type and history controls, tightens the action row and shows only the buy or
 * the sell button for orderSide. With no session, the buy button becomes an open-account entry
 * that opens a page chosen by orderCode and reports a tracking event. getOrder keeps the parent's
 * fields but replaces the tradable flag with the stored key_force_only_rth preference.
 */
package com.sollenex.xueying.trade;

import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import com.sollenex.android.commonui.theme2.DisplayUtils;
import com.sollenex.android.event.EventFacade;
import com.sollenex.android.event.TrackEvent;
import com.sollenex.xueying.trade.account.AccountManager;
import com.sollenex.xueying.trade.common.UrlRouter;
import com.sollenex.xueying.trade.model.HoldingInfo;
import com.sollenex.xueying.trade.storage.XYTradeStorageHelp;

public class LimitOrderOpenAccountFragment extends LimitOrderFragment2 {
    public static LimitOrderOpenAccountFragment newInstance7(Bundle bundle) {
        // Like the parent factory, writes "LIMIT" into the caller's bundle before attaching it as
        // arguments.
        LimitOrderOpenAccountFragment fragment = new LimitOrderOpenAccountFragment();
        bundle.putString("extra_order_type", "LIMIT");
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // Runs after the parent's onCreateView, so every view the setup touches already exists.
        super.onViewCreated(view, savedInstanceState);
        setupOldVersionLayout();
    }

    protected void onEmptyHook() {

    }

    @Override
    public HoldingInfo getOrder() {
        HoldingInfo props = super.getOrder();
        // When the key has never been stored the flag defaults to true.
        boolean isforce = XYTradeStorageHelp.getAccountStorage().getBoolean("key_force_only_rth", true);
        props.setTradable(isforce);
        return props;
    }

    private void setupOldVersionLayout() {
        // Hides the parent's selectors and history, so the menus wired by setStockInfo and
        // showCondition stay out of reach.
        accountInfoView.disableConditions();
        priceTypeView.setVisibility(View.GONE);
        amountTypeView.setVisibility(View.GONE);
        historyButton.setVisibility(View.GONE);
        findViewInLayout(R.id.old_version_trade_line).setVisibility(View.GONE);
        findViewInLayout(R.id.divider_above_action_button).setVisibility(View.GONE);
        ((LinearLayout.LayoutParams) ((LinearLayout) findViewInLayout(R.id.order_action_container)).getLayoutParams())
                .topMargin = -(int)DisplayUtils.dipToPx(getContext(), 12.0F);
        // After the negative 12dp top margin pulls the action row up over the hidden divider, its
        // height is fixed at 70dp.
        View view = findViewInLayout(R.id.order_action_container);
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) view.getLayoutParams();
        params.height = (int)DisplayUtils.dipToPxFloat(70.0F);
        view.setLayoutParams(params);

        // The price label is blanked, and the setPriceSelectType override below never sets it
        // again.
        priceInput.setOrderInputLabel("");
        amountInput.getEditText().setImeOptions(EditorInfo.IME_ACTION_DONE);
        // Math.abs shows a pending amount without its sign, so -200 is written as "200".
        if (amount != 0) {
            amountInput.getEditText().setText(String.valueOf(Math.abs(amount)));
        }
        updateActionButtons();
    }

    public void refreshSide(String s) {
        // Re-derives button visibility after the side switch, so the shown button matches the new
        // side.
        switchOrderSide(s);
        updateActionButtons();
    }

    private void updateActionButtons() {
        // Only the exact value "SELL" counts as selling and any other value shows the buy button;
        // a null orderSide would throw here.
        boolean isSell = orderSide.equals("SELL");
        sellButton.setVisibility(isSell ? View.VISIBLE : View.GONE);
        buyButton.setVisibility(isSell ? View.GONE : View.VISIBLE);

        // A pending amount enables the visible button, but nothing here disables it otherwise.
        if (amount != 0) {
            (isSell ? sellButton : buyButton).setEnabled(true);
        }

        // Without a session the buy button is relabelled, enabled and given the open-account
        // listener, but its visibility still follows the side, so on SELL it stays hidden.
        if (AccountManager.getInstance().getSession() == null) {
            buyButton.setText(R.string.account_open_account);
            buyButton.setEnabled(true);

            buyButton.setOnClickListener(this::onOpenAccountClick);
        }
    }

    private void onOpenAccountClick(View v) {
        openAccountPage();
    }

    private void openAccountPage() {
        String url = "https://i.brokerage.example/ib-account-open/open-result?from=appstock";
        // The link depends on the stock type (orderCode). Two groups of values each pick their own page, and all
        // others keep the default.
        if (orderCode == 30 ||
                orderCode == 32 ||
                orderCode == 33 ||
                orderCode == 34 ||
                orderCode == 31) {
            url = "https://www.brokerage.example/activity/open?r=30005007&utm_campaign=M1-khh5&utm_medium=gdw&utm_source=app&utm_term=ganggugegu";
        } else if (orderCode == 0 ||
                orderCode == 4 ||
                orderCode == 5 ||
                orderCode == 6 ||
                orderCode == 3) {
            url = "https://www.brokerage.example/activity/open?r=30005008&utm_campaign=M1-khh5&utm_medium=gdw&utm_source=app&utm_term=meigugegu";
        }
        // The chosen page opens with the themed context, then a tracking event with type "open" is
        // reported.
        UrlRouter.openLink(url, getContext());
        TrackEvent event = new TrackEvent(7200, 3);
        event.addProperty("type", "open");
        EventFacade.reportEvent(event);
    }

    @Override
    protected void setPriceSelectType(String type) {
        // Only records the type, so menu choices never relabel or fill the price field on this
        // screen.
        priceSelectType = type;
    }
}
