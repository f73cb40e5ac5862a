/*
 * Provides the shared base for fund buy and sell pages: it builds the payment-channel area,
 * fetches account cards and pay channels over HTTP, keeps the chosen channel in step with the
 * order, and turns the entered amount into fee text, warnings and the confirm button's state. The
 * constructor reads the order and starts the card request, and it schedules a loading dialog that
 * any pay-channel outcome cancels. getView builds the layout through initPaymentView. Visibility
 * callbacks reload channels, whose response flows through refreshChannelView into the subclass
 * hooks onChannelChanged and onChannelSelected. Subclasses feed input text to updateTips and
 * supply limits, rates and views through the abstract methods. order, payChannel, selectedChannel,
 * channelAmount and cashChannelAmount are shared by all these steps.
 */
package com.sollenex.fund.trade.tradepages;

import com.sollenex.fund.trade.R;
import android.annotation.SuppressLint;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StrikethroughSpan;
import android.util.Pair;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.android.volley.VolleyError;
import com.logging.core.Logger;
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
import com.sollenex.fund.commonlib.model.AccountAndCards;
import com.sollenex.fund.commonlib.model.Action;
import com.sollenex.fund.commonlib.model.LicaiBookRsp;
import com.sollenex.fund.commonlib.model.PayChannel;
import com.sollenex.fund.commonlib.model.bankcard.BankCard;
import com.sollenex.fund.commonlib.model.trade.BankCardMap;
import com.sollenex.fund.commonlib.model.trade.FixedOrder;
import com.sollenex.fund.commonlib.model.trade.Order;
import com.sollenex.fund.commonlib.model.trade.PeOrder;
import com.sollenex.fund.commonlib.prefs.UserSettings;
import com.sollenex.fund.commonlib.ui.span.CustomTypefaceSpan;
import com.sollenex.fund.commonlib.ui.uiRouter.RouteManager;
import com.sollenex.fund.commonlib.ui.widget.CommonStickHeader;
import com.sollenex.fund.commonlib.ui.widget.DINTextView;
import com.sollenex.fund.djbasiclib.utils.FontUtils;
import com.sollenex.fund.djbasiclib.utils.NumberFormatUtils;
import com.sollenex.fund.trade.ui.widget.PaymentModePopup;

import java.util.List;

/**
 * 申购，赎回页
 */

public abstract class BaseTradePage2 extends FunctionPage implements CommonStickHeader.TabClickListener {

    public PaymentModePopup paymentPresenter;
    public LinearLayout tabContainer;
    public TextView payChannelTipsView;
    public TextView saleToView;
    public TextView fundNameView;
    public View tipContainer;
    public FrameLayout maskLayout;
    public FrameLayout containerView;
    public FrameLayout paymentViewContainer;

    public TextView explainView;
    public ImageView rightIconView;
    public View lineView;
    public TextView titleView;
    public ImageView speedTagView;
    public View redTipsView;
    public SimpleDraweeView iconView;
    public View alphaBgView;
    /**
     * Channel currently shown in the payment bar. It is set by the default-selection logic, by
     * refreshChannelView or by the popup result, and its channel and account id are copied into
     * order.
     */
    protected PayChannel.Channel selectedChannel;
    protected final int noneValue = -2;
    /**
     * Marker for a limit the subclass did not supply. appendSaleWarning compares getMinKeep
     * against it, while other getters are compared against a literal -1 with the same meaning.
     */
    protected final int unsetValue = -1;
    /**
     * 选中渠道的可交易金额
     */
    protected double channelAmount = -1;
    /**
     * Latest channel list, taken from the fetch response or from the popup result.
     * refreshChannelView does nothing while it is null.
     */
    protected PayChannel payChannel;
    /**
     * Content of the second tab, created by the subclass. It is null when the tab header is not
     * built.
     */
    View alternateView;
    protected Order order;
    /**
     * 选中现金渠道的可用金额
     */
    protected double cashChannelAmount = -1;
    public TextView warnSaleView;
    public View maskView;
    protected View channelView;
    /**
     * Filled asynchronously by loadAccountCards. It stays null until the response arrives, which
     * is why appendBuyWarning checks it before searching the bank cards.
     */
    protected AccountAndCards accountCards;
    /**
     * 支付方式栏，点击后弹出支付方式选择
     */
    public FrameLayout paymentItemView;
    private boolean tipEnabled;
    public ViewGroup rootView;
    /**
     * Bank card from accountCards whose id matches selectedChannel.card_id. appendBuyWarning uses
     * it for the sign-channel text and link.
     */
    private BankCard bankCard;

    /**
     * 选择支付方式的交易页面
     */
    public BaseTradePage2(WindowController mWindowController, Bundle bundle) {
        // The order must come from the bundle under "key_order". Any exception, including a null
        // bundle, is logged, which leaves order null and skips the card request.
        super(mWindowController, bundle);
        try {
            order = bundle.getParcelable("key_order");
            loadAccountCards();
        } catch (Exception e) {
            Logger.error(e.toString());
        }
        // Queues the loading dialog for 700 ms later. If cancelLoadingDelay runs first, the
        // message is removed and a fast response never shows a dialog.
        uiHandler.sendEmptyMessageDelayed(99, 700);
    }

    private void loadAccountCards() {
        // Stores the result in accountCards. No error callback is overridden here, so a failed
        // request leaves the field as it was.
        HttpSubscriber subscriber = new HttpSubscriber<AccountAndCards>() {
            @Override
            public void onNext(AccountAndCards accountAndCards) {
                setAccountCards(accountAndCards);
            }

            void setAccountCards(AccountAndCards accountCards) {
                BaseTradePage2.this.accountCards = accountCards;
            }
        };
        addSubscription(subscriber);
        FundHttpManager.getInstance().getSearchApi().getAccountAndCards(subscriber);
    }

    /**
     * Runs on the main looper so showLoadingDialog touches views on the UI thread. Only message 99
     * does anything; other codes fall through.
     */
    Handler uiHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 99:
                    showLoadingDialog();
                    break;
                default:
                    break;
            }
        }
    };

    protected void initPaymentView() {
        // Views must be inflated and bound before anything below reads them, since every view
        // field used later is assigned in bindViews.
        rootView = (ViewGroup) ViewInflater.inflate(R.layout.trade_channel_layout, null);
        bindViews(rootView);
        channelView = createPaymentView(containerView);
        // The subclass may attach its view to the container itself. Adding a view that already has
        // a parent would throw, so it is only added when it has none.
        if (channelView.getParent() == null) {
            containerView.addView(channelView);
        }
        attachPaymentView(paymentViewContainer);
        // The red dot stays visible until the user first opens the payment popup, which sets the
        // flag in the click handler below.
        if (!UserSettings.getInstance().hasCheckedIsCash()) {
            redTipsView.setVisibility(View.VISIBLE);
        } else {
            redTipsView.setVisibility(View.GONE);
        }
        rightIconView.setImageDrawable(ResourceUtil.getDrawable(R.drawable.common_icon_arrow));
        rightIconView.setVisibility(View.VISIBLE);
        paymentItemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UserSettings.getInstance().setHasCheckedIsCash(true);
                // The current amount is copied into order before the popup opens, because the
                // popup was built with this order object and reads it.
                double amount = getBuyAmount();
                order.count = amount;
                paymentPresenter.show();
                paymentPresenter.setPayChannel(payChannel);
            }
        });
        // True for a plain buy. Regular-investment orders and reserve buys on a FixedOrder do not
        // count, so only this case, combined with the product-type check, gets the two-tab header.
        boolean isActionRis = Action.isBuy(order.action) && !Action.isAIP(order.action) && !(order instanceof FixedOrder && Action.isReserveBuy(order.action));
        boolean isFundOrMf = ProductTypeManager.isMfType(order.code_type) || ProductTypeManager.isFundType(order.code_type) || ProductTypeManager.isLicaiType(order.code_type)
                || ProductTypeManager.isPlanType(order.code_type);
        if (isActionRis && isFundOrMf) {
            String[] mTitles = {"", ""};
            CommonStickHeader header = new CommonStickHeader.Builder(getHostActivity()).setTitles(mTitles)
                    .setTitleTextSize(14).setNormalTextColor(ResourceUtil.getColor(R.color.dj_text_level2_color))
                    .setSelectedTextColor(ResourceUtil.getColor(R.color.dj_text_level1_color)).setNormalTypeface(Typeface.DEFAULT)
                    .setSelectedTypeface(Typeface.DEFAULT_BOLD).setIndicatorWidth(ResourceUtil.dpToPx(20))
                    .setTabClickListener(this).build();
            header.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            tabContainer.addView(header);
            tabContainer.setVisibility(View.VISIBLE);
            maskView = new View(getHostActivity());
            ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            maskView.setLayoutParams(lp);
            maskView.setBackgroundColor(ResourceUtil.getColor(R.color.alpha_black));
            // If the subclass returns no second view, or returns one that already has a parent,
            // the method returns here. maskView and maskLayout are then created but never added to
            // rootView.
            maskLayout = createMaskLayout();
            alternateView = createAlternateView(containerView);
            if (alternateView == null || alternateView.getParent() != null) {
                return;
            }
            containerView.addView(alternateView);
            rootView.addView(maskView);
            rootView.addView(maskLayout);
            // The second tab starts hidden; onTabClick swaps it with the channel area.
            alternateView.setVisibility(View.GONE);
            maskView.setVisibility(View.GONE);
        }
    }

    @Override
    public void firstVisible() {
        super.firstVisible();
        if (isLicaiBook() || isPeOrderUnfinished()) {
            loadPayChannels(false);
        } else {
            loadPayChannels(true);
        }
    }

    @Override
    public void reVisible() {
        super.reVisible();
        // The current selection is copied into order before the reload. Because the reload uses
        // autoSelect true, selectDefaultChannel then replaces the selection with the first channel
        // in the new list whenever that list has one.
        if (selectedChannel != null && !NumberFormatUtils.isEmptyString(order.channel)) {
            order.channel = selectedChannel.channel;
        }
        loadPayChannels(true);
    }

    private FrameLayout createMaskLayout() {
        // The WRAP_CONTENT height is replaced by a fixed dimension from FundViewUtils, and bottom
        // gravity pins the layer to the bottom of its FrameLayout parent.
        FrameLayout frameLayout = new FrameLayout(getHostActivity());
        ViewGroup.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        ((FrameLayout.LayoutParams) lp).height = (int) FundViewUtils.getFundDimension(550);
        ((FrameLayout.LayoutParams) lp).gravity = Gravity.BOTTOM;
        frameLayout.setLayoutParams(lp);
        return frameLayout;
    }

    void attachPaymentView(final ViewGroup paymentContainer) {
        //绑定选择结果回调
        paymentPresenter = new PaymentModePopup(this, order, alphaBgView);
        // The popup returns a new order, channel list and selected channel, which replace the
        // page's own copies. The last chosen channel is also saved in user settings. Because
        // selectedChannel is already set, refreshChannelView skips its resolution branch and only
        // redraws. Here onChannelSelected runs before onChannelChanged, the reverse of the fetch
        // path.
        paymentPresenter.setResultCallback(new ResultListener() {
            @Override
            public void onResult(Bundle bundle) {
                if (bundle != null) {
                    order = bundle.getParcelable("key_order");
                    payChannel = bundle.getParcelable("key_data");
                    selectedChannel = bundle.getParcelable("key_selected_channel");
                    UserSettings.getInstance().setBuyFundLastChoose(order.channel);
                    refreshChannelView(true);
                    onChannelSelected();
                    onChannelChanged();
                }
            }
        });
        paymentContainer.addView(paymentPresenter.getMainView());
    }

    //设置确认按钮是否可点击
    protected abstract void setConfirmEnabled(boolean enabled);

    //根据输入的金额更新确认按钮状态和提示语
    protected void updateTips(String s) {
        SpannableStringBuilder tipString = new SpannableStringBuilder();
        double countValue;
        if (!TextUtils.isEmpty(s)) {
            try {
                countValue = Double.valueOf(s);
            } catch (Exception e) {
                Logger.error(e);
                countValue = 0;
            }
        } else {
            countValue = 0;
        }
        updateButtonState(countValue);
        appendAmountInfo(countValue, tipString);
        appendHints(tipString);
        showTips(tipString);
        appendAmountHint(countValue, tipString);
        showInfo(tipString);
    }

    protected void updateButtonState(double amount) {
        // Worked cases: minimum 10 and amount 5 disables the button; minimum -1 and amount 5
        // enables it; amount 0 disables it whatever the minimum is.
        if (getMinAmount() != -1 && amount < getMinAmount()) {
            setConfirmEnabled(false);
        } else if (amount > 0) {
            setConfirmEnabled(true);
        } else {
            setConfirmEnabled(false);
        }
    }

    //创建支付渠道区域的view
    protected abstract View createPaymentView(final ViewGroup paymentContainer);

    //创建第二个Tab的页面
    protected abstract View createAlternateView(ViewGroup container);

    //显示提示语
    protected abstract void showTips(SpannableStringBuilder tipString);

    //显示额度提示信息
    protected abstract void showInfo(CharSequence tipString);

    //支付渠道改变
    protected abstract void onChannelChanged();

    //支付渠道选择
    protected abstract void onChannelSelected();

    //取消延迟显示的加载框，已显示则关闭
    protected void cancelLoadingDelay() {
        // A pending message means the dialog was never shown, so removing it is enough. Otherwise
        // the dialog may be on screen and is dismissed.
        if (uiHandler.hasMessages(99)) {
            uiHandler.removeMessages(99);
        } else {
            dismissLoadingDialog();
        }
    }

    /** The same as cancelLoadingDelay, under the names the sale and fixed-income pages call. */
    protected void dismissLoading() {
        cancelLoadingDelay();
    }

    protected void hideLoading() {
        cancelLoadingDelay();
    }

    /**
     * 默认选中第一个支付渠道
     */
    protected void selectDefaultChannel(PayChannel rspb) {
        // With no first channel in the list, both the selection and order.channel are left
        // unchanged. refreshChannelView may then have to resolve a channel itself.
        if (PayChannel.getFirst(rspb.list) == null) {
            return;
        }
        selectedChannel = PayChannel.getFirst(rspb.list);
        order.channel = selectedChannel.channel;
    }

    private void loadPayChannels(final boolean autoSelect) {
        // Success, response errors and HTTP errors all cancel the loading dialog first, so the
        // delayed dialog cannot outlive the request.
        HttpSubscriber subscriber = new HttpSubscriber<PayChannel>() {
            @Override
            public void onNext(PayChannel rspb) {
                handlePayChannels(rspb);
            }

            @Override
            public void onRspError(int rspCode, String msg) {
                super.onRspError(rspCode, msg);
                cancelLoadingDelay();
            }

            @Override
            public void onHttpError(VolleyError error) {
                super.onHttpError(error);
                cancelLoadingDelay();
            }

            void handlePayChannels(PayChannel rspb) {
                cancelLoadingDelay();
                // An empty or missing list keeps the previous payChannel and selection and calls
                // no hooks.
                if (rspb == null || rspb.list == null || rspb.list.size() == 0) {
                    return;
                }
                payChannel = rspb;
                if (autoSelect) {
                    selectDefaultChannel(rspb);
                }
                refreshChannelView(autoSelect);
                onChannelChanged();
                onChannelSelected();
            }
        };
        addSubscription(subscriber);
        // The request is keyed on the order's code, action, transaction account and trade number,
        // so order must be non-null here. refreshChannelView writes the account id back into
        // order, which the next request then uses.
        FundHttpManager.getInstance().getFeedApi().fetchPayChannels(order.fd_code, order.action, order.transactionAccountId, order.trade_no, subscriber);
    }

    protected double getCashChannelAmount(String channled) {
        // Returns 0 when there is no list or no matching cash channel. This is distinct from the
        // field's initial -1: -1 makes appendBuyWarning skip the cash check, while 0 makes any
        // positive amount trip it.
        if (payChannel != null) {
            PayChannel.Channel cashChannel = PayChannel.getSelectCashChannel(payChannel.list, channled);
            if (cashChannel != null) {
                return cashChannel.amount;
            }
        }
        return 0;
    }

    protected void refreshChannelView(boolean autoSelect) {
        if (payChannel == null) {
            return;
        }
        // Resolves a missing selection in three ways. It uses the order's channel when one is set.
        // Without auto-select it takes the first bank channel. With auto-select it refetches with
        // autoSelect false, and that second pass can only use the first two rules, so the refetch
        // happens at most once per path. For example, an auto-select fetch whose list has no first
        // channel comes back here with a null selection and triggers one non-auto fetch.
        if (selectedChannel == null) {
            if (order != null && !NumberFormatUtils.isEmptyString(order.channel)) {
                selectedChannel = payChannel.getChannel(order.channel);
            } else if (!autoSelect) {
                selectedChannel = payChannel.getFirstBankChannel();
                if (selectedChannel == null) {
                    return;
                }
            } else {
                loadPayChannels(false);
                return;
            }
        }

        // The order's channel may not be in the list, so the lookup above can still yield null.
        if (selectedChannel == null || order == null) {
            return;
        }
        // The selection is written back into order, so the next channel fetch and the trade carry
        // this channel and its transaction account.
        order.channel = selectedChannel.channel;
        order.transactionAccountId = selectedChannel.transaction_account_id;
        // The red dot applies only to buys; sell pages always hide it after a refresh.
        if (!UserSettings.getInstance().hasCheckedIsCash() && Action.isBuy(order.action)) {
            redTipsView.setVisibility(View.VISIBLE);
        } else {
            redTipsView.setVisibility(View.GONE);
        }
        if (PayChannel.isCashChannel(selectedChannel)) {
            // The cash balance is only refreshed while a cash channel is selected. For bank
            // channels the previous value is kept and the card's bank icon is shown instead.
            cashChannelAmount = getCashChannelAmount(selectedChannel.channel);
            iconView.setImageDrawable(ResourceUtil.getDrawable(R.drawable.icon_transaciton_xjb));
        } else {
            BankCardMap.setBankIcon(selectedChannel.bank_serial, iconView);
        }
        titleView.setText(selectedChannel.name);
        //现金渠道卖出且支持极速时显示极速标签
        if (Action.isSale(order.action) && PayChannel.isCashChannel(selectedChannel) && payChannel.multi_account && selectedChannel.speed_tag) {
            speedTagView.setVisibility(View.VISIBLE);
        } else {
            speedTagView.setVisibility(View.GONE);
        }
        if (TextUtils.isEmpty(selectedChannel.explain)) {
            explainView.setVisibility(View.GONE);
        } else {
            explainView.setVisibility(View.VISIBLE);
            SpannableString expianSp = new SpannableString(selectedChannel.explain);
            try {
                // Colours the first occurrence of the highlight inside the explanation. For
                // example, explanation "abc 2h" with highlight "2h" colours indices 4 to 6. A null
                // highlight becomes the text "null" through String.valueOf. If the highlight is
                // not found, the start is -1 and setSpan throws. The catch then logs it, and the
                // text below is shown without colour.
                String highlight = String.valueOf(selectedChannel.highlight);
                int sstart = selectedChannel.explain.indexOf(highlight);
                int eend = selectedChannel.explain.indexOf(highlight) + highlight.length();
                expianSp.setSpan(new ForegroundColorSpan(ResourceUtil.getColor(R.color.orange)), sstart, eend, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            } catch (Exception e) {
                e.printStackTrace();
                explainView.setText(selectedChannel.explain);
            }
            explainView.setText(expianSp);
        }
        //默认银行卡卖出对勾
        if (selectedChannel.master && Action.isSale(order.action) && !payChannel.multi_account) {
            Drawable selected = ResourceUtil.getDrawable(R.drawable.tag_transaciton_defaultcard);
            selected.setBounds(0, 0, selected.getIntrinsicWidth(), selected.getIntrinsicHeight());
            titleView.setCompoundDrawables(null, null, selected, null);
            titleView.setCompoundDrawablePadding(ResourceUtil.getDimensionPixelSize(R.dimen.common_3dp));
        } else {
            titleView.setCompoundDrawables(null, null, null, null);
        }
        updateChannelAmount();
    }

    void updateChannelAmount() {
        // Looks up by order.channel rather than selectedChannel; the two match after
        // refreshChannelView. It needs payChannel non-null, which its only caller has already
        // checked. With no match, the previous channelAmount is kept.
        PayChannel.Channel channel = payChannel.getChannel(order.channel);
        if (channel == null) {
            return;
        }
        channelAmount = channel.amount;
    }

    @Override
    public View getView() {
        // Each call inflates a fresh layout and rebinds every view field.
        initPaymentView();
        return rootView;
    }

    //订单是否为理财预约项
    private boolean isLicaiBook() {
        return order instanceof LicaiBookRsp.Item;
    }

    //存在从属于该订单的未完成的卖出交易
    private boolean isPeOrderUnfinished() {
        return order instanceof PeOrder && ((PeOrder) order).hasUnfinishedSaleOrder;
    }

    @Override
    public void onTabClick(int position) {
        switch (position) {
            case 0:
                Logger.log("");
                if (tipEnabled) {
                    tipContainer.setVisibility(View.VISIBLE);
                }
                saleToView.setText("");
                saleToView.setVisibility(View.VISIBLE);
                fundNameView.setVisibility(View.VISIBLE);
                if (paymentItemView != null) {
                    paymentItemView.setVisibility(View.VISIBLE);
                }
                if (channelView != null) {
                    channelView.setVisibility(View.VISIBLE);
                }
                if (alternateView != null) {
                    alternateView.setVisibility(View.GONE);
                }
                break;
            case 1:
                Logger.log("");
                saleToView.setVisibility(View.GONE);
                fundNameView.setVisibility(View.GONE);
                if (ProductTypeManager.isFundType(order.code_type)) {
                    EventUtils.trackEventWithProperties(10601, 1, new Pair<>("symbol", order != null ? order.fd_code : null));
                }
                if (tipContainer.getVisibility() == View.VISIBLE) {
                    tipContainer.setVisibility(View.GONE);
                }
                if (paymentItemView != null) {
                    paymentItemView.setVisibility(View.GONE);
                }
                if (alternateView != null) {
                    alternateView.setVisibility(View.VISIBLE);
                }
                if (channelView != null) {
                    channelView.setVisibility(View.GONE);
                }
                break;
            default:
                break;
        }
    }

    public TextView getSaleWarnView() {
        return warnSaleView;
    }

    @SuppressLint("WrongViewCast")
    private void bindViews(View rootView) {
        tabContainer = rootView.findViewById(R.id.ll_tab_container);
        payChannelTipsView = rootView.findViewById(R.id.tv_pay_channel_block_tips);
        saleToView = rootView.findViewById(R.id.tv_sale_to);
        fundNameView = rootView.findViewById(R.id.tv_fund_name);
        tipContainer = (LinearLayout) rootView.findViewById(R.id.tip_container);
        iconView = (SimpleDraweeView) rootView.findViewById(R.id.icon);
        titleView = (DINTextView) rootView.findViewById(R.id.title);
        explainView = (DINTextView) rootView.findViewById(R.id.text);
        speedTagView = (ImageView) rootView.findViewById(R.id.tag_top_speed);
        redTipsView = rootView.findViewById(R.id.red_tips);
        paymentItemView = (FrameLayout) rootView.findViewById(R.id.payment_item);
        rightIconView = (ImageView) rootView.findViewById(R.id.right_icon);
        warnSaleView = (TextView) rootView.findViewById(R.id.tv_warn_sale);
        lineView = rootView.findViewById(R.id.line);
        containerView = (FrameLayout) rootView.findViewById(R.id.container);
        alphaBgView = rootView.findViewById(R.id.alpha_bg);
        paymentViewContainer = (FrameLayout) rootView.findViewById(R.id.payment_view);
        if (order != null) {
            fundNameView.setText(order.fd_name + "(" + order.fd_code + ")");
        }
    }

    /**
     * By contract, -1 from the fee rate, discount rate, maximum and minimum means the value is not
     * known, and the callers below test for it.
     */
    protected abstract double getFeeRate();

    protected abstract double getDiscountRate();

    protected abstract List<String> getHints();

    protected abstract double getMaxAmount();

    protected abstract double getMinAmount();

    /**
     * May be negative once the daily quota is exceeded; appendBuyWarning then reports the excess.
     */
    protected abstract double getDailyRemain();

    protected abstract double getDailyLimit();

    protected abstract double getMinKeep();

    /**
     * Hook for sale pages, called from appendAmountInfo in place of the buy fee text. It does
     * nothing here.
     */
    protected void appendSaleInfo(double amount, SpannableStringBuilder tipString) {

    }

    protected abstract double getBuyAmount();

    protected String getFeeType() {
        // "1" selects the fixed-rate wording in appendBuyFee and "2" selects the amount-based fee.
        // Any other value also gets the amount-based fee in both branches.
        return "2";
    }

    protected void appendAmountHint(double amount, SpannableStringBuilder tipString) {
        appendAmountWarning(amount, tipString, false);
    }

    protected void appendAmountWarning(double amount, SpannableStringBuilder tipString, boolean clear) {
        // Orders that are neither buys nor sales get no warning.
        if (Action.isBuy(order.action)) {
            appendBuyWarning(amount, tipString, clear);
        } else if (Action.isSale(order.action)) {
            appendSaleWarning(amount, tipString, clear);
        }
    }

    /**
     * Only the first matching rule applies, and when none matches, the button state from
     * updateButtonState stands. Worked cases: with maximum 100 and amount 120, the over-maximum
     * warning shows. An amount of exactly 100 enables the button for a full sale. With minimum
     * keep 10, minimum 5 and maximum 12, the holding is under 15, so any partial amount must
     * become a full sale. With maximum 100, minimum keep 10 and minimum 5, amount 3 is below the
     * minimum, and amount 95 would leave 5, which is below the keep amount.
     */
    protected void appendSaleWarning(double countValue, SpannableStringBuilder tipString, boolean clear) {
        //卖出份额校验提示
        if (countValue <= 0) {
            return;
        }
        if (clear) {
            tipString.clear();
        }
        if (getMaxAmount() != -1 && countValue > getMaxAmount()) {
            String maxSaleStr = FundStringUtil.formatNumber(getMaxAmount());
            Logger.log("" + maxSaleStr);
            String saleWarnStr;
            // Cash channels and other channels differ only in wording. The maximum figure is
            // located by indexOf so that it can be drawn in the medium typeface.
            if (PayChannel.isCashChannel(order.channel)) {
                saleWarnStr = String.format("最多可卖出%s份", maxSaleStr);
            } else {
                saleWarnStr = String.format("该渠道最多可卖出%s份", maxSaleStr);
            }
            SpannableString warning = new SpannableString(saleWarnStr);
            warning.setSpan(new ForegroundColorSpan(ResourceUtil.getColor(R.color.warning)), 0, warning.toString().length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            warning.setSpan(new CustomTypefaceSpan(saleWarnStr, FontUtils.getMediumTypeface(getHostActivity())), saleWarnStr.indexOf(maxSaleStr), saleWarnStr.indexOf(maxSaleStr) + maxSaleStr.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            tipString.append(warning);
            setConfirmEnabled(false);
        } else if (getMaxAmount() != -1 && countValue == getMaxAmount()) {
            setConfirmEnabled(true);
        } else if (getMinKeep() != unsetValue && countValue < getMaxAmount() && getMaxAmount() < getMinKeep() + getMinAmount()) {
            String minSaleMoneyHint = "卖出后剩余份额低于基金最低保留份额，请您全部卖出";
            SpannableString warning = new SpannableString(minSaleMoneyHint);
            warning.setSpan(new ForegroundColorSpan(ResourceUtil.getColor(R.color.warning)), 0, warning.toString().length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            tipString.append(warning);
            setConfirmEnabled(false);
        } else if (getMinKeep() != unsetValue && countValue < getMinAmount() && getMaxAmount() >= getMinKeep() + getMinAmount()) {
            String minSaleMoneyStr = String.format("", getMinAmount());
            String hintText = "最低卖出份额" + minSaleMoneyStr + "";
            SpannableString warning = new SpannableString(hintText);
            warning.setSpan(new ForegroundColorSpan(ResourceUtil.getColor(R.color.warning)), 0, warning.toString().length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            warning.setSpan(new CustomTypefaceSpan(hintText, FontUtils.getMediumTypeface(getHostActivity())), hintText.indexOf(minSaleMoneyStr), hintText.indexOf(minSaleMoneyStr) + minSaleMoneyStr.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            tipString.append(warning);
            setConfirmEnabled(false);
        } else if (getMinKeep() != unsetValue && countValue > getMinAmount() && getMaxAmount() >= getMinKeep() + getMinAmount() && (getMaxAmount() - countValue) < getMinKeep()) {
            SpannableString warning = new SpannableString("卖出后剩余份额低于基金最低保留份额，请您全部卖出");
            warning.setSpan(new ForegroundColorSpan(ResourceUtil.getColor(R.color.warning)), 0, warning.toString().length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            tipString.append(warning);
            setConfirmEnabled(false);
        }
    }

    /**
     * There are three ranked checks: insufficient cash balance, the selected channel's limit, then
     * the product maximum and daily remainder. The cash check is skipped while cashChannelAmount
     * is still -1. A regular-investment order that fails the cash check returns with no warning
     * and no button change. The channel check only runs when the channel reports a positive limit.
     */
    protected void appendBuyWarning(double amount, SpannableStringBuilder tipString, boolean clear) {
        if (amount <= 0) {
            return;
        }
        //max:最大可交易金额 channelamount: 选中的交易账户中所剩余的额度
        //单日限额（每人)
        double maxBuyValue = getMaxAmount();
        double selectedChannelAmount = channelAmount;
        double currentAmount = getDailyRemain();
        // The effective cap is the smaller of the product maximum and the daily remainder. For
        // example, a maximum of 50000 and a remainder of 20000 give 20000.
        double minValue = Math.min(maxBuyValue, currentAmount);
        if (PayChannel.isCashChannel(order.channel) && cashChannelAmount < amount && cashChannelAmount != -1) {
            if (Action.isAIP(order.action)) {
                return;
            }
            if (clear) {
                tipString.clear();
            }
            String buyOverAmountToast = ResourceUtil.getString(R.string.buy_over_xjb);
            SpannableString warning = new SpannableString(buyOverAmountToast);
            warning.setSpan(new ForegroundColorSpan(ResourceUtil.getColor(R.color.warning)), 0, warning.toString().length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            tipString.append(warning);
            setConfirmEnabled(false);
        } else if (selectedChannelAmount > 0 && amount > selectedChannelAmount) {
            if (clear) {
                tipString.clear();
            }
            if (accountCards != null) {
                // Finds the bank card behind the selected channel so that its sign-channel text
                // can be offered. When there is no card or no text, the generic over-limit string
                // is shown instead.
                for (BankCard bankCard : accountCards.bankcards) {
                    if (bankCard.getId() == selectedChannel.card_id) {
                        this.bankCard = bankCard;
                        break;
                    }
                }
            }
            SpannableString warning ;
            if (bankCard != null && !TextUtils.isEmpty(bankCard.getSign_channel_txt())) {
                String buyOverAmountSign = bankCard.getSign_channel_txt();
                warning = new SpannableString(buyOverAmountSign);
                // Tapping the text opens the card's sign-channel URL and records event 10601/4.
                // The underline is turned off so that only the warning colour marks the text.
                warning.setSpan(new ClickableSpan() {
                    @Override
                    public void onClick(@NonNull View widget) {
                        RouteManager.getInstance().openUrlSimple(mWindowController, bankCard.getSign_channel_url());
                        EventUtils.trackEvent(10601, 4);
                    }
                    @Override
                    public void updateDrawState(@NonNull TextPaint ds) {
                        ds.setUnderlineText(false);
                    }
                }, 0, buyOverAmountSign.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            } else {
                String buyOverAmountToast = ResourceUtil.getString(R.string.over_card_limit_recommend_cash);
                warning = new SpannableString(buyOverAmountToast);
            }
            warning.setSpan(new ForegroundColorSpan(ResourceUtil.getColor(R.color.warning)), 0, warning.toString().length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            tipString.append(warning);
            setConfirmEnabled(false);
        } else if (Double.compare(amount, maxBuyValue) == 1 || Double.compare(amount, minValue) == 1) {
            if (clear) {
                tipString.clear();
            }
            // Chooses the message by which cap is binding. When the maximum is below the
            // remainder, the message uses minValue. When the remainder is lower, it shows the
            // daily limit with the remaining amount, or the overrun when the remainder is
            // negative; a remainder of -500 reports 500 over. When the two are equal, it shows the
            // remaining amount.
            int maxDailyCompare = Double.compare(maxBuyValue, currentAmount);
            if (maxDailyCompare == -1) {
                String hint = String.format("", FundStringUtil.formatNumber(minValue));
                SpannableString warning = new SpannableString(hint);
                warning.setSpan(new ForegroundColorSpan(ResourceUtil.getColor(R.color.warning)), 0, warning.toString().length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                tipString.append(warning);
                setConfirmEnabled(false);
            } else if (maxDailyCompare == 1) {
                String hint;
                if (currentAmount >= 0) {
                    hint = String.format("该基金每个交易日每人累计买入限额%s元，还可买入%s元", FundStringUtil.formatNumber(getDailyLimit()), FundStringUtil.formatNumber(currentAmount));
                } else {
                    hint = String.format("该基金每个交易日每人累计买入限额%s元，已超额%s元", FundStringUtil.formatNumber(getDailyLimit()), FundStringUtil.formatNumber(-currentAmount));
                }
                SpannableString warning = new SpannableString(hint);
                warning.setSpan(new ForegroundColorSpan(ResourceUtil.getColor(R.color.warning)), 0, warning.toString().length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                tipString.append(warning);
                setConfirmEnabled(false);
            } else {
                String buyNotifyWarning = String.format("该基金每个交易日每人累计买入限额%s元，还可买入%s元", FundStringUtil.formatNumber(getDailyLimit()), FundStringUtil.formatNumber(currentAmount));
                SpannableString warning = new SpannableString(buyNotifyWarning);
                warning.setSpan(new ForegroundColorSpan(ResourceUtil.getColor(R.color.warning)), 0, warning.toString().length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                tipString.append(warning);
                setConfirmEnabled(false);
            }
        }
    }

    protected void appendHints(SpannableStringBuilder tipString) {
        // Each hint is added on its own line. A null or empty list adds nothing. getHints is
        // called more than once, so it should return the same list each time.
        if (getHints() == null || getHints().size() <= 0) {
            return;
        }
        for (String s : getHints()) {
            Logger.log("", s);
            String s1 = "";
            tipString.append(s1 + s + "\n");
        }
    }

    protected void appendAmountInfo(double countvalue, final SpannableStringBuilder tipString) {
        // Buys get the fee line and sales go to appendSaleInfo; other actions add nothing.
        if (Action.isBuy(order.action)) {
            appendBuyFee(countvalue, tipString);
        } else if (Action.isSale(order.action)) {
            appendSaleInfo(countvalue, tipString);
        }
    }

    /**
     * First the buy label is added, then either the rate or "--" when the rate is unknown. A zero
     * rate clears the builder. When the amount is nonzero and the rates allow it, the builder is
     * cleared again and replaced with a computed fee line. Because updateTips passes an empty
     * builder, each clear only drops text added by this method.
     */
    protected void appendBuyFee(double countvalue, SpannableStringBuilder tipString) {
        if (Action.isBuyFrist(order.action)) {
            String strFristBuy = ResourceUtil.getString(R.string.trade_purchas_frist_cost);
            tipString.append("" + strFristBuy);
        } else if (Action.isBuy(order.action)) {
            String strPurchaseFee = ResourceUtil.getString(R.string.trade_purchas_cost);
            tipString.append("" + strPurchaseFee);
        }
        if (getFeeRate() != -1) {
            if (getFeeRate() == 0) {
                tipString.clear();
                if (Action.isBuyFrist(order.action)) {
                    tipString.append("");
                } else if (Action.isBuy(order.action)) {
                    tipString.append("");
                }
            } else {
                SpannableString fee = new SpannableString(FundStringUtil.formatNumber(getFeeRate()));
                fee.setSpan(new CustomTypefaceSpan(FundStringUtil.formatNumber(getFeeRate()), FontUtils.getMediumTypeface(getHostActivity())), 0, FundStringUtil.formatNumber(getFeeRate()).length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                tipString.append(" ")
                        .append(fee)
                        .append("% ");
            }
        } else {
            tipString.append("-- ");
        }

        // Runs when both rates are known, the fee is positive and the two rates differ. The
        // discount-rate value is drawn struck through, greyed, in the medium font and at 12-size
        // text.
        if (getDiscountRate() != -1 && getFeeRate() != -1 && getFeeRate() > 0 && getDiscountRate() != getFeeRate()) {
            SpannableString discountFee = new SpannableString(FundStringUtil.formatNumber(getDiscountRate()) + "%");
            discountFee.setSpan(new StrikethroughSpan(), 0, discountFee.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            discountFee.setSpan(new ForegroundColorSpan(ResourceUtil.getColor(R.color.dj_text_level3_color)), 0, discountFee.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            discountFee.setSpan(new CustomTypefaceSpan(discountFee.toString(), FontUtils.getMediumTypeface(getHostActivity())), 0, discountFee.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            discountFee.setSpan(new AbsoluteSizeSpan(ResourceUtil.getDimensionPixelSize(R.dimen.common_fontsize_12)), 0, discountFee.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            tipString.append(discountFee);
            // A nonzero amount replaces the rate line with money figures. Fee type "1" maps to 2,
            // which shows the fee-rate figure only. Type "2" or any other value shows the
            // amount-based fee and saving.
            if (countvalue != 0) {
                tipString.clear();
                int type = -1;
                switch (getFeeType()) {
                    case "1":
                        type = 2;
                        break;
                    case "2":
                        type = 1;
                        break;
                    default:
                        break;
                }
                if (type != 2) {
                    Logger.log("");
                    // Treats the amount as including the fee. With r = rate / 100, fee = amount *
                    // r / (1 + r), and the saving is amount / (1 + fee r) minus amount / (1 +
                    // discount r). Example: amount 10000, fee rate 0.15 and discount rate 1.5 give
                    // a fee of about 14.98 and a saving of about 132.81.
                    double free = countvalue / (1 + getFeeRate() * 0.01f) - countvalue / (1 + getDiscountRate() * 0.01f);
                    String feeValue = FundStringUtil.formatNumber(countvalue * getFeeRate() * 0.01f / (1 + getFeeRate() * 0.01f));
                    String saveValue = FundStringUtil.formatNumber(free);
                    String fundFee = "" + feeValue + "";
                    // The fee figure is found inside the built text so that only the figure gets
                    // the medium typeface.
                    int start = fundFee.indexOf(feeValue);
                    int end = start + feeValue.length();
                    SpannableString fee = new SpannableString(fundFee);
                    fee.setSpan(new CustomTypefaceSpan(fundFee, FontUtils.getMediumTypeface(getHostActivity())), start, end, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                    tipString.append(fee);

                    String strAlreadySave = ResourceUtil.getString(R.string.trade_has_save_money);
                    tipString.append("" + strAlreadySave);
                    SpannableString save = new SpannableString(saveValue);
                    save.setSpan(new ForegroundColorSpan(ResourceUtil.getColor(R.color.dj_fund_up)), 0, save.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                    save.setSpan(new CustomTypefaceSpan(saveValue, FontUtils.getMediumTypeface(getHostActivity())), 0, save.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                    tipString.append(save);
                    String strMoney = ResourceUtil.getString(R.string.trade_money);
                    tipString.append(strMoney + "");
                } else {
                    Logger.log("");
                    String feeValue = FundStringUtil.formatNumber(getFeeRate());
                    String FixFee = "" + feeValue + "";
                    int start = FixFee.indexOf(feeValue);
                    int end = start + feeValue.length();
                    SpannableString fee = new SpannableString(FixFee);
                    fee.setSpan(new CustomTypefaceSpan(FixFee, FontUtils.getMediumTypeface(getHostActivity())), start, end, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                    tipString.append(fee);
                }
            }
        } else if (getDiscountRate() != -1 && getFeeRate() != -1 && getFeeRate() > 0 && countvalue != 0) {
            tipString.clear();
            int type = -1;
            switch (getFeeType()) {
                case "1":
                    type = 0;
                    break;
                case "2":
                    type = 1;
                    break;
                default:
                    break;
            }
            if (type != 0) {
                Logger.log("");
                String feeValue = FundStringUtil.formatNumber(countvalue * getFeeRate() * 0.01f / (1 + getFeeRate() * 0.01f));
                SpannableString fee = new SpannableString(feeValue);
                fee.setSpan(new CustomTypefaceSpan(feeValue, FontUtils.getMediumTypeface(getHostActivity())), 0, feeValue.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                tipString.append("")
                        .append(fee)
                        .append("");
            } else {
                Logger.log("");
                String feeValue = FundStringUtil.formatNumber(getFeeRate());
                SpannableString fee = new SpannableString(feeValue);
                fee.setSpan(new CustomTypefaceSpan(feeValue, FontUtils.getMediumTypeface(getHostActivity())), 0, feeValue.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                tipString.append("")
                        .append(fee)
                        .append("");
            }
        }
        Logger.log("", tipString.toString());
        // The trailing newline separates the fee line from the hints that updateTips appends next.
        tipString.append("\n");
    }
}
