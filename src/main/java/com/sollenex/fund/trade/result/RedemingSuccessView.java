/*
 * Renders a redemption result from an OrderResp into the page_redeming layout. showResult fills in
 * the title, the amount and the payout account according to the order's trade type. For plan
 * orders it also lists the sub-orders. It then sets the order step view and shows or hides the
 * reminder tips. The page calls it through RedemingResultView, and setData is a shortcut that
 * passes an empty type.
 */
package com.sollenex.fund.trade.result;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sollenex.fund.commonlib.ViewInflater;
import com.sollenex.fund.commonlib.model.OrderResp;
import com.sollenex.fund.commonlib.model.PayChannel;
import com.sollenex.fund.commonlib.ui.widget.OrderStepView;
import com.sollenex.fund.djbasiclib.utils.NumberFormatUtils;
import com.sollenex.fund.trade.R;

public class RedemingSuccessView extends FrameLayout implements RedemingSuccessPage.RedemingResultView {
    /**
     * These views are found once in initViews from the inflated layout and reused by every
     * showResult call.
     */
    TextView goodsTitle;
    TextView amount;
    TextView targetPayment;
    OrderStepView stepView;

    LinearLayout fundsContainer;

    View payMethodFrame;
    View tipsContainer;
    TextView tipsText;

    public void setData(OrderResp data) {
        // An empty type means a plan order shows its volume as a percentage rather than the sell
        // label.
        showResult(data, "");
    }


    public RedemingSuccessView(Context context) {
        super(context);
        initViews();
    }

    private void initViews() {
        // Inflates into this FrameLayout, then looks up each child in the returned view.
        View entryView = ViewInflater.inflate(R.layout.page_redeming, this);
        goodsTitle = entryView.findViewById(R.id.tv_goods_title);
        amount = entryView.findViewById(R.id.tv_amount);
        targetPayment = entryView.findViewById(R.id.tv_target_payment);
        stepView = entryView.findViewById(R.id.v_order_step);
        fundsContainer = entryView.findViewById(R.id.vg_funds);
        payMethodFrame = entryView.findViewById(R.id.frame_pay_method);
        tipsContainer = entryView.findViewById(R.id.vg_tips);
        tipsText = entryView.findViewById(R.id.tv_tips);
    }

    @Override
    public void showResult(OrderResp orderResp, String type) {
        // "mf", "licai" and "fiscal" fall through to "fund", so all four show the name, the volume
        // in shares and the account the same way. Other types skip this block but still get the
        // step view and the tips.
        switch (orderResp.ttype) {
            case "mf":

            case "licai":

            case "fiscal":

            case "fund":
                goodsTitle.setText(orderResp.fdName);
                // Volume is formatted to two decimals with the share unit 份 appended.
                amount.setText(String.format("%s份", NumberFormatUtils.formatStringTwoDecimals(orderResp.volume)));
                // Cash channels show only the bank name. Other channels show the bank name, a
                // savings-card label and the last four card characters; for example,
                // "6222020012345678" gives "(5678)", while a number of four or fewer characters is
                // shown whole.
                if (PayChannel.isCashChannel(orderResp.channel)) {
                    targetPayment.setText(orderResp.bankName);
                } else {
                    targetPayment.setText(String.format("%s储蓄卡(%s)",
                            orderResp.bankName,
                            (orderResp.bankcardNo.length() > 4) ? orderResp.bankcardNo.substring(orderResp.bankcardNo.length() - 4) : orderResp.bankcardNo));
                }
                break;
            case "plan":
                goodsTitle.setText(orderResp.name);

                // Unless type is "2", the volume is shown as a whole percentage: "37.9" parses to
                // 37.9 and truncates to "37%", and a value that does not parse shows "--%". Type
                // "2" shows the sell label instead.
                if(NumberFormatUtils.isEmptyString(type) || !"2".equals(type)) {
                    try {
                        amount.setText(String.format("%d%%", (int) Float.parseFloat(orderResp.volume)));
                    } catch (Exception e) {
                        amount.setText("--%");
                    }
                }else{
                    amount.setText("卖出");
                }

                if (PayChannel.isCashChannel(orderResp.channel)) {
                    targetPayment.setText(orderResp.bankName);
                } else {
                    targetPayment.setText(String.format("%s储蓄卡(%s)",
                            orderResp.bankName,
                            (orderResp.bankcardNo.length() > 4) ? orderResp.bankcardNo.substring(orderResp.bankcardNo.length() - 4) : orderResp.bankcardNo));
                }

                // Only plan orders list their sub-orders.
                showSubOrders(orderResp.subOrders);
                break;
        }

        // Whichever branch ran, the step view gets the fixed "024" code with the order.
        stepView.setOrderData("024", orderResp);

        // The tips block is hidden when remind is null or empty.
        if (!TextUtils.isEmpty(orderResp.remind)) {
            tipsContainer.setVisibility(VISIBLE);
            tipsText.setText(orderResp.remind);
        } else {
            tipsContainer.setVisibility(GONE);
        }
    }

    private void showSubOrders(OrderResp.SubOrder[] subOrders) {
        // A null or empty array hides the whole container.
        if (subOrders == null || subOrders.length == 0) {
            fundsContainer.setVisibility(GONE);
            return;
        }

        for (OrderResp.SubOrder order : subOrders) {
            // Inflated with attachToRoot false so the row takes the container's layout params,
            // then added explicitly below.
            View itemView = ViewInflater.inflate(R.layout.item_trade_success, fundsContainer, false);
            TextView titleText = itemView.findViewById(R.id.tv_title);
            TextView contentText = itemView.findViewById(R.id.tv_content);
            titleText.setText(order.fdName);
            // Each row shows the sub-order's real volume to two decimals, followed by 份.
            contentText.setText(String.format("%s份", NumberFormatUtils.formatTwoDecimals(order.volumeReal)));

            fundsContainer.addView(itemView);
        }
    }
}
