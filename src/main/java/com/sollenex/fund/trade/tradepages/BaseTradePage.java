/*
 * Base for trade pages that hold an Order and switch between a plan form view and a plan holdings
 * view. The order comes from the "key_order" parcelable in the creation bundle; if reading it
 * throws, the error is only logged and order stays null. Loading uses a deferred dialog: message
 * 99 posted to loadingHandler shows the dialog when it fires, and hideLoading either cancels that
 * pending message or dismisses the dialog that is already showing.
 */
package com.sollenex.fund.trade.tradepages;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;

import com.logging.core.Logger;
import com.sollenex.fund.commonlib.fundwindow.FunctionPage;
import com.sollenex.fund.commonlib.fundwindow.TitleBar;
import com.sollenex.fund.commonlib.fundwindow.WindowController;
import com.sollenex.fund.commonlib.model.trade.Order;
import com.sollenex.fund.commonlib.ui.widget.FundToast;
import com.sollenex.fund.trade.plan.TradeDataLoader;
import com.sollenex.fund.trade.tradepages.plan.PlanHoldingView;
import com.sollenex.fund.trade.tradepages.plan.PlanTradeView;

public class BaseTradePage extends FunctionPage {

    /**
     * 0 shows the plan form in switchTab; any other value shows the holdings list.
     */
    protected int selectedTab = 0;
    protected Order order;
    protected ViewGroup contentView;
    protected PlanHoldingView planListView;
    protected PlanTradeView planFormView;
    protected TradeDataLoader orderPanel;

    /**
     * Bound to the main looper, so the dialog is shown on the UI thread whichever thread posted
     * the message.
     */
    protected Handler loadingHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 99) {
                showLoadingDialog();
            }
        }
    };

    public BaseTradePage(WindowController windowController, Bundle data) {
        super(windowController, data);
        try {
            order = (Order) data.getParcelable("key_order");
        } catch (Exception e) {
            Logger.d(e.toString());
        }
    }

    @Override
    public int getPageID() {
        return 0;
    }

    @Override
    public View getView() {
        return contentView;
    }

    @Override
    public TitleBar.TitleBarConfig getTitlebarParams() {
        return null;
    }

    /**
     * A still-pending message means the dialog never appeared, so removing it is enough; otherwise
     * the dialog is up and gets dismissed.
     */
    protected void hideLoading() {
        if (loadingHandler.hasMessages(99)) {
            loadingHandler.removeMessages(99);
        } else {
            dismissLoadingDialog();
        }
    }

    /**
     * The argument is cast to String, and any exception, including a failed cast, is caught, so no
     * toast appears.
     */
    protected void showToast(Object errorMsg) {
        try {
            FundToast.create(getHostActivity()).setText((String) errorMsg).setDuration(0L).show();
        } catch (Exception e) {
            e.toString();
        }
    }


    /**
     * Both plan views must be set before this runs, and afterwards exactly one of them is visible.
     */
    protected void switchTab() {
        if (selectedTab == 0) {
            ((View) planFormView).setVisibility(View.VISIBLE);
            ((View) planListView).setVisibility(View.GONE);
        } else {
            ((View) planListView).setVisibility(View.VISIBLE);
            ((View) planFormView).setVisibility(View.GONE);
        }
    }

}
