/*
 * Collects the six-digit trade password for a remittance cash buy, writes it into the order and
 * hands the order to the caller's callback. The constructor builds the view and wires the keyboard
 * once. refresh then binds the controller, the callback and the order from the bundle and clears
 * the boxes, so an open page can be reused. Each key fills the box at pwdIndex. The sixth key
 * joins the box texts into the order's SoterData, removes the page and calls onOrderReady; closing
 * calls onFailed before removing the page.
 */
package com.sollenex.fund.trade.password;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.sollenex.fund.annotation.anno.DJRouteNode;
import com.sollenex.fund.commonlib.ResourceUtil;
import com.sollenex.fund.commonlib.ViewInflater;
import com.sollenex.fund.commonlib.fundwindow.FunctionPage;
import com.sollenex.fund.commonlib.fundwindow.TitleBar;
import com.sollenex.fund.commonlib.fundwindow.WindowController;
import com.sollenex.fund.commonlib.manager.order.TradeOrderManager;
import com.sollenex.fund.commonlib.model.SoterData;
import com.sollenex.fund.commonlib.model.trade.Order;
import com.sollenex.fund.commonlib.ui.widget.PayKeyboardView;
import com.sollenex.fund.djbasiclib.utils.NumberFormatUtils;
import com.sollenex.fund.trade.R;
import com.sollenex.gear.common.util.StringByteConverter;

import java.util.ArrayList;

/**
 * Trade password page of a cash (现金宝) buy paid by remittance: TradeOrderManager opens it through
 * ITradeService with the order under "key_order". It takes the six digits as the trade password
 * dialog does, puts them into the order and hands the order to the caller's callback. An open
 * page is refreshed with a new order and callback rather than opened twice.
 */
@DJRouteNode(desc = "现金宝汇款交易密码页", path = "/xjb/buy/pwd", pageId = 195)
public class PasswordForXJBBuyPage extends FunctionPage {
    private final View contentView;
    private final ArrayList<TextView> pwdBoxes = new ArrayList<>();
    /**
     * Index of the box the next key fills, 0 to 5; it stays at 5 once the last box is reached.
     */
    private int pwdIndex = 0;
    private Order order;
    private TradeOrderManager.OrderCallback callback;

    public PasswordForXJBBuyPage(WindowController controller, Bundle bundle, TradeOrderManager.OrderCallback callback) {
        super(controller, bundle);
        contentView = ViewInflater.inflate(R.layout.trade_password, null);
        contentView.findViewById(R.id.choose_trade_count).setVisibility(View.GONE);
        contentView.findViewById(R.id.close).setOnClickListener(v -> {
            // Reads this.callback, so the callback from the latest refresh is told, not the
            // constructor's.
            this.callback.onFailed();
            mWindowController.removePage(this);
        });
        int[] boxIds = {R.id.password_one, R.id.password_two, R.id.password_three,
                R.id.password_four, R.id.password_five, R.id.password_six};
        for (int id : boxIds) {
            pwdBoxes.add((TextView) contentView.findViewById(id));
        }
        PayKeyboardView keyboardView = contentView.findViewById(R.id.keyboard);
        keyboardView.setHideVisibility(View.GONE);
        keyboardView.setOnKeyboardClickListener(new PayKeyboardView.OnKeyboardClickListener() {
            @Override
            public void onKeyPress(String key) {
                onKeyInput(key);
            }

            @Override
            public void onDelete() {
                // Guards the box lookup so an index outside the six boxes is never read.
                if (pwdIndex >= 0 && pwdIndex < pwdBoxes.size()) {
                    pwdBoxes.get(pwdIndex).setText("");
                }
                pwdIndex = Math.max(0, pwdIndex - 1);
            }

            @Override
            public void onHide() {
            }
        });
        // Must run after the boxes are collected, since refresh clears each of them.
        refresh(controller, bundle, callback);
    }

    /** Shows the order of the new bundle with empty boxes; the new callback gets the order. */
    public void refresh(WindowController controller, Bundle bundle, TradeOrderManager.OrderCallback callback) {
        this.mWindowController = controller;
        this.callback = callback;
        // The bundle must carry the order under "key_order", because its count is formatted below.
        this.order = bundle.getParcelable("key_order");
        for (TextView box : pwdBoxes) {
            box.setText("");
        }
        // A refreshed page starts again from the first box.
        pwdIndex = 0;
        ((TextView) contentView.findViewById(R.id.trade_fund_name)).setText("现金宝(汇款交易)");
        ((TextView) contentView.findViewById(R.id.fund_count)).setText("￥" + NumberFormatUtils.formatAmount(order.count));
        TextView tipsView = contentView.findViewById(R.id.tips);
        tipsView.setVisibility(View.VISIBLE);
        tipsView.setText("提交订单后，请根据提示尽快完成汇款");
    }

    private void onKeyInput(String key) {
        pwdBoxes.get(pwdIndex).setText(key);
        // Keys at indexes 0 to 4 only advance; the key at index 5 completes the password.
        if (pwdIndex < pwdBoxes.size() - 1) {
            pwdIndex++;
            return;
        }
        StringBuilder pwd = new StringBuilder();
        for (TextView box : pwdBoxes) {
            pwd.append(box.getText());
        }
        // An order without password data gets a new SoterData to hold it.
        if (order.password == null) {
            order.password = new SoterData();
        }
        order.password.password = StringByteConverter.convert(pwd.toString());
        mWindowController.removePage(this);
        // Runs after the page is removed, with the order now holding the password.
        callback.onOrderReady(order);
    }

    @Override
    public TitleBar.TitleBarConfig getTitlebarParams() {
        TitleBar.TitleBarConfig config = new TitleBar.TitleBarConfig();
        TitleBar.TitleBarItem title = new TitleBar.TitleBarItem();
        title.type = 1;
        title.title = ResourceUtil.getString(R.string.trade_input_trade_password);
        config.centerItems.add(title);
        return config;
    }

    @Override
    public View getView() {
        return contentView;
    }

    @Override
    public int getPageID() {
        // Same id as the pageId in the route annotation.
        return 195;
    }
}
