/*
 * Sells a plan through the shared trade input flow, with the amount box replaced by a list of sale
 * percentages. When a channel is selected, it requests trade info from one of two endpoints,
 * chosen by whether the order's type is "2" or "3". The response fills planTradeInfo, sets the
 * order's risk and name, picks a default percentage and calls onChannelChanged. getBuyAmount reads
 * that percentage back from rateText's tag. submitOrder hands the PlanOrder to
 * PlanOrderDispatcher, with group plans sold through the virtual call.
 */
package com.sollenex.fund.trade.tradepages.plan;

import com.sollenex.fund.trade.R;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.android.volley.VolleyError;
import com.logging.core.Logger;
import com.sollenex.android.event.EventManager;
import com.sollenex.fund.annotation.anno.DJRouteNode;
import com.sollenex.fund.commonlib.ResourceUtil;
import com.sollenex.fund.commonlib.fundutils.FundStringUtil;
import com.sollenex.fund.commonlib.fundwindow.WindowController;
import com.sollenex.fund.commonlib.http.HttpSubscriber;
import com.sollenex.fund.commonlib.manager.FundHttpManager;
import com.sollenex.fund.commonlib.manager.order.PlanOrderDispatcher;
import com.sollenex.fund.commonlib.model.DJEvent;
import com.sollenex.fund.commonlib.model.plan.PlanTradeInfoRsp;
import com.sollenex.fund.commonlib.model.trade.PlanOrder;
import com.sollenex.fund.commonlib.ui.uiRouter.RouteManager;
import com.sollenex.fund.trade.tradepages.TradeInputPage;

import java.util.List;

@DJRouteNode(path = "/plan/sale", desc = "策略组合卖出页", pageId = 48)
public class PlanSalePage extends TradeInputPage {
    /**
     * Stays null until the first trade info response arrives; getMaxAmount, getHints and the rate
     * click handler all check for that.
     */
    PlanTradeInfoRsp planTradeInfo;
    /**
     * Its tag holds the raw ratio string, while its text shows the same value followed by "%".
     */
    TextView rateText;
    private String saleType;
    /**
     * Set only in initPaymentView, from the order's type, and read when the fee hint is built and
     * when a channel is selected.
     */
    private boolean sevenDayMode = false;

    public PlanSalePage(WindowController wc, Bundle bundle) {
        super(wc, bundle);
        loadPayChannels(true);
    }

    @Override
    public int getPageID() {
        return 48;
    }

    @Override
    protected double getBuyAmount() {
        // The sale amount is a percentage taken from rateText's tag, e.g. tag "30" gives 30 and
        // "33.5" gives 33.5. A missing or unparsable tag makes valueOf throw, and the value
        // falls back to 100.
        double buyAmount = 100;
        try {
            buyAmount = Double.valueOf((String) rateText.getTag());
        } catch (Exception e) {
            Logger.d(e);
        }
        return buyAmount;
    }

    @Override
    protected double getMaxAmount() {
        // The plan's market value is the upper bound once it has loaded; before that the value is
        // -1.
        return planTradeInfo != null ? planTradeInfo.market_value : -1;
    }

    @Override
    protected double getMinAmount() {
        // These limit and fee getters return -1 unconditionally; getMaxAmount is the only one that
        // depends on loaded data.
        return -1;
    }

    @Override
    protected double getMinKeep() {
        return -1;
    }

    @Override
    protected double getDailyLimit() {
        return -1;
    }

    @Override
    protected double getDailyRemain() {
        return -1;
    }

    @Override
    protected double getDiscountRate() {
        return -1;
    }

    @Override
    protected double getFeeRate() {
        return -1;
    }

    @Override
    protected void initPaymentView() {
        super.initPaymentView();

        // The free amount input is hidden and the percentage chooser is shown in its place.
        inputContainer.setVisibility(View.GONE);
        rateContainer.setVisibility(View.VISIBLE);
        // Assumes the order is a PlanOrder. A type of "2" or "3" turns on seven-day mode, and an
        // empty or any other type leaves it off.
        saleType = ((PlanOrder)order).type;
        if (!FundStringUtil.isEmpty(saleType)) {
            if ("2".equals(saleType) || "3".equals(saleType)) {
                sevenDayMode = true;
            }
        }
        if (sevenDayMode) {
            getSaleWarnView().setVisibility(View.VISIBLE);
        }
        rateText = (TextView) rateContainer.findViewById(R.id.rate_text);
        confirmButton.setText(R.string.confirm_sale);
        rateContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {

                    // The dialog opens only after trade info has loaded; a null sellRatio makes
                    // toArray throw, and that exception is caught and logged.
                    if (planTradeInfo != null) {
                        // 显示dialog
                        showRateDialog(rateText, planTradeInfo.sellRatio.toArray(new String[planTradeInfo.sellRatio.size()]));
                    }
                } catch (Exception e) {
                    Logger.d(e);
                }

            }
        });


        saleToView.setVisibility(View.VISIBLE);
    }

    @Override
    protected void submitOrder() {

        PlanOrder planOrder = (PlanOrder) order;
        // Group plans go to sellPlanVirtual, all others to sellPlan, and both receive the same
        // order and window controller.
        if (planOrder.isGroupPlan()) {
            PlanOrderDispatcher.getInstance().sellPlanVirtual(planOrder, mWindowController);
        } else {
            PlanOrderDispatcher.getInstance().sellPlan(planOrder, mWindowController);
        }

    }

    @Override
    protected void appendFeeHint(SpannableStringBuilder spannableStringBuilder) {
        // Seven-day mode appends the resource warning alone; otherwise a bullet and a fixed
        // sentence are appended with a link, and both paths end with a newline.
        if (sevenDayMode) {
            spannableStringBuilder.append(ResourceUtil.getString(R.string.warn_7_day_sale));
        } else {
            spannableStringBuilder.append("·");
            // The sentence is 40 characters long, and span 36 to 40 covers its last four
            // characters after the space, so changing the text means changing these indexes.
            SpannableString ss = new SpannableString("若组合持仓基金持有时间少于7日，基金公司将收取1.5%赎回费，详情参考 交易规则");
            ss.setSpan(new ClickableSpan() {
                @Override
                public void updateDrawState(TextPaint ds) {
                    super.updateDrawState(ds);
                    ds.setColor(ResourceUtil.getColor(R.color.common_support_color));
                    ds.setUnderlineText(false);
                    // A transparent highlight color keeps the tapped link from leaving a colored
                    // box on contentText.
                    contentText.setHighlightColor(ResourceUtil.getColor(R.color.transparent));
                }

                @Override
                public void onClick(View widget) {
                    onFeeHintClick();
                }
            }, 36, 40, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableStringBuilder.append(ss);
        }

        spannableStringBuilder.append("\n");

    }

    @Override
    protected void onFeeHintClick() {
        super.onFeeHintClick();
        // Reports event 10612, then opens page 115 with the order's code and name and an id of 1.
        EventManager.getInstance().report(new DJEvent(10612, 1));

        Bundle args = new Bundle();
        args.putString("key_code", order.fd_code);
        args.putString("key_name", order.fd_name);
        args.putInt("id", 1);
        RouteManager.getInstance().openPage(mWindowController, 115, args);

    }

    @Override
    protected void onChannelSelected() {
        // The two branches differ in endpoint and in where sellRatio comes from; the seven-day
        // branch copies it from trade_map.saleList.
        if (sevenDayMode) {
            HttpSubscriber<PlanTradeInfoRsp> planTradeInfoRspHttpSubscriber = new HttpSubscriber<PlanTradeInfoRsp>() {
                @Override
                public void onNext(PlanTradeInfoRsp planTradeInfoRsp) {
                    onTradeInfoLoaded(planTradeInfoRsp);

                }

                @Override
                public void onRspError(int errCode, String errMsg) {
                    super.onRspError(errCode, errMsg);
                    // Both error paths only stop the delayed loading indicator, so planTradeInfo
                    // keeps whatever value it had before.
                    cancelLoadingDelay();
                }

                @Override
                public void onHttpError(VolleyError error) {
                    super.onHttpError(error);
                    cancelLoadingDelay();
                }

                public void onTradeInfoLoaded(PlanTradeInfoRsp planTradeInfoRsp) {
                    cancelLoadingDelay();
                    planTradeInfo = planTradeInfoRsp;
                    order.orderRisk = planTradeInfoRsp.riskLevel;
                    order.fd_name = planTradeInfoRsp.planName;
                    // A negative risk level is raised to 1; for example -1 becomes 1, while 0 and
                    // above are kept.
                    if (order.orderRisk < 0) {
                        order.orderRisk = 1;
                    }
                    // This path reads trade_map directly, so the special-sale response has to
                    // carry it.
                    planTradeInfo.sellRatio = planTradeInfoRsp.trade_map.saleList;
                    // An empty ratio list returns early, so the rate text stays unchanged and
                    // onChannelChanged is not called.
                    if (planTradeInfo.sellRatio == null || planTradeInfo.sellRatio.size() == 0) {
                        return;
                    }
                    // A default is set only while the tag is unset, so a percentage the user
                    // already picked survives a channel change; a list "10","50","100" gives tag
                    // "100" and text "100%".
                    if (rateText.getTag() == null) {
                        rateText.setTag(planTradeInfo.sellRatio.get(planTradeInfo.sellRatio
                                .size() - 1));
                        rateText.setText(planTradeInfo.sellRatio.get(planTradeInfo.sellRatio
                                .size() - 1) + "%");
                    }
                    onChannelChanged();
                }
            };

            addSubscription(planTradeInfoRspHttpSubscriber);
            FundHttpManager.getInstance().getFeedApi().getPlanSpecialSaleInfo(order.fd_code, order.action,
                    order.channel, order.transactionAccountId, planTradeInfoRspHttpSubscriber);
        } else {
            HttpSubscriber<PlanTradeInfoRsp> planTradeInfoRspHttpSubscriber = new HttpSubscriber<PlanTradeInfoRsp>() {
                @Override
                public void onNext(PlanTradeInfoRsp planTradeInfoRsp) {
                    onTradeInfoLoaded(planTradeInfoRsp);
                }

                @Override
                public void onRspError(int errCode, String errMsg) {
                    super.onRspError(errCode, errMsg);
                    cancelLoadingDelay();
                }

                @Override
                public void onHttpError(VolleyError error) {
                    super.onHttpError(error);
                    cancelLoadingDelay();
                }

                public void onTradeInfoLoaded(PlanTradeInfoRsp planTradeInfoRsp) {
                    cancelLoadingDelay();
                    planTradeInfo = planTradeInfoRsp;
                    order.orderRisk = planTradeInfoRsp.riskLevel;
                    order.fd_name = planTradeInfoRsp.planName;
                    if (order.orderRisk < 0) {
                        order.orderRisk = 1;
                    }
                    // This branch uses sellRatio exactly as the response supplied it.
                    if (planTradeInfo.sellRatio == null || planTradeInfo.sellRatio.size() == 0) {
                        return;
                    }
                    if (rateText.getTag() == null) {
                        rateText.setTag(planTradeInfo.sellRatio.get(planTradeInfo.sellRatio.size
                                () - 1));
                        rateText.setText(planTradeInfo.sellRatio.get(planTradeInfo.sellRatio
                                .size() - 1) + "%");
                    }
                    onChannelChanged();
                }
            };

            addSubscription(planTradeInfoRspHttpSubscriber);
            FundHttpManager.getInstance().getFeedApi().fetchPlanTradeInfo(order.fd_code, order.action, order
                    .channel, order.transactionAccountId, planTradeInfoRspHttpSubscriber);
        }
    }

    @Override
    protected List<String> getHints() {
        // Returns the server's detail lines, or null before the trade info has loaded.
        return planTradeInfo != null ? planTradeInfo.detail : null;
    }

    @Override
    public void firstVisible() {
        super.firstVisible();

    }

    /**
     * Does nothing for a null or empty list. Each display label is the raw value plus "%". Picking
     * "50" sets the tag to "50" and the text to "50%", then recalculates through onChannelChanged,
     * logging any exception.
     */
    private void showRateDialog(final TextView rateText, final String[] rates) {

        if (rates == null || rates.length <= 0) {
            return;
        }

        String[] shows = new String[rates.length];
        for (int i = 0; i < rates.length; i++) {
            shows[i] = rates[i] + "%";
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(getHostActivity());
        builder.setItems(shows, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();

                rateText.setTag(rates[which]);
                rateText.setText(rates[which] + "%");

                try {
                    onChannelChanged();
                } catch (Exception e) {
                    Logger.d(e);
                }
            }
        });

        AlertDialog dlg = builder.create();
        dlg.show();
    }

    @Override
    protected void updateButtonState(double amount) {
        // The confirm button is enabled whatever the amount, because the choice is made from fixed
        // percentages rather than typed input.
        confirmButton.setEnabled(true);
    }
}
