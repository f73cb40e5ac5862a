/*
 * Abstract base for trade pages where the user chooses how to pay: one card or cash channel from a
 * server list, or a separate large-amount option. The constructor reads the order, schedules the
 * loading dialog after 700 ms and builds the channel layout, while subclasses supply the amount
 * view and any extra views. On first show it requests the fund trade info and the channel list.
 * Each reply, each pick from the channel popup and each toggle of the two mutually exclusive check
 * boxes updates order.channel and ends in onChannelChanged, which subclasses implement to refresh.
 * The order, payChannel and selectedChannelCode are the state shared by all of these paths.
 */
package com.sollenex.fund.trade.tradepages;

import com.sollenex.fund.trade.R;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.facebook.drawee.view.SimpleDraweeView;
import com.sollenex.fund.commonlib.ResourceUtil;
import com.sollenex.fund.commonlib.ViewInflater;
import com.sollenex.fund.commonlib.fundutils.EventUtils;
import com.sollenex.fund.commonlib.fundutils.FundStringUtil;
import com.sollenex.fund.commonlib.fundutils.FundViewUtils;
import com.sollenex.fund.commonlib.fundwindow.FunctionPage;
import com.sollenex.fund.commonlib.fundwindow.WindowController;
import com.sollenex.fund.commonlib.http.HttpSubscriber;
import com.sollenex.fund.commonlib.manager.FundHttpManager;
import com.sollenex.fund.commonlib.manager.ProductTypeManager;
import com.sollenex.fund.commonlib.model.Action;
import com.sollenex.fund.commonlib.model.PayChannel;
import com.sollenex.fund.commonlib.model.TradeFundInfo;

import com.sollenex.fund.commonlib.model.trade.BankCardMap;
import com.sollenex.fund.commonlib.model.trade.CashOrder;
import com.sollenex.fund.commonlib.model.trade.Order;
import com.sollenex.fund.commonlib.ui.uiRouter.RouteManager;
import com.sollenex.fund.djbasiclib.utils.FontUtils;
import com.sollenex.fund.trade.plan.PlanOrderHandler;
import com.sollenex.fund.trade.ui.widget.PaymentModePopup;

import java.util.List;

public abstract class ChannelSelectPage extends FunctionPage {

    protected final int invalidIndex = -1;
    /**
     * -1 until updateChannelView shows the cash channel, then that channel's amount, or 0 when
     * none is listed.
     */
    protected double cashBalance = -1;
    /**
     * Last non-null TradeFundInfo received by loadFundInfo; null until the first reply arrives.
     */
    protected Object tradeInfo;
    protected Order order;
    protected PayChannel payChannel;
    /**
     * Set only from the popup result; null if the returned code is not in the returned list.
     */
    protected PayChannel.Channel selectedChannel;

    /**
     * 当前默认选中的通道
     */
    protected String selectedChannelCode;

    /**
     * When non-empty on the first channel load, it is written into order.channel in place of the
     * first listed code.
     */
    protected String preferredChannel;

    /**
     * Subclass-made view placed into amountContainer by attachAmountView.
     */
    public View amountView;

    protected PlanOrderHandler pageHelper;
    protected TextView chooseChannelText, payChannelTips, cardTitle, cardExplain, bigAmountTitle, bigAmountExplain;
    protected SimpleDraweeView cardIcon;
    protected CheckBox cardCheckBox, bigAmountCheckBox;
    protected PaymentModePopup channelSelector;

    protected LinearLayout tipContainer;
    protected ImageView tipIcon, bigAmountIcon;
    protected LinearLayout cardContainer, cardContent, bigAmountContainer;
    protected FrameLayout channelContainer, amountContainer;
    protected View channelBg;
    public ViewGroup contentView;

    /**
     * Amount of the channel last drawn by updateChannelView.
     */
    double channelAmount;
    /**
     * Whether the alert bar is visible, as last set by showAlert.
     */
    private boolean alertShown;

    /**
     * The order is read before buildView because the channel popup is built with it; the loading
     * message is posted first so the dialog appears only if no channel reply cancels it within 700
     * ms.
     */
    public ChannelSelectPage(WindowController windowController, Bundle data) {
        super(windowController, data);
        try {
            order = (Order) data.getParcelable("key_order");
        } catch (Exception e) {
            com.logging.core.Logger.d(e.toString());
        }

        loadingHandler.sendEmptyMessageDelayed(99, 700);
        buildView();
    }

    /**
     * Although declared below the constructor, this initializer runs right after super returns, so
     * the handler already exists when the constructor posts message 99.
     */
    Handler loadingHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 99) {
                showLoadingDialog();
            }
        }
    };

    /**
     * Fund info and channels are requested together, and both replies end in onChannelChanged, so
     * subclasses must cope with either one arriving first and with tradeInfo still null.
     */
    @Override
    public void firstVisible() {
        super.firstVisible();
        if (order != null && ProductTypeManager.isFundType(order.code_type) && Action.isBuy(order.action)) {
            prepareFundBuy();
        }
        loadFundInfo();
        loadChannels(true);
    }

    private void prepareFundBuy() {
    }

    /**
     * 请求支付通道
     *
     * @param firstLoad 是否首次请求
     */
    protected void loadChannels(boolean firstLoad) {
        HttpSubscriber<PayChannel> channelSubscriber = new HttpSubscriber<PayChannel>() {
            @Override
            public void onNext(PayChannel result) {
                handleChannels(result);
            }

            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onHttpError(VolleyError e) {
                super.onHttpError(e);
                // Both error paths clear the loading state, so the deferred dialog neither appears
                // late nor stays up.
                ChannelSelectPage.this.hideLoading();
            }

            @Override
            public void onRspError(int code, String message) {
                super.onRspError(code, message);
                ChannelSelectPage.this.hideLoading();
            }

            public void handleChannels(PayChannel result) {
                ChannelSelectPage.this.hideLoading();
                // The loading state is cleared even for an empty or missing list, and in that case
                // payChannel and the view keep their previous state.
                if (result == null || result.list == null || result.list.size() == 0) {
                    return;
                }
                payChannel = result;
                //第一次请求通道时调用此处逻辑
                if (firstLoad) {
                    selectDefaultChannel();
                    // 大额充值开关
                    if (order instanceof CashOrder) {
                        CashOrder cashOrder = (CashOrder) order;
                        setBigAmountChecked(cashOrder.isBigRemit);
                    }
                }
                // refresh is false here, so a selected code missing from the list falls back to
                // the first bank channel instead of triggering another request.
                updateChannelView(false);
                onChannelChanged();
            }
        };
        addSubscription(channelSubscriber);
        // The order must be non-null here, since its fund code, action, account id and trade
        // number form the request.
        FundHttpManager.getInstance().getFeedApi()
                .fetchPayChannels(order.fd_code, order.action, order.transactionAccountId, order.trade_no, channelSubscriber);
    }

    /**
     * Looks up selectedChannelCode in the list and redraws the card row: the icon, the highlighted
     * name and an explain line carrying the usable-money label. With refresh true, a code missing
     * from the list triggers a new channel request and stops; with refresh false it falls back to
     * the first bank channel and, unless large-amount is checked, copies that code into
     * order.channel.
     */
    private void updateChannelView(final boolean refresh) {

        String explain = "更改";
        //可用余额固定字段
        String card_usable_money = ResourceUtil.getString(R.string.pe_change_card_usable_money);
        PayChannel.Channel channel = payChannel.getChannel(selectedChannelCode);
        if (channel == null) {
            if (refresh) {
                loadChannels(false);
                return;
            }
            channel = payChannel.getFirstBankChannel();
            if (channel == null) {
                //无可用通道
                return;
            }
            selectedChannelCode = channel.channel;
            if (!bigAmountCheckBox.isChecked()) {
                order.channel = selectedChannelCode;
            }
        }
        if (channel != null) {
            // channel is non-null from here on, so the order's account id always follows the drawn
            // channel.
            order.transactionAccountId = channel.transaction_account_id;
        }
        // Cash shows its balance through the formatted usable-money string; a bank channel shows
        // its own explain followed by the fixed label.
        if (PayChannel.isCashChannel(selectedChannelCode)) {
            cashBalance = getCashAmount();
            cardIcon.setImageDrawable(ResourceUtil
                    .getDrawable(R.drawable.icon_transaciton_xjb));
            double cash = getCashAmount();
            explain = String.format(ResourceUtil.getString(R.string.pe_card_usable_money), cash);
            SpannableString title = FontUtils.highlightNumbers(getHostActivity(), channel.name);
            cardTitle.setText(title);
        } else if (channel != null) {
            SpannableString title = FontUtils.highlightNumbers(getHostActivity(), channel.name);
            cardTitle.setText(title);
            BankCardMap.setBankIcon(channel.bank_serial, cardIcon);
            explain = channel.explain + card_usable_money;
        }
        if (channel != null)
            channelAmount = channel.amount;
        // If explain lacks the label, start is -1 and end is the label length minus one, for
        // example -1 and 5 for a six-character label; if building the span then throws, the catch
        // shows the label alone.
        int start = explain.indexOf(card_usable_money);
        int end = start + card_usable_money.length();
        try {
            cardExplain.setText(FundViewUtils.buildFundSpannable(explain, start, end,
                    R.color.common_support_color));
        } catch (Exception e) {
            //防止 更改充值卡文案异常
            cardExplain.setText(FundViewUtils.buildFundSpannable(card_usable_money, 0, card_usable_money.length(),
                    R.color.common_support_color));
        }

        // Listeners are set again on every redraw. Tapping the row checks the card box, whose
        // listener unchecks large-amount, and then opens the channel popup.
        cardContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!cardCheckBox.isChecked()) {
                    cardCheckBox.setChecked(true);
                }
                // The popup returns a replacement order and channel list, which overwrite the
                // page's copies; fund info is then re-requested for the new channel and the view
                // is redrawn with refresh true.
                channelSelector.setResultCallback(new FunctionPage.ResultListener() {
                    @Override
                    public void onResult(Bundle data) {
                        if (data != null) {
                            order = (Order) data.getParcelable("key_order");
                            payChannel = (PayChannel) data.getParcelable("key_data");
                            selectedChannelCode = order.channel;
                            selectedChannel = payChannel.getChannel(order.channel);
                            if (selectedChannel != null) {
                                order.transactionAccountId = selectedChannel.transaction_account_id;
                            }
                            cardCheckBox.setChecked(true);
                            loadFundInfo();
                            updateChannelView(true);
                            onChannelChanged();
                        }
                    }
                });
                channelSelector.show();
                channelSelector.setPayChannel(payChannel);
            }
        });

        // performClick toggles the large-amount box and so fires its change listener before the
        // tracking event is logged.
        bigAmountContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                bigAmountCheckBox.performClick();
                EventUtils.trackEvent(10052, 1);
            }
        });
        refreshAlert();
    }

    /**
     * Uses order.channel, not selectedChannelCode, so while large-amount is checked it looks up
     * the "r" code; no match hides the bar.
     */
    protected void refreshAlert() {
        if (payChannel != null && payChannel.list != null && order != null) {
            showAlert(findChannel(order, payChannel.list));
        }
    }

    /**
     * A non-empty alert shows the tip bar, and a non-empty alert_url makes the tip text open that
     * address; otherwise any earlier click listener is cleared. A null channel or an empty alert
     * hides the bar.
     */
    private void showAlert(final PayChannel.Channel channel) {
        if (channel != null && channel.alert != null && !FundStringUtil.isEmpty(channel.alert)) {
            alertShown = true;
            payChannelTips.setText(channel.alert);
            tipContainer.setVisibility(View.VISIBLE);
            if (channel.alert_url != null && !FundStringUtil.isEmpty(channel.alert_url)) {
                payChannelTips.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        RouteManager.getInstance().openUrlSimple(mWindowController, channel.alert_url);
                    }
                });
            } else {
                payChannelTips.setOnClickListener(null);
            }
        } else {
            tipContainer.setVisibility(View.GONE);
            alertShown = false;
        }
    }

    /**
     * Linear search by exact code that returns the first match or null; every listed code must be
     * non-null, since equals is called on it.
     */
    private PayChannel.Channel findChannel(Order order, List<PayChannel.Channel> channels) {
        for (PayChannel.Channel channel : channels) {
            if (channel.channel.equals(order.channel)) {
                return channel;
            }
        }
        return null;
    }

    /**
     * @return 现金通道可用余额
     */
    protected double getCashAmount() {
        // Returns 0 both before channels have loaded and when the list has no cash channel.
        if (payChannel != null) {
            PayChannel.Channel cashChannel = PayChannel.getCashChannel(payChannel.list);
            if (cashChannel != null) {
                return cashChannel.amount;
            }
        }
        return 0;
    }

    /**
     * 1. 未指定支持通道，使用默认通道
     * 2. 指定支持 且返回不为null
     */
    private void selectDefaultChannel() {
        // Called only after handleChannels has found the list non-empty; selectedChannelCode
        // always becomes the first listed code.
        selectedChannelCode = PayChannel.getFirst(payChannel.list).channel;
        // Example: with list [A, B] and preferredChannel B, the card shows A while order.channel
        // carries B.
        if (!FundStringUtil.isEmpty(preferredChannel)) {
            order.channel = preferredChannel;
        } else if (PayChannel.getFirst(payChannel.list) != null) {
            order.channel = selectedChannelCode;
        }
    }

    /**
     * 请求交易基金信息
     */
    protected void loadFundInfo() {
        // Requests trade info for the order's current channel and account, so it is called again
        // after a popup pick; a null reply keeps the previous tradeInfo.
        HttpSubscriber<TradeFundInfo> infoSubscriber = new HttpSubscriber<TradeFundInfo>() {
            @Override
            public void onNext(TradeFundInfo data) {
                handleFundInfo(data);
            }

            public void handleFundInfo(TradeFundInfo result) {
                if (result == null) {
                    return;
                }
                tradeInfo = result;
                onChannelChanged();
            }
        };
        addSubscription(infoSubscriber);
        FundHttpManager.getInstance().getTradeApi2().getTradeFundInfo(order.fd_code, order.action, order.channel,
                order.transactionAccountId, infoSubscriber);
    }

    /*
    通道或交易信息变化后刷新
     */
    public abstract void onChannelChanged();

    @Override
    public View getView() {
        return contentView;
    }

    /**
     * Runs inside the constructor, so subclass overrides of createAmountView and initExtraViews
     * execute before the subclass's own field initializers and constructor body. Views are bound
     * first because every later step writes into them.
     */
    protected void buildView() {
        contentView = (ViewGroup) ViewInflater.inflate(R.layout.layout_check_channel, null);
        bindViews(contentView);
        cardIcon.setImageDrawable(ResourceUtil
                .getDrawable(R.drawable.icon_xjb_channel));
        bigAmountIcon.setImageResource(R.drawable.icon_transaciton_remittance);
        initBigAmountText();
        bindCheckListeners();
        attachAmountView();
        initExtraViews();
        attachChannelSelector(channelContainer);
    }

    protected abstract void initExtraViews();

    /**
     * A null result adds nothing, and a view that already has a parent is left where it is.
     */
    protected void attachAmountView() {
        amountView = createAmountView(amountContainer);
        if (amountView != null && amountView.getParent() == null) {
            amountContainer.addView(amountView);
        }
    }

    protected abstract View createAmountView(FrameLayout container);


    /**
     * The popup is built from this page, the current order and the channel background view, and
     * its main view is added to the given container.
     */
    private void attachChannelSelector(FrameLayout parent) {
        channelSelector = new PaymentModePopup(this, order, channelBg);
        parent.addView(channelSelector.getMainView());
    }

    /**
     * Makes the guide phrase inside the large-amount explanation clickable, coloured and without
     * underline; a tap opens the intro page and logs an event. The explanation must contain the
     * phrase, or start is -1 and setSpan fails. LinkMovementMethod is what lets the span receive
     * taps.
     */
    private void initBigAmountText() {
        final String rootText = ResourceUtil.getString(R.string.big_amount_explain);
        String clickText = ResourceUtil.getString(R.string.xjb_buy_page_big_amount_see_guide);
        SpannableString spString = new SpannableString(rootText);
        int start = rootText.indexOf(clickText);
        int end = start + clickText.length();
        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(ResourceUtil.getColor(R.color.common_support_color));
                ds.setUnderlineText(false);
            }

            @Override
            public void onClick(View widget) {
                RouteManager.getInstance().openUrlSimple(mWindowController, "https://app.example/single/large-amount-intro");
                EventUtils.trackEvent(10052, 2);
            }
        };
        spString.setSpan(clickableSpan, start, end, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        bigAmountExplain.setMovementMethod(LinkMovementMethod.getInstance());
        bigAmountExplain.setText(spString);
    }

    /**
     * Keeps the two boxes mutually exclusive: each listener sets the other box to the opposite
     * state, which fires the other listener once. The chain stops because setChecked does nothing
     * when the state is unchanged. For example, checking large-amount unchecks the card, whose
     * listener leaves large-amount as it is, so onChannelChanged runs twice.
     */
    private void bindCheckListeners() {
        cardCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                bigAmountCheckBox.setChecked(!b);
                if (b) {
                    // Checking the card writes the drawn channel code back into the order.
                    order.channel = selectedChannelCode;
                }
                refreshAlert();
                onChannelChanged();
            }
        });
        bigAmountCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                cardCheckBox.setChecked(!b);
                if (b) {
                    // selectedChannelCode is left as it was, so checking the card again returns
                    // the order to the drawn channel.
                    order.channel = "r";
                    cardCheckBox.setChecked(false);
                }
                refreshAlert();
                onChannelChanged();
            }
        });
    }

    /**
     * Cancels the pending dialog message if it has not fired yet, otherwise dismisses the dialog
     * that is showing.
     */
    protected void hideLoading() {
        if (loadingHandler.hasMessages(99)) {
            loadingHandler.removeMessages(99);
        } else {
            dismissLoadingDialog();
        }
    }

    /**
     * Only ever checks the box, and false leaves it as it is; checking fires the listener, which
     * unchecks the card and sets order.channel to "r".
     */
    public void setBigAmountChecked(boolean isBigAmount) {
        if (isBigAmount) {
            bigAmountCheckBox.setChecked(true);
        }
    }

    private void bindViews(View contentView) {
        tipIcon = (ImageView) contentView.findViewById(R.id.iv_tip_icon);
        payChannelTips = (TextView) contentView.findViewById(R.id.tv_pay_channel_block_tips);
        tipContainer = (LinearLayout) contentView.findViewById(R.id.tip_container);
        chooseChannelText = (TextView) contentView.findViewById(R.id.tv_choose_channel);
        cardIcon = (SimpleDraweeView) contentView.findViewById(R.id.iv_card_icon);
        cardTitle = (TextView) contentView.findViewById(R.id.tv_card_title);
        cardExplain = (TextView) contentView.findViewById(R.id.tv_card_explain);
        cardContent = (LinearLayout) contentView.findViewById(R.id.ll_card_content);
        cardCheckBox = (CheckBox) contentView.findViewById(R.id.cb_card);
        cardContainer = (LinearLayout) contentView.findViewById(R.id.ll_card_container);
        bigAmountIcon = (ImageView) contentView.findViewById(R.id.iv_big_amount_icon);
        bigAmountTitle = (TextView) contentView.findViewById(R.id.tv_big_amount_title);
        bigAmountExplain = (TextView) contentView.findViewById(R.id.tv_big_amount_explain);
        bigAmountCheckBox = (CheckBox) contentView.findViewById(R.id.cb_big_amount);
        bigAmountContainer = (LinearLayout) contentView.findViewById(R.id.ll_big_amount_container);
        amountContainer = (FrameLayout) contentView.findViewById(R.id.fl_amount_container);
        channelBg = contentView.findViewById(R.id.v_select_channel_bg);
        channelContainer = (FrameLayout) contentView.findViewById(R.id.fl_channel_container);
    }
}
