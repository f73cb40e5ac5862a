/*
 * Fills the purchase-success screen from an order response and lets a page share a result card
 * through the embedded card view. The constructor inflates page_purchasing into this view and
 * binds every child once, so setData can be called afterwards to rewrite the fields. setData picks
 * the pay-method label by channel, writes the amount with a 元 suffix, and styles the goods card by
 * product type. It then hands the order to the step widget, sets the title by type, and for plan
 * orders adds one row per sub-order. The reminder and comment blocks are shown only when their
 * text is non-empty.
 */
package com.sollenex.fund.trade.result;

import com.sollenex.fund.trade.R;
import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.sollenex.fund.commonlib.ResourceUtil;
import com.sollenex.fund.commonlib.ViewInflater;
import com.sollenex.fund.commonlib.fundwindow.FunctionPage;
import com.sollenex.fund.commonlib.manager.ProductTypeManager;
import com.sollenex.fund.commonlib.model.OrderResp;
import com.sollenex.fund.commonlib.model.PayChannel;
import com.sollenex.fund.commonlib.model.purchase.PurchaseSucessCard;
import com.sollenex.fund.commonlib.ui.widget.OrderStepView;
import com.sollenex.fund.djbasiclib.utils.NumberFormatUtils;

public class PurchasingSuccessView extends FrameLayout implements PurchasingSuccessPage.PurchasingView {

    /**
     * Every view field below is set in bindViews during construction, so the other methods can use
     * them as long as the layout holds each id.
     */
    TextView peCalmTips;
    TextView goodsTitle;
    TextView payMethod;
    TextView amount;
    OrderStepView orderStep;
    ImageView icon;
    LinearLayout fundsContainer;
    FrameLayout goodsCard;
    View payMethodFrame;
    View tipsContainer;
    TextView tips;
    FrameLayout commentFrame;
    TextView comment;
    TextView safeCardName;
    SimpleDraweeView safeCardIcon;
    RelativeLayout safeCardContainer;
    TextView unit;
    TextView payMethodTitle;
    PurchasingSuccessCardView resultCardView;

    /**
     * Host page whose activity is the Context handed to the FrameLayout constructor.
     */
    private final FunctionPage functionPage;
    private PurchasingSuccessPage.PurchasingListener purchasingListener;

    /**
     * The host activity must already exist here, because super needs it as the Context before
     * bindViews inflates the layout.
     */
    public PurchasingSuccessView(FunctionPage functionPage) {
        super(functionPage.getHostActivity());
        this.functionPage = functionPage;
        bindViews();
    }

    private void bindViews() {
        View view = ViewInflater.inflate(R.layout.page_purchasing, this);
        peCalmTips = (TextView) view.findViewById(R.id.tv_pe_calm_tips);
        goodsTitle = (TextView) view.findViewById(R.id.tv_goods_title);
        payMethod = (TextView) view.findViewById(R.id.tv_pay_method);
        amount = (TextView) view.findViewById(R.id.tv_amount);
        orderStep = (OrderStepView) view.findViewById(R.id.v_order_step);
        icon = (ImageView) view.findViewById(R.id.iv_icon);
        fundsContainer = (LinearLayout) view.findViewById(R.id.vg_funds);
        goodsCard = (FrameLayout) view.findViewById(R.id.goods_card);
        payMethodFrame = view.findViewById(R.id.frame_pay_method);
        tipsContainer = view.findViewById(R.id.vg_tips);
        tips = (TextView) view.findViewById(R.id.tv_tips);
        commentFrame = (FrameLayout) view.findViewById(R.id.frame_comment);
        comment = (TextView) view.findViewById(R.id.tv_comment);
        safeCardName = (TextView) view.findViewById(R.id.tv_safe_card_name);
        safeCardIcon = (SimpleDraweeView) view.findViewById(R.id.iv_safe_card_icon);
        safeCardContainer = (RelativeLayout) view.findViewById(R.id.rl_safe_card_container);
        unit = (TextView) view.findViewById(R.id.tv_unit);
        payMethodTitle = (TextView) view.findViewById(R.id.tv_pay_method_title);
        resultCardView = (PurchasingSuccessCardView) view.findViewById(R.id.result_card_view);
    }

    @Override
    public void setPurchasingListener(PurchasingSuccessPage.PurchasingListener purchasingListener) {
        this.purchasingListener = purchasingListener;
    }

    @Override
    public void setData(OrderResp orderResp) {
        // Cash-channel orders show only the bank name; every other channel appends the last four
        // characters of the card number in parentheses.
        if (PayChannel.isCashChannel(orderResp.channel)) {
            payMethod.setText(orderResp.bankName);
            payMethodFrame.setVisibility(VISIBLE);
        } else {
            String bankcard = orderResp.bankcardNo;
            // Example: "6222001234567890" gives "7890", so the label reads bank name followed by
            // "(7890)"; a number of four or fewer characters is shown whole.
            String last4Card = bankcard.length() > 4 ? bankcard.substring(bankcard.length() - 4) : bankcard;
            payMethod.setText(String.format("%s(%s)", orderResp.bankName, last4Card));
            payMethodFrame.setVisibility(VISIBLE);
        }
        amount.setText(NumberFormatUtils.formatFixed2(orderResp.amount));
        // The separate unit label is hidden, and the amount text written next replaces the first
        // one with the formatted amount followed by 元.
        unit.setVisibility(GONE);
        amount.setText(NumberFormatUtils.formatFixed2(orderResp.amount) + "元");

        // pf and pbf share one card background, but the calm-tips line is visible only for pf;
        // other types leave both as the layout set them.
        if (ProductTypeManager.isPfType(orderResp.ttype) || ProductTypeManager.isPbfType(orderResp.ttype)) {
            goodsCard.setBackgroundDrawable(ResourceUtil
                    .getDrawable(R.drawable.image_pf_transaciton_result__buy));
            peCalmTips.setVisibility(ProductTypeManager.isPfType(orderResp.ttype) ? VISIBLE : GONE);
        }
        orderStep.setOrderData(orderResp.action, orderResp);

        // Fund-like types take the title from fdName, while plan orders use name and list their
        // sub-orders; any other ttype leaves the title and the list untouched.
        switch (orderResp.ttype) {
            case "pf":
            case "pbf":
            case "mf":
            case "fund":
                goodsTitle.setText(orderResp.fdName);
                break;
            case "plan":
                goodsTitle.setText(orderResp.name);
                fillSubOrders(orderResp.subOrders);
                break;
        }
        if (!TextUtils.isEmpty(orderResp.remind)) {
            tipsContainer.setVisibility(VISIBLE);
            tips.setText(orderResp.remind);
        } else {
            tipsContainer.setVisibility(GONE);
        }
        if (!TextUtils.isEmpty(orderResp.comment)) {
            commentFrame.setVisibility(VISIBLE);
            comment.setText(orderResp.comment);
        } else {
            commentFrame.setVisibility(GONE);
        }
    }

    @Override
    public void shareCard(Activity activity, PurchaseSucessCard card,
                          String shareTitle) {
        // Passes the activity, card data and title straight to the embedded card view.
        resultCardView.bindCard(activity, card, shareTitle);
    }

    public void setShowAward(boolean showAward) {
    }

    /**
     * Appends one item_trade_success row per sub-order with the fund name and its amount followed
     * by 元, and hides the container for a null or empty array. Rows are only ever added, so a
     * second call on the same view places new rows after the existing ones.
     */
    private void fillSubOrders(OrderResp.SubOrder[] subOrders) {
        if (subOrders == null || subOrders.length == 0) {
            fundsContainer.setVisibility(GONE);
            return;
        }
        for (OrderResp.SubOrder subOrder : subOrders) {
            // The row is not attached while inflating; addView below attaches it to the container.
            View itemView = ViewInflater.inflate(R.layout.item_trade_success,
                    fundsContainer, false);
            TextView title = (TextView) itemView.findViewById(R.id.tv_title);
            TextView content = (TextView) itemView.findViewById(R.id.tv_content);
            title.setText(subOrder.fdName);
            content.setText(String.format("%s元", NumberFormatUtils.formatTwoDecimals(subOrder.amount)));
            fundsContainer.addView(itemView);
        }
    }
}
