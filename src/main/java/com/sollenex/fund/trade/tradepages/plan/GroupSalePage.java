/*
 * Runs the sale screen for a plan holding. Choosing a channel triggers onChannelSelected, which
 * fetches GroupTradeInfo; the result is stored in tradeInfo, copied into the order's risk level
 * and name, and used once by createSaleView to build the GroupSaleView selector and its proportion
 * radio buttons. Tapping next either offers account opening for an unopened buy, dispatches the
 * sale straight away, or first runs a holding-time check through submitOrder and dispatches after
 * the response. The base class, the click handler and the callbacks share order, selectedChannel,
 * tradeInfo and percentSelector.
 */
package com.sollenex.fund.trade.tradepages.plan;

import com.sollenex.fund.trade.R;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.android.volley.VolleyError;
import com.logging.core.Logger;
import com.google.gson.JsonObject;
import com.sollenex.fund.annotation.anno.DJRouteNode;
import com.sollenex.fund.commonlib.ResourceUtil;
import com.sollenex.fund.commonlib.ViewInflater;
import com.sollenex.fund.commonlib.fundutils.EventUtils;
import com.sollenex.fund.commonlib.fundwindow.TitleBar;
import com.sollenex.fund.commonlib.fundwindow.WindowController;
import com.sollenex.fund.commonlib.http.HttpSubscriber;
import com.sollenex.fund.commonlib.manager.FundHttpManager;
import com.sollenex.fund.commonlib.manager.ProductTypeManager;
import com.sollenex.fund.commonlib.manager.order.PeStoreManager;
import com.sollenex.fund.commonlib.manager.order.PlanOrderDispatcher;
import com.sollenex.fund.commonlib.model.Action;
import com.sollenex.fund.commonlib.model.trade.GroupTradeInfo;
import com.sollenex.fund.commonlib.model.trade.Order;
import com.sollenex.fund.commonlib.model.trade.PlanOrder;
import com.sollenex.fund.commonlib.ui.uiRouter.RouteManager;
import com.sollenex.fund.trade.tradepages.BaseTradePage2;

import java.util.List;

import org.json.JSONArray;

/**
 * Registered under page id 141, which getPageID also returns.
 */
@DJRouteNode(pageId = 141, path = "/group/plan/sale", desc = "组合卖出页面")
public class GroupSalePage extends BaseTradePage2 {
    /**
     * Null until the fetch in onChannelSelected succeeds; the min/max getters, getHints and
     * onChannelChanged fall back to -1, null or doing nothing until then.
     */
    GroupTradeInfo tradeInfo;
    /**
     * Defaults to false, so with no selected channel a buy-action order is treated as unopened and
     * gets the account-opening dialog.
     */
    private boolean isAccountOpen;
    private LinearLayout container;
    private RadioGroup percentGroup;
    private TextView explainText;
    /**
     * Built once in createSaleView and never replaced; null before trade info has loaded.
     */
    private GroupSaleView percentSelector;

    private TextView fundSupportText;
    private Button nextButton;

    private boolean sellEnabled = true;

    /**
     * Logs the page-open event as soon as the page is constructed.
     */
    public GroupSalePage(WindowController windowController, Bundle parameter) {
        super(windowController, parameter);
        EventUtils.trackEvent(10604, 0);
    }

    @Override
    public TitleBar.TitleBarConfig getTitlebarParams() {
        return TitleBar.createTitleConfig("卖出");
    }

    @Override
    protected void initPaymentView() {
        super.initPaymentView();
        // Runs after the base setup so the sale-destination view is shown on this page.
        saleToView.setVisibility(View.VISIBLE);
    }

    @Override
    protected View createPaymentView(ViewGroup container) {
        // Caches the inflated child views in fields, because showInfo, setConfirmEnabled and
        // createSaleView use them later.
        View view = ViewInflater.inflate(R.layout.group_sale_view, container, false);
        this.container = (LinearLayout) view.findViewById(R.id.ll_container);
        percentGroup = (RadioGroup) view.findViewById(R.id.rg_percent);
        explainText = (TextView) view.findViewById(R.id.tv_group_sale_explain);
        fundSupportText = (TextView) view.findViewById(R.id.tv_fund_support);
        nextButton = (Button) view.findViewById(R.id.next);
        explainText.setVisibility(View.GONE);
        // The flag is read when the view is built. The click handler refreshes it together with
        // selectedChannel.
        if (selectedChannel != null)
            isAccountOpen = selectedChannel.if_open;
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Looked up again on each tap, because order.channel may have changed since the
                // view was built.
                selectedChannel = payChannel.getChannel(order.channel);
                if (selectedChannel != null)
                    isAccountOpen = selectedChannel.if_open;

                // Debounce repeated taps for one second
                nextButton.setClickable(false);
                nextButton.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        nextButton.setClickable(true);
                    }
                }, 1000);


                // Buy orders and these two product types skip the holding-time check. Every other
                // order goes through submitOrder, which asks the server before dispatching.
                if (PeStoreManager.isBuyOrder(order) || ProductTypeManager.isXjbType(order.code_type) || ProductTypeManager.isMfType(order.code_type)) {
                    // For an unopened account nothing is dispatched: the positive button only
                    // opens page 135 with the selected channel in the bundle.
                    if (Action.isBuy(order.action) && !isAccountOpen) {
                        AlertDialog.Builder builder = new AlertDialog
                                .Builder(mWindowController.getHostActivity());
                        builder.setTitle(R.string.open_quick_title);
                        builder.setMessage(ResourceUtil.getString(R.string.open_quick_msg));
                        builder.setPositiveButton(ResourceUtil.getString(R.string.open_quick_btn),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        Bundle bundle = new Bundle();
                                        bundle.putParcelable("key_channel", selectedChannel);
                                        RouteManager.getInstance().openPage(mWindowController, 135, bundle);
                                    }
                                });
                        builder.show();
                    } else {
                        // The selector values must be copied into the order before dispatch, or
                        // the previous count and tradeRequest would be sent.
                        updateOrderFromSelector();
                        PlanOrderDispatcher.getInstance().sellPlanVirtual((PlanOrder) order, mWindowController);
                    }
                } else {
                    // Reset to 0 before the check; handleResult later sets it to 1 after the user
                    // confirms or to -1 when no confirmation is needed.
                    order.holdingTimeStatus = 0;
                    submitOrder(order);
                }
            }
        });


        return view;
    }

    @Override
    protected View createAlternateView(ViewGroup container) {
        return null;
    }

    /**
     * Copies the selector's total into order.count. tradeRequest is only overwritten for a
     * PlanOrder with a non-empty element list, so otherwise any earlier value remains. Before
     * trade info has loaded there is no selector and nothing is copied.
     */
    private void updateOrderFromSelector() {
        if (percentSelector == null)
            return;
        order.count = percentSelector.getTotalAmount();

        // The element list is serialized as-is into tradeRequest; an empty or null list leaves any
        // earlier tradeRequest unchanged.
        JSONArray array = percentSelector.getElementDatas();
        if (array != null && array.length() != 0) {
            String request = array.toString();
            Logger.log("交易","tradeRequest = "+request);
            if (order instanceof PlanOrder) {
                ((PlanOrder) order).tradeRequest = request;
            }
        }
    }

    @Override
    protected double getBuyAmount() {
        // Always 0 on this page, whatever the selector holds; the sell amount goes into
        // order.count from the selector instead.
        return 0;
    }

    @Override
    protected double getMaxAmount() {
        // Gives -1 while trade info is still loading.
        if (tradeInfo != null)
            return tradeInfo.getMax();
        return -1;

    }

    @Override
    protected double getMinAmount() {
        if (tradeInfo != null)
            return tradeInfo.getMin();
        return -1;
    }

    @Override
    protected double getDailyLimit() {
        // This and the fee, discount and daily-remain getters always return -1 on this page,
        // whatever the channel or trade info.
        return -1;
    }

    @Override
    protected double getFeeRate() {
        return -1;
    }

    @Override
    protected double getDiscountRate() {
        return -1;
    }

    @Override
    protected double getDailyRemain() {
        return -1;
    }

    @Override
    protected double getMinKeep() {
        // No minimum remaining holding is enforced here.
        return 0;
    }

    @Override
    public int getPageID() {
        return 141;
    }

    @Override
    protected void showInfo(CharSequence text) {
        // LinkMovementMethod makes link spans in the text clickable.
        fundSupportText.setMovementMethod(LinkMovementMethod.getInstance());
        fundSupportText.setText(text);
    }

    @Override
    protected void setConfirmEnabled(boolean enabled) {
        // Also driven by the selector's change callback, so the next button follows the selector's
        // enabled state.
        nextButton.setEnabled(enabled);
    }

    @Override
    protected void showTips(SpannableStringBuilder tips) {

    }

    @Override
    protected void onChannelChanged() {
        // Builds one bullet line per detail hint plus the 7-day warning, e.g. details ["a","b"]
        // give "·a\n·b\n" followed by the warning and "\n". Without loaded details the existing
        // text stays.
        if (tradeInfo != null && tradeInfo.getDetail() != null) {
            fundSupportText.setMovementMethod(LinkMovementMethod.getInstance());
            StringBuilder builder = new StringBuilder();
            for (String hint : tradeInfo.getDetail()) {
                builder.append("·" + hint + "\n");
            }
            builder.append(ResourceUtil.getString(R.string.warn_7_day_sale) + "\n");
            fundSupportText.setText(builder.toString());
        }
    }


    @Override
    protected void onChannelSelected() {
        // Registered with addSubscription before the request is made, so the page holds the
        // subscriber for the request.
        HttpSubscriber subscriber = new HttpSubscriber<GroupTradeInfo>() {
            @Override
            public void onNext(GroupTradeInfo groupTradeInfo) {
                handleTradeInfo(groupTradeInfo);
            }

            public void handleTradeInfo(GroupTradeInfo result) {
                // A null result is ignored, so the previous tradeInfo and order fields stay as
                // they were.
                if (result != null) {
                    tradeInfo = result;
                    order.orderRisk = result.getRiskLevel();
                    order.fd_name = result.getPlanName();
                    // Only the first successful response builds the selector; later ones update
                    // tradeInfo and the order but not the selector.
                    createSaleView();
                }
            }
        };
        addSubscription(subscriber);
        // Requests trade info for the order's code, channel and transaction account; the literal
        // arguments are passed unchanged.
        FundHttpManager.getInstance().getFeedApi().fetchGroupTradeInfo(order.fd_code, "024", order.channel,
                (Double) null, "0", order.transactionAccountId, subscriber);
    }

    @Override
    public void visible() {
        super.visible();
    }


    private void createSaleView() {
        // Guarantees a single selector: a later fetch with a different trade map does not rebuild
        // it.
        if (percentSelector != null || tradeInfo == null)
            return;
        percentSelector = new GroupSaleView(getHostActivity(), tradeInfo
                .getTradeMap(), tradeInfo.getType());
        // Forwards the selector's validity to the next button through setConfirmEnabled.
        percentSelector.setCallback(new GroupSaleView.ChangeListener() {
                             @Override
                             public void onStateChanged(boolean enabled) {
                                 setConfirmEnabled(enabled);
                             }
                         }
        );
        container.addView(percentSelector);
        // The proportion choices appear only once there is a selector for them to act on.
        percentGroup.setVisibility(View.VISIBLE);
        percentGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Each radio id sets a divisor on the selector: rb_14 gives 4, rb_13 gives 3,
                // rb_12 gives 2 and rb_all gives 1. Each also logs the matching proportion label
                // 0.25, 0.33, 0.5 or 1.
                if (checkedId == R.id.rb_14) {
                    if (percentSelector == null) {
                        return;
                    }
                    percentSelector.setDivident(4);
                    EventUtils.trackEventWithProperties(10604, 1, Pair.create("proportion","0.25"));
                } else if (checkedId == R.id.rb_13) {
                    if (percentSelector == null) {
                        return;
                    }
                    percentSelector.setDivident(3);
                    EventUtils.trackEventWithProperties(10604, 1, Pair.create("proportion","0.33"));
                } else if (checkedId == R.id.rb_12) {
                    if (percentSelector == null) {
                        return;
                    }
                    percentSelector.setDivident(2);
                    EventUtils.trackEventWithProperties(10604, 1, Pair.create("proportion","0.5"));
                } else if (checkedId == R.id.rb_all) {
                    if (percentSelector == null) {
                        return;
                    }
                    percentSelector.setDivident(1);
                    EventUtils.trackEventWithProperties(10604, 1, Pair.create("proportion","1"));
                }
            }
        });
        // Called now because tradeInfo has just been set, so the hint text can be filled in.
        onChannelChanged();
    }

    private void submitOrder(final Order order) {
        // The loading dialog opens in onStart and is dismissed on a response error, an HTTP error
        // or a handled result.
        HttpSubscriber subscriber = new HttpSubscriber<JsonObject>() {
            @Override
            public void onNext(JsonObject jsonObject) {
                handleResult(jsonObject);
            }

            @Override
            public void onStart() {
                super.onStart();
                showLoadingDialog();
            }

            @Override
            public void onRspError(int errorCode, String error) {
                super.onRspError(errorCode, error);
                dismissLoadingDialog();
            }

            @Override
            public void onHttpError(VolleyError error) {
                super.onHttpError(error);
                dismissLoadingDialog();
            }

            public void handleResult(JsonObject object) {
                dismissLoadingDialog();
                try {
                    // A true result asks for confirmation, using the server's msg or the built-in
                    // fallback text. Confirm copies the selector values, sets status 1 and
                    // dispatches; cancel only closes the dialog, and nothing is sent.
                    if (object.get("result").getAsBoolean()) {
                        String msg = object.has("msg") ? object.get("msg").getAsString()
                                : "您持仓部分基金份额持有时间少于7日，现在赎回基金公司将收取1.5%的赎回费(货基/ETF基金除外) 您确认要赎回吗";

                        new android.app.AlertDialog.Builder(getHostActivity())
                                .setMessage(msg)
                                .setPositiveButton("确认", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();

                                        updateOrderFromSelector();
                                        order.holdingTimeStatus = 1;

                                        PlanOrderDispatcher.getInstance().sellPlanVirtual((PlanOrder) order, mWindowController);
                                    }
                                })
                                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                })
                                .show();
                    } else {
                        // A false result needs no confirmation, so the sale is dispatched at once
                        // with status -1.
                        updateOrderFromSelector();
                        order.holdingTimeStatus = -1;
                        PlanOrderDispatcher.getInstance().sellPlanVirtual((PlanOrder) order, mWindowController);
                    }
                } catch (Exception e) {
                    // A missing or non-boolean "result" ends here: the stack trace is printed, and
                    // the order is not dispatched.
                    e.printStackTrace();
                }
            }
        };
        addSubscription(subscriber);

        // Uses the selector built in createSaleView. A non-empty element list checks holding
        // time only for those elements; otherwise the whole holding is checked.
        JSONArray array = percentSelector.getElementDatas();
        if (array != null && array.length() > 0) {
            FundHttpManager.getInstance().getFeedApi().check7DayLimitForTrade(order.fd_code, order.action,
                    array.toString(), order.transactionAccountId, subscriber);
        } else {
            FundHttpManager.getInstance().getFeedApi().checkFundLimit(order.fd_code, order.action,
                    order.transactionAccountId, subscriber);
        }
    }

    @Override
    protected List<String> getHints() {
        // Null until trade info has loaded.
        if (tradeInfo != null)
            return tradeInfo.getDetail();

        return null;
    }
}
