/*
 * Runs the sell step of a fund group rebalance. Once a channel is selected, it loads the group's
 * trade info, builds a GroupSaleView for per-fund sell volumes and fills in the hint text. On
 * confirm, buy-type, Xjb and Mf orders go through submitOrder, which handles login, account type,
 * trade account and password in turn. Every other order first goes through a holding-period check
 * request. Both paths end the same way: the volumes are validated, stored as JSON on a PlanOrder,
 * and the order and channel are handed to mResultListener before the page closes.
 */
package com.sollenex.fund.trade.tradepages.plan;

import com.sollenex.fund.trade.R;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.google.gson.JsonObject;
import com.logging.core.Logger;
import com.sollenex.fund.annotation.anno.DJRouteNode;
import com.sollenex.fund.commonlib.ResourceUtil;
import com.sollenex.fund.commonlib.ViewInflater;
import com.sollenex.fund.commonlib.fundwindow.TitleBar;
import com.sollenex.fund.commonlib.fundwindow.WindowController;
import com.sollenex.fund.commonlib.http.HttpSubscriber;
import com.sollenex.fund.commonlib.manager.FundHttpManager;
import com.sollenex.fund.commonlib.manager.LoginManager;
import com.sollenex.fund.commonlib.manager.ProductTypeManager;
import com.sollenex.fund.commonlib.manager.order.PeStoreManager;
import com.sollenex.fund.commonlib.manager.order.TradeOrderManager;
import com.sollenex.fund.commonlib.model.Action;
import com.sollenex.fund.commonlib.model.trade.GroupTradeInfo;
import com.sollenex.fund.commonlib.model.trade.Order;
import com.sollenex.fund.commonlib.model.trade.PlanOrder;
import com.sollenex.fund.commonlib.ui.uiRouter.RouteManager;
import com.sollenex.fund.commonlib.ui.widget.FundToast;
import com.sollenex.fund.trade.tradepages.BaseTradePage2;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 组合调仓卖出页面
 */
@DJRouteNode(desc = "组合调仓卖出页面", pageId = 184, path = "/group/adjust/sale")
public class GroupAdjustSalePage extends BaseTradePage2 {

    /**
     * Shows the group's detail lines plus the 7-day warning, or whatever showInfo passes in; a
     * LinkMovementMethod keeps any links in that text clickable.
     */
    private TextView supportText;

    private Button confirmButton;

    /**
     * Copied from selectedChannel.if_open and false until a channel is seen, so a buy order tapped
     * with no known channel shows the open-account dialog.
     */
    private boolean accountOpened;

    /**
     * Set only by the trade-info response in onChannelSelected; while it is null, getMaxAmount and
     * getMinAmount return -1 and getHints returns null.
     */
    GroupTradeInfo groupTradeInfo;

    private LinearLayout containerLayout;

    /**
     * Built once in createSaleView. While it is null, validateSaleInput fails and
     * submitSaleRequest sends no request.
     */
    private GroupSaleView saleView;

    private TextView oneKeyText;

    /**
     * True means the next one-key tap fills every fund to 100%; false means it clears them to 0.
     */
    private boolean allSelected = true;

    public GroupAdjustSalePage(WindowController wc, Bundle args) {
        super(wc, args);
    }

    @Override
    public TitleBar.TitleBarConfig getTitlebarParams() {
        return TitleBar.createTitleConfig("填写卖出信息");
    }

    @Override
    protected void initPaymentView() {
        super.initPaymentView();
        // saleToView comes from the base class and is shown on this page after the base setup
        // runs.
        this.saleToView.setVisibility(View.VISIBLE);
    }

    @Override
    protected View createAlternateView(ViewGroup container) {
        return null;
    }

    @Override
    protected View createPaymentView(ViewGroup container) {
        View root = ViewInflater.inflate(R.layout.group_sale_view, container, false);
        containerLayout = (LinearLayout) root.findViewById(R.id.ll_container);
        oneKeyText = (TextView) root.findViewById(R.id.tv_one_key);
        supportText = (TextView) root.findViewById(R.id.tv_fund_support);
        confirmButton = (Button) root.findViewById(R.id.next);
        // Starts enabled; afterwards the GroupSaleView callback switches it through
        // setConfirmEnabled.
        confirmButton.setEnabled(true);
        // accountOpened is read from the channel when the view is built, and again on each tap's
        // channel lookup.
        if (selectedChannel != null) {
            accountOpened = selectedChannel.if_open;
        }
        confirmButton.setText("确定");
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps are ignored until both the pay channel list and the order exist.
                if (payChannel == null) {
                    return;
                }
                if (order == null) {
                    return;
                }
                // The channel is looked up again from order.channel, so both the open-account
                // dialog and the result bundle carry the channel that matches the current order.
                selectedChannel = payChannel.getChannel(order.channel);
                if (selectedChannel != null) {
                    accountOpened = selectedChannel.if_open;
                }
                // The lock uses setClickable rather than setEnabled, so the enabled state set by
                // GroupSaleView is not overwritten when the delay ends.
                confirmButton.setClickable(false);
                confirmButton.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        confirmButton.setClickable(true);
                    }
                }, 1000); // 1000ms内按钮不可点, 防重复点击

                if (PeStoreManager.isBuyOrder(order)
                        || ProductTypeManager.isXjbType(order.code_type) || ProductTypeManager.isMfType(order.code_type)) {
                    if (Action.isBuy(order.action)) {
                        // When the account is not opened, the quick-open page is pushed with the
                        // channel and the order is not submitted; the user has to tap confirm
                        // again afterwards.
                        if (!accountOpened) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(mWindowController.getHostActivity());
                            builder.setTitle(R.string.open_quick_title);
                            builder.setMessage(ResourceUtil.getString(R.string.open_quick_msg));
                            builder.setPositiveButton(ResourceUtil.getString(R.string.open_quick_btn), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    // 打开快速开户
                                    Bundle args = new Bundle();
                                    args.putParcelable("key_channel", selectedChannel);
                                    RouteManager.getInstance().openPage(mWindowController, 135, args);
                                }
                            });
                            builder.show();
                        } else {
                            submitOrder(order);
                        }
                    } else {
                        submitOrder(order);
                    }
                } else {
                    // 持有天数检测
                    order.holdingTimeStatus = 0;
                    submitSaleRequest(order);
                }
            }
        });
        return root;
    }

    /**
     * Clears prerequisites one step per call. Each asynchronous step calls back into submitOrder
     * with the updated order, so the chain moves on until the last branch hands the order back.
     */
    private void submitOrder(final Order order) {
        TradeOrderManager.OrderCallback callback = new TradeOrderManager.OrderCallback() {
            @Override
            public void onOrderReady(Order order) {
                submitOrder(order);
            }

            @Override
            public void onFailed() {

            }
        };

        // The checks run in a fixed order: login first, then account type dispatch, then trade
        // account choice, then the password flow.
        if (!LoginManager.getInstance().isLoggedIn()) {
            LoginManager.getInstance().openLoginWindow(mWindowController, new LoginManager.LoginWindowCallback() {
                @Override
                public boolean onLoginSuccess() {
                    submitOrder(order);
                    return true;
                }

                @Override
                public boolean onLoginCancel() {
                    return false;
                }
            });
        } else if (order.accountType == -1) {
            PeStoreManager.getInstance().dispatchByAccountType(order, mWindowController, callback);
        } else if (order.transactionAccountId == null) {
            PeStoreManager.getInstance().selectTradeAccount(order, mWindowController, callback);
        } else if (order.accountType == 4) {
            // For account type 4 the password flow is started without a callback, so this method
            // passes no result back in that case.
            PeStoreManager.getInstance().proceedTradePassword(order, mWindowController);
        } else {
            // With no result listener set, nothing happens. A failed validation leaves the page
            // open with a toast.
            if (mResultListener != null) {
                if (!validateSaleInput()) {
                    return;
                }
                Bundle ret = new Bundle();
                ret.putParcelable("key_order", this.order);
                ret.putParcelable("key_channel", selectedChannel);
                mResultListener.onResult(ret);
                mWindowController.showPrevious();
            }
        }
    }

    /**
     * 校验卖出份额并生成交易请求
     */
    private boolean validateSaleInput() {
        if (saleView == null) {
            return false;
        }
        // The total is written to order.count before any check, so even a failed validation
        // updates it.
        order.count = saleView.getTotalAmount();
        JSONArray resultData = saleView.getElementDatas();
        if (resultData == null || resultData.length() == 0) {
            FundToast.create(getHostActivity()).setText("请填写卖出份额").setDuration(0L).show();
            return false;
        }
        boolean isCorrect = false;
        // Passes if any one element has trade_volume above 0. An element missing that key or
        // holding a non-number throws, is printed and skipped. Example:
        // [{trade_volume:0},{trade_volume:12.5}] passes, while two zeros fail with the toast.
        for (int i = 0; i < resultData.length(); i++) {
            try {
                JSONObject obj = resultData.getJSONObject(i);
                if (obj.getDouble("trade_volume") > 0) {
                    isCorrect = true;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if (!isCorrect) {
            FundToast.create(getHostActivity()).setText("请填写卖出份额").setDuration(0L).show();
            return false;
        }
        // The serialized array is kept only on PlanOrder instances; other orders pass without it.
        String tradeRequest = resultData.toString();
        Logger.log("交易", "tradeRequest = " + tradeRequest);
        if (order instanceof PlanOrder) {
            ((PlanOrder) order).tradeRequest = tradeRequest;
        }
        return true;
    }

    @Override
    public int getPageID() {
        // Matches pageId 184 in the route annotation.
        return 184;
    }

    @Override
    protected void showTips(SpannableStringBuilder msg) {

    }

    /**
     * Asks the server whether any holding is too recent to sell cheaply. A loading dialog is shown
     * on start and dismissed on every error or result. True shows a confirmation dialog; false
     * returns the order straight away.
     */
    private void submitSaleRequest(final Order order) {
        HttpSubscriber callback = new HttpSubscriber() {

            @Override
            public void onNext(Object o) {
                onHoldingCheckResult((JsonObject) o);
            }

            @Override
            public void onStart() {
                super.onStart();
                showLoadingDialog();
            }

            @Override
            public void onRspError(int code, String message) {
                super.onRspError(code, message);
                dismissLoadingDialog();
            }

            @Override
            public void onHttpError(VolleyError error) {
                super.onHttpError(error);
                dismissLoadingDialog();
            }

            public void onHoldingCheckResult(JsonObject result) {
                dismissLoadingDialog();
                try {
                    // A response without a boolean "result" throws here; the exception is caught
                    // and printed after the loading dialog has already been dismissed, so the page
                    // simply stays open.
                    boolean sign = result.get("result").getAsBoolean();
                    if (sign) {
                        String msg = "您持仓部分基金份额持有时间少于7日，现在赎回基金公司将收取1.5%的赎回费(货基/ETF基金除外) 您确认要赎回吗";
                        // The built-in warning text is used only when the server sends no "msg".
                        if (result.has("msg")) {
                            msg = result.get("msg").getAsString();
                        }
                        new AlertDialog.Builder(getHostActivity())
                                .setMessage(msg)
                                .setPositiveButton("确认", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();

                                        if (mResultListener != null) {
                                            if (!validateSaleInput()) {
                                                return;
                                            }
                                            Bundle ret = new Bundle();
                                            // 1 records that the user accepted the short-holding
                                            // fee warning; it is set only after validation passes.
                                            order.holdingTimeStatus = 1;
                                            ret.putParcelable("key_order", order);
                                            ret.putParcelable("key_channel", selectedChannel);
                                            mResultListener.onResult(ret);
                                            mWindowController.showPrevious();
                                        }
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
                        if (mResultListener != null) {
                            if (!validateSaleInput()) {
                                return;
                            }
                            Bundle ret = new Bundle();
                            // -1 records that the check found no short holding, as opposed to the
                            // 0 set before the request.
                            order.holdingTimeStatus = -1;
                            ret.putParcelable("key_order", order);
                            ret.putParcelable("key_channel", selectedChannel);
                            mResultListener.onResult(ret);
                            mWindowController.showPrevious();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };

        // The subscriber is registered with the page before the request is made.
        addSubscription(callback);

        // Without a sale view, no request is sent, so none of the callback's handlers run.
        if (saleView == null) {
            return;
        }
        JSONArray resultData = saleView.getElementDatas();
        // When per-fund volumes exist they are sent to the 7-day check; an empty list falls back
        // to checkFundLimit, which takes only the fund code, action and account.
        if (resultData != null && resultData.length() > 0) {
            FundHttpManager.getInstance().getFeedApi().check7DayLimitForTrade(order.fd_code, order.action, resultData.toString(), order.transactionAccountId, callback);
        } else {
            FundHttpManager.getInstance().getFeedApi().checkFundLimit(order.fd_code, order.action, order.transactionAccountId, callback);
        }
    }

    /**
     * Rebuilds the hint text by prefixing each detail line with "·" and ending with the 7-day
     * warning. Example: details ["A","B"] give "·A\n·B\n" followed by the warning and a newline.
     * Does nothing while trade info or its details are null.
     */
    @Override
    protected void onChannelChanged() {
        if (groupTradeInfo != null) {
            if (groupTradeInfo.getDetail() == null) {
                return;
            }
            supportText.setMovementMethod(LinkMovementMethod.getInstance());
            StringBuilder sb = new StringBuilder();
            for (String detail : groupTradeInfo.getDetail()) {
                sb.append("·" + detail + "\n");
            }
            sb.append(ResourceUtil.getString(R.string.warn_7_day_sale) + "\n");
            supportText.setText(sb.toString());
        }
    }

    @Override
    protected void onChannelSelected() {
        // Requests trade info for the order's fund, channel and account. A non-null result is
        // stored, its risk level and plan name are copied onto the order, and the sale view is
        // built.
        HttpSubscriber callback = new HttpSubscriber() {

            @Override
            public void onNext(Object o) {
                onTradeInfoLoaded((GroupTradeInfo) o);
            }

            public void onTradeInfoLoaded(GroupTradeInfo result) {
                if (result != null) {
                    groupTradeInfo = result;
                    order.orderRisk = result.getRiskLevel();
                    order.fd_name = result.getPlanName();
                    createSaleView();
                }
            }
        };
        addSubscription(callback);
        FundHttpManager.getInstance().getFeedApi().fetchGroupTradeInfo(
                order.fd_code,
                "024",
                order.channel, (Double) null,
                "1",
                order.transactionAccountId, callback);
    }

    @Override
    public void visible() {
        super.visible();
    }

    /**
     * 创建卖出份额视图
     */
    private void createSaleView() {
        // Because of this guard, a later channel selection replaces groupTradeInfo but does not
        // rebuild the view, which keeps the first trade map.
        if (saleView != null) {
            return;
        }
        if (groupTradeInfo == null) {
            return;
        }
        saleView = new GroupSaleView(getHostActivity(), groupTradeInfo.getTradeMap(), groupTradeInfo.getType());
        // The view reports whether its current input allows confirming, and this drives the
        // confirm button's enabled state.
        saleView.setCallback(new GroupSaleView.ChangeListener() {
            @Override
            public void onStateChanged(boolean enable) {
                setConfirmEnabled(enable);
            }
        });
        containerLayout.addView(saleView);
        oneKeyText.setVisibility(View.VISIBLE);
        oneKeyText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (saleView == null) {
                    return;
                }
                // The first tap sets every fund to 1.0 and switches the label to the cancel text;
                // the next tap sets 0.0 and restores the label. The flag is flipped only after
                // both of these.
                saleView.setPercent(allSelected ? 1.0 : 0.0);
                oneKeyText.setText(allSelected ? ResourceUtil.getString(R.string.one_key_sale_all_cancel) : ResourceUtil.getString(R.string.one_key_sale_all));
                allSelected = !allSelected;
            }
        });
        // The hint text is filled only once the view exists, because onChannelChanged is called
        // from here after the first trade-info response.
        onChannelChanged();
    }

    @Override
    protected double getBuyAmount() {
        // This page has no buy amount, so the base class always gets 0.
        return 0;
    }

    @Override
    protected double getDailyLimit() {
        // -1 is returned as a fixed value here and in getDailyRemain, getFeeRate and
        // getDiscountRate; getMaxAmount and getMinAmount also return it until trade info loads.
        return -1;
    }

    @Override
    protected double getDailyRemain() {
        return -1;
    }

    @Override
    protected double getMaxAmount() {
        // Limits come from the loaded trade info.
        if (groupTradeInfo != null) {
            return groupTradeInfo.getMax();
        }
        return -1;
    }

    @Override
    protected double getMinAmount() {
        if (groupTradeInfo != null) {
            return groupTradeInfo.getMin();
        }
        return -1;
    }

    @Override
    protected List<String> getHints() {
        if (groupTradeInfo != null) {
            // The same detail list that onChannelChanged formats into supportText.
            return groupTradeInfo.getDetail();
        }
        return null;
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
    protected void showInfo(CharSequence info) {
        // Replaces the hint text built by onChannelChanged until the next time that method runs.
        supportText.setMovementMethod(LinkMovementMethod.getInstance());
        supportText.setText(info);
    }

    @Override
    protected void setConfirmEnabled(boolean enable) {
        // Called both by the base class and by the GroupSaleView change callback.
        confirmButton.setEnabled(enable);
    }

    @Override
    protected double getMinKeep() {
        // No minimum holding to keep is enforced for this sale.
        return 0;
    }
}
