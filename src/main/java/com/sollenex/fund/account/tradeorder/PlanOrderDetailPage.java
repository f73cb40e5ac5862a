/*
 * Shows the details of one plan order, fetched by the order id that the constructor reads from the
 * bundle key "key_order". The constructor inflates the views, then sends the request, and
 * showDetail fills the amount, the name with a buy or sell suffix, the card, the time and the
 * order number from the response. A null bundle stops the constructor before any view is inflated.
 */
package com.sollenex.fund.account.tradeorder;

import com.sollenex.fund.account.R;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.sollenex.fund.annotation.anno.DJRouteNode;
import com.sollenex.fund.commonlib.ResourceUtil;
import com.sollenex.fund.commonlib.ViewInflater;
import com.sollenex.fund.commonlib.fundutils.FundStringUtil;
import com.sollenex.fund.commonlib.fundwindow.FunctionPage;
import com.sollenex.fund.commonlib.fundwindow.TitleBar;
import com.sollenex.fund.commonlib.fundwindow.WindowController;
import com.sollenex.fund.commonlib.http.HttpSubscriber;
import com.sollenex.fund.commonlib.manager.FundHttpManager;
import com.sollenex.fund.commonlib.model.Action;
import com.sollenex.fund.commonlib.model.trade.PlanOrderDetailRsp;
import com.sollenex.fund.djbasiclib.utils.DateUtils;

import java.util.Date;

@DJRouteNode(path = "/plan/order/detail", desc = "组合订单详情页", pageId = 45)
public class PlanOrderDetailPage extends FunctionPage {

    View rootView;
    TextView amountText;
    TextView nameText;
    TextView typeText;
    TextView timeText;
    TextView numberText;
    TextView bankTitleText;
    String orderId;

    public PlanOrderDetailPage(WindowController windowController, Bundle data) {
        super(windowController, data);
        // Returning here skips both inflation and loading, so rootView stays null and getView
        // returns null.
        if (data == null) return;
        orderId = data.getString("key_order");
        // Views are bound before loadDetail because showDetail writes straight into these fields.
        initViews();
        loadDetail();
    }

    private void initViews() {
        rootView = ViewInflater.inflate(R.layout.plan_order_detail, null);
        amountText = rootView.findViewById(R.id.plan_amount);
        nameText = rootView.findViewById(R.id.plan_name);
        typeText = rootView.findViewById(R.id.trade_type);
        timeText = rootView.findViewById(R.id.trade_time);
        numberText = rootView.findViewById(R.id.trade_number);
        bankTitleText = rootView.findViewById(R.id.plan_trade_bank_title);
    }


    private void loadDetail() {
        HttpSubscriber subscriber = new HttpSubscriber() {
            @Override
            public void onNext(Object data) {
                handleRsp((PlanOrderDetailRsp) data);
            }

            public void handleRsp(PlanOrderDetailRsp data) {
                showDetail(data);
            }
        };
        addSubscription(subscriber);
        // Only onNext is overridden, so response and network errors get HttpSubscriber's default
        // handling, and the fields keep their layout defaults.
        FundHttpManager.getInstance().getRankApi().getOrderDetail(orderId, subscriber);
    }

    private void showDetail(PlanOrderDetailRsp data) {

        amountText.setText(FundStringUtil.formatNumber(data.amount));
        // A buy action chooses the buy suffix and buy bank title; any other action gets the sale
        // versions.
        if (Action.isBuy(data.action)) {
            nameText.setText(data.name + "(" + ResourceUtil.getString(R.string.plan_trade_buy) + ")");
            bankTitleText.setText(ResourceUtil.getString(R.string.plan_trade_result_trade_buy));
        } else {
            nameText.setText(data.name + "(" + ResourceUtil.getString(R.string.plan_trade_sale) + ")");
            bankTitleText.setText(ResourceUtil.getString(R.string.plan_trade_result_sale_bank_title));
        }
        // Starts as the default string and is replaced by the last four characters when a card
        // number exists; for example, a number ending in 5678 gives "5678".
        String bankCardNo = ResourceUtil.getString(R.string.aip_bank_last_number_default);
        if (!TextUtils.isEmpty(data.bankcardNo)) {
            bankCardNo = data.bankcardNo.subSequence(data.bankcardNo.length() - 4, data.bankcardNo.length()).toString();
        }
        typeText.setText(data.bankName + "储蓄卡(" + bankCardNo + ")");
        // ts is a string parsed as epoch milliseconds and formatted with the date-and-time
        // pattern.
        timeText.setText(DateUtils.formatDate(new Date(Long.valueOf(data.ts)), DateUtils.dateTimePattern));
        numberText.setText(data.orderId);
    }

    @Override
    public TitleBar.TitleBarConfig getTitlebarParams() {
        return TitleBar.createTitleConfig(ResourceUtil.getString(R.string.plan_trade_result_title));
    }

    @Override
    public View getView() {
        return rootView;
    }

    @Override
    public int getPageID() {
        return 45;
    }
}
