/*
 * Drives a two-tab trade screen for a group plan: the first tab buys into the plan through a
 * chosen payment channel, and the second converts an existing holding into the plan. The
 * constructor creates a GroupPlanLoader as orderPanel and then builds the views. On first and
 * later visits, loadData fetches payment channels and holdings, which trigger trade-info and
 * transform-detail loads whose results go to planFormView and planListView. The allocation,
 * buy-channel and transform-holding sheets share paymentViewContainer and the alphaBg overlay. A
 * protocol dialog with a countdown agree button appears for users who have not bought this group
 * before, and submitting marks the page to reload channels on its next visible().
 */
package com.sollenex.fund.trade.tradepages.plan;

import com.sollenex.fund.trade.R;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableStringBuilder;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sollenex.fund.annotation.anno.DJRouteNode;
import com.sollenex.fund.commonlib.ViewInflater;
import com.sollenex.fund.commonlib.ResourceUtil;
import com.sollenex.fund.commonlib.fundutils.FundStringUtil;
import com.sollenex.fund.commonlib.fundutils.FundViewUtils;
import com.sollenex.fund.commonlib.fundwindow.FunctionPage;
import com.sollenex.fund.commonlib.fundwindow.TitleBar;
import com.sollenex.fund.commonlib.fundwindow.TitleBar.TitleBarConfig;
import com.sollenex.fund.commonlib.fundwindow.WindowController;
import com.sollenex.fund.commonlib.manager.order.PeStoreManager;
import com.sollenex.fund.commonlib.manager.order.PlanOrderDispatcher;
import com.sollenex.fund.commonlib.model.Action;
import com.sollenex.fund.commonlib.model.PayChannel;
import com.sollenex.fund.commonlib.model.PayChannel.Channel;
import com.sollenex.fund.commonlib.model.plan.GroupPlanProtocolRsp;
import com.sollenex.fund.commonlib.model.trade.GroupPlanTransformOrder;
import com.sollenex.fund.commonlib.model.trade.GroupTradeInfo;
import com.sollenex.fund.commonlib.model.trade.Order;
import com.sollenex.fund.commonlib.model.trade.PlanOrder;
import com.sollenex.fund.commonlib.model.trade.TradeAccountHolding;
import com.sollenex.fund.commonlib.model.trade.TradeAccountHolding.Holding;
import com.sollenex.fund.commonlib.model.trade.TradeAccountHoldings;
import com.sollenex.fund.commonlib.prefs.UserSettings;
import com.sollenex.fund.commonlib.ui.widget.CommonStickHeader;
import com.sollenex.fund.commonlib.ui.widget.SBScrollView;
import com.sollenex.fund.trade.plan.GroupPlanLoader;
import com.sollenex.fund.trade.plan.TradeDataLoader.ChannelCallback;
import com.sollenex.fund.trade.plan.TradeDataLoader.ResultCallback;
import com.sollenex.fund.trade.tradepages.BaseTradePage;
import com.sollenex.fund.trade.ui.widget.MFTransformSelectorView;
import com.sollenex.fund.trade.ui.widget.PaymentModePopup;

import java.util.List;

/**
 * 组合计划购买和转化页面
 */
@DJRouteNode(desc = "\u7ec4\u5408\u4e70\u5165", pageId = 140, path = "/group/plan/buy")
public class GroupPlanBuyPageNew extends BaseTradePage
        implements CommonStickHeader.TabClickListener, ChannelCallback, IBottomSheetController {

    private FrameLayout stickHeadContainer;
    private ImageView tipIcon;
    private TextView tipText;
    private LinearLayout tipContainer;
    private FrameLayout subviewContainer;
    private View alphaBg;
    private FrameLayout paymentViewContainer;
    private FrameLayout rootContainer;
    private AllocationView allocationView;
    private PayChannel payChannel;
    private GroupTradeInfo tradeInfo;
    private GroupTradeInfo channelTradeInfo;
    private GroupTradeInfo transformTradeInfo;
    private Button agreeButton;
    private Button disagreeButton;
    private PaymentModePopup buyChannelSelector;
    /**
     * Last channel chosen in the buy-channel popup, read from its result bundle; its transaction
     * account id drives the trade-info reload.
     */
    private Channel selectedChannel;
    /**
     * Response of loadHoldings; multi_account is passed to the transform selector, and the
     * selector only opens once this is non-null.
     */
    private TradeAccountHoldings accountHoldings;
    private List<TradeAccountHolding> holdingItems;
    /**
     * Holding currently chosen for conversion, first picked by loadData and then replaced by the
     * transform selector; loadTransformDetail sends it with every detail query.
     */
    private Holding selectedHolding;
    private View currentSheetView;
    private MFTransformSelectorView transformSelector;

    /**
     * Latches that the pay-channel tip was visible, so it can be restored when the user returns to
     * tab 0 after it was hidden on tab 1.
     */
    private boolean tipShown;
    /**
     * Set by submitOrder so that the next visible() reloads payment channels once and then clears
     * the flag.
     */
    private boolean needRefresh = false;
    /**
     * Set only when the base page's order is a PlanOrder; the loader, views, popup and title all
     * read from it.
     */
    private PlanOrder planOrder = null;

    public GroupPlanBuyPageNew(WindowController windowController, Bundle data) {
        super(windowController, data);
        // The cast must happen before initDataLoader and initViews, because both pass planOrder
        // into the objects they create.
        if (order instanceof PlanOrder) {
            planOrder = (PlanOrder) order;
        }
        initDataLoader();
        initViews();
    }

    /**
     * Runs the agree-button countdown on the main thread: what 1 ticks the countdown once per
     * second, and what 0 ends it by enabling the button.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    enableAgreeButton();
                    break;
                case 1:
                    updateCountdown();
                    break;
            }
        }
    };

    /**
     * Ends the countdown: it drops any pending tick, resets countdown to 3 so a later dialog
     * starts fresh, and restores the plain agree label.
     */
    private void enableAgreeButton() {
        if (disagreeButton == null) {
            return;
        }
        handler.removeMessages(1);
        countdown = 3;
        agreeButton.setEnabled(true);
        agreeButton.setText(ResourceUtil.getString(R.string.agree));
    }

    private void initViews() {
        initRootView();
        initHeader();
        initContentViews();
        initSubViews();
    }

    private void initRootView() {
        // The layout is inflated without a parent, and bindViews must run before initHeader and
        // initContentViews because they add children to the containers it looks up.
        contentView = (ViewGroup) ViewInflater.inflate(R.layout.layout_group_plan_buy, null);
        bindViews(contentView);
    }

    private void initHeader() {
        CommonStickHeader commonStickHeader = (new CommonStickHeader.Builder(
                getHostActivity())).setTitles(ResourceUtil.getStringArray(
                R.array.tab_buy_and_transform)).setTitleTextSize(14)
                .setNormalTextColor(ResourceUtil.getColor(R.color.dj_text_level2_color))
                .setSelectedTextColor(ResourceUtil.getColor(R.color.dj_text_level1_color))
                .setNormalTypeface(Typeface.DEFAULT)
                .setSelectedTypeface(Typeface.DEFAULT_BOLD)
                .setIndicatorWidth(ResourceUtil.dpToPx(20))
                .setTabClickListener(this)
                .build();
        // Full width, wrap-content height, so the tab strip takes only the height it needs inside
        // stickHeadContainer.
        commonStickHeader.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
        stickHeadContainer.addView(commonStickHeader);
    }

    private void initSubViews() {
        // The popup shares alphaBg with the other sheets, so only one dim overlay exists for
        // whichever sheet is shown.
        buyChannelSelector = new PaymentModePopup(this, planOrder,
                alphaBg);
        buyChannelSelector.setResultCallback(new FunctionPage.ResultListener() {

            @Override
            public void onResult(Bundle result) {
                // A null bundle is ignored; otherwise the popup returns the updated order, the
                // full channel list and the chosen channel under these three keys.
                if (result != null) {
                    planOrder = result.getParcelable("key_order");
                    payChannel = result.getParcelable("key_data");
                    selectedChannel = result.getParcelable("key_selected_channel");
                    // The chosen channel is remembered in user settings so a later buy can start
                    // from it.
                    UserSettings.getInstance().setBuyFundLastChoose(planOrder.channel);

                    // Applying the channel updates planOrder and the form, then reloads channels
                    // so the tip is hidden if the new channel has no alert.
                    if (payChannel != null) {
                        onChannelSelected(payChannel.getChannel(planOrder.channel));
                        loadPayChannel();
                    }
                    // Trade info is tied to the transaction account, so changing the channel
                    // refetches it for the new account.
                    if (selectedChannel != null) {
                        loadTradeInfo(selectedChannel.transaction_account_id);
                    }
                    refreshCurrentView();
                }
            }
        });
        allocationView = new AllocationView(getHostActivity(), alphaBg,
                null, mWindowController);
        transformSelector = new MFTransformSelectorView(getHostActivity(), order, alphaBg,
                this);
        transformSelector.setSelectWayListener(new MFTransformSelectorView.SelectWayListener() {

            @Override
            public void onWaySelected(Holding holding) {
                // The order's account is switched to the holding's own account; loadData stamped
                // that id onto every Holding for this purpose.
                order.transactionAccountId = holding.transactionAccountId;
                selectedHolding = holding;
                // Before the content views exist there is nothing to update, so the detail reload
                // is skipped as well.
                if (planListView != null) {
                    planListView.setSelectedHolding(selectedHolding);
                    loadTransformDetail();
                }
            }

            @Override
            public void onDismissed() {
            }
        });
    }

    private void loadPayChannel() {
        // Reloads payment channels with false rather than loadData's true, and only checks the
        // tip; the form and trade info are left as they are.
        orderPanel.loadPayChannels(false, new ResultCallback() {

            @Override
            public void onResult(int code, Object data) {
                if (code == 200) {
                    payChannel = (PayChannel) data;
                    Channel currentPayChannel = payChannel.getChannel(planOrder.channel);
                    // The tip needs both an alert text and a link; if either is empty, the tip is
                    // hidden and its latch cleared, and it is never shown from here.
                    if (FundStringUtil.isEmpty(currentPayChannel.alert)
                            || FundStringUtil.isEmpty(currentPayChannel.alert_url)) {
                        tipContainer.setVisibility(View.GONE);
                        tipShown = false;
                    }

                }
            }
        });
    }

    private void initDataLoader() {
        // orderPanel is passed this page as both the page and the channel callback; loadProtocol
        // later casts it back to GroupPlanLoader.
        orderPanel = new GroupPlanLoader(planOrder, this, this);
    }

    @Override
    public TitleBarConfig getTitlebarParams() {
        TitleBarConfig config = null;
        // The title follows planOrder.action: a first-buy string, a regular buy string, or
        // otherwise the sale title.
        if (Action.isBuyFrist(planOrder.action)) {
            config = TitleBar.createTitleConfig(ResourceUtil
                    .getString(R.string.plan_trade_buy_frist));
        } else if (Action.isBuy(planOrder.action)) {
            config = TitleBar.createTitleConfig(ResourceUtil
                    .getString(R.string.plan_trade_buy));
        } else {
            config = TitleBar.createTitleConfig(ResourceUtil
                    .getString(R.string.trade_sale_title));
        }
        return config;
    }

    @Override
    public void visible() {
        super.visible();
        if (needRefresh) {
            loadPayChannel();
            needRefresh = false;
        }
        // Runs on every visible(), not only the first, so the check is repeated each time the user
        // returns to the page.
        PeStoreManager.getInstance().checkUserForceCheck(order, mWindowController, null);
    }

    @Override
    public void firstVisible() {
        // firstVisible and reVisible both run the full loadData, so returning to the page
        // refetches channels, holdings and their dependent details.
        super.firstVisible();
        loadData();
    }

    @Override
    public void reVisible() {
        super.reVisible();
        loadData();
    }

    private void loadData() {
        // Code 0 carries a message to toast, and code 200 carries a PayChannel; any other code is
        // ignored apart from hiding the loading indicator.
        orderPanel.loadPayChannels(true, new ResultCallback() {

            @Override
            public void onResult(int code, Object data) {
                hideLoading();
                if (code == 0) {
                    showToast(data);
                } else if (code == 200) {
                    payChannel = (PayChannel) data;
                    planFormView.setChannels(payChannel);
                    // The current channel and its trade info only need binding while the buy tab
                    // is active; setChannels updates the form's list either way.
                    if (selectedTab == 0) {
                        Channel currentchannel = payChannel.getChannel(planOrder.channel);
                        planFormView.getChannelBar().bindChannel(currentchannel, payChannel);
                        loadTradeInfo(currentchannel.transaction_account_id);
                    }
                    // The protocol dialog is shown only while user settings have no record of
                    // buying this fd_code.
                    if (!UserSettings.getInstance().hasBuyGroup(planOrder.fd_code)) {
                        loadProtocol();
                    }
                }
            }
        });
        orderPanel.loadHoldings(new ResultCallback() {

            @Override
            public void onResult(int code, Object data) {
                // Code 0 toasts; any other code reaches the else branch, and even without a
                // holdings payload it still pushes selectedHolding and reloads transform detail.
                if (code == 0) {
                    showToast(data);
                } else {
                    if (data != null && data instanceof TradeAccountHoldings) {
                        accountHoldings = (TradeAccountHoldings) data;
                        holdingItems = accountHoldings.items;
                        // Holdings arrive grouped under accounts, so each Holding is stamped with
                        // its account's id; the transform selector later reads it back as
                        // holding.transactionAccountId.
                        for (TradeAccountHolding holding : holdingItems) {
                            for (Holding item : holding.list) {
                                item.transactionAccountId = holding.transactionAccountId;
                            }
                        }
                        // select the first holding of the first account that has any
                        outter:
                        for (TradeAccountHolding holding : holdingItems) {
                            // Example: if the accounts hold lists [], [h1, h2] and [h3], the first
                            // loop finds nothing, and h1 is chosen before the labelled break
                            // leaves both loops. If every list is empty, the previous selection
                            // stays.
                            for (Holding item : holding.list) {
                                selectedHolding = item;
                                break outter;
                            }
                        }
                    }
                    planListView.setSelectedHolding(selectedHolding);
                    loadTransformDetail();
                }
            }
        });
    }

    private void loadTransformDetail() {
        // The fund code comes from the list view's current transform channel, and the account from
        // selectedHolding; with no current channel, no query is made.
        Holding holding = planListView.getCurrTransChannel();
        if (holding != null) {
            orderPanel.queryTransactionAccount(
                    holding.fdCode, selectedHolding, new ResultCallback() {

                        @Override
                        public void onResult(int code, Object data) {
                            if (code == 0) {
                                showToast(data);
                            } else {
                                // Every non-zero code, not only 200, passes its data to the list
                                // view.
                                planListView.setTransChannelDetailInfo(data);
                            }
                        }
                    });
        }
    }

    private void initContentViews() {
        // Both tab views get planOrder and this page as callbacks; they are stacked in one
        // container, and switchTab is run so they reflect selectedTab.
        planFormView = new GroupPlanBuyView(getHostActivity(),
                planOrder, this, this);
        planListView = new GroupPlanTransformView(getHostActivity(),
                planOrder, this, this);
        subviewContainer.removeAllViews();
        subviewContainer.addView((View) planFormView);
        subviewContainer.addView((View) planListView);
        switchTab();
    }

    private void loadProtocol() {
        // The cast holds because initDataLoader always assigns a GroupPlanLoader to orderPanel.
        GroupPlanLoader planLoader = (GroupPlanLoader) orderPanel;

        planLoader.loadPlanProtocol(new ResultCallback() {

            @Override
            public void onResult(int code, Object data) {
                // Only success opens the dialog; failures are silent here, unlike the other loads,
                // which toast on code 0.
                if (code == 200) {
                    showTipsDialog((GroupPlanProtocolRsp) data);
                }
            }
        });
    }

    /**
     * Seconds left before the agree button is enabled; it is decremented by updateCountdown and
     * reset to 3 by enableAgreeButton.
     */
    private int countdown = 3;

    private void showTipsDialog(GroupPlanProtocolRsp planRsp) {
        final Dialog dialog = new Dialog(getHostActivity());
        View contentView = (View) ViewInflater.inflate(R.layout.group_plan_tips_dialog, null);
        // The buttons are kept in fields because the handler's countdown updates agreeButton after
        // this method returns.
        agreeButton = (Button) contentView.findViewById(R.id.btn_agree);
        disagreeButton = (Button) contentView.findViewById(R.id.btn_disagree);
        SBScrollView scrollView = (SBScrollView) contentView.findViewById(R.id.scrollview_container);
        final View topShadow = (View) contentView.findViewById(R.id.fl_top_shadow);
        TextView title = (TextView) contentView.findViewById(R.id.tv_title);
        TextView content = (TextView) contentView.findViewById(R.id.tv_content);
        title.setText(planRsp.title);
        content.setText(planRsp.content);
        // Shows the top shadow only while the text is scrolled away from the top (t > 0), as a
        // hint that content lies above.
        scrollView.scrollListener = new SBScrollView.OnScrollListener() {
            @Override
            public void onScrollPositionChanged(int l, int t, int oldl, int oldt) {
                if (t > 0) {
                    topShadow.setVisibility(View.VISIBLE);
                } else {
                    topShadow.setVisibility(View.GONE);
                }
            }
        };
        agreeButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                dialog.dismiss();
            }
        });
        // Declining dismisses the dialog and leaves the page through showPrevious, so the user
        // cannot buy without agreeing.
        disagreeButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
                mWindowController.showPrevious();
            }
        });
        // With touch-outside cancelling turned off, the buttons and the back key are the only ways
        // to close the dialog.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Only ACTION_DOWN is handled, so one back press leaves the page once; returning
                // false lets the event continue to the dialog's default handling.
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
                    dialog.dismiss();
                    mWindowController.showPrevious();
                }
                return false;
            }
        });
        dialog.setContentView(contentView);
        Display display = getHostActivity().getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        // Sized as 286/375 of the screen width and 387/667 of its height; on a 1080x1920 display,
        // that gives 1080*286/375 = 823 and 1920*387/667 = 1114 pixels.
        lp.width = (int) (display.getWidth() * 286f / 375);
        lp.height = (int) (display.getHeight() * 387f / 667);
        dialog.getWindow().setBackgroundDrawable(ResourceUtil.getDrawable(R.drawable.transparent_bg));
        dialog.getWindow().setAttributes(lp);
        dialog.show();
        // Starts the first tick right after show(), so the button shows 3 at once.
        updateCountdown();
    }

    private void updateCountdown() {
        if (agreeButton == null) {
            return;
        }
        // Trace from 3: show 3 and set 2, after 1 s show 2 and set 1, after 2 s show 1 and set 0,
        // after 3 s post message 0, which enables the button.
        if (countdown == 0) {
            handler.sendEmptyMessage(0);
        } else {
            agreeButton.setText(String.format(ResourceUtil.getString(R.string.btn_agree), countdown));
            handler.sendEmptyMessageDelayed(1, 1000);
            countdown--;
        }
    }


    private void applyTradeInfo() {
        // A null copy leaves that tab's current info untouched; switchTab then runs either way.
        if (channelTradeInfo != null) {
            planFormView.setTradeInfo(channelTradeInfo);
        }
        if (transformTradeInfo != null) {
            planListView.setTradeInfo(transformTradeInfo);
        }
        switchTab();
    }

    private void refreshCurrentView() {
        // Only the visible tab refreshes; the other tab picks up new data through applyTradeInfo
        // and switchTab.
        if (selectedTab == 0) {
            planFormView.refresh();
        } else if (selectedTab == 1) {
            planListView.refresh();
        }
    }

    public void loadTradeInfo(String transactionAccountId) {
        orderPanel.queryPlanTradeInfo(transactionAccountId, new ResultCallback() {

            @Override
            public void onResult(int code, Object data) {
                hideLoading();
                if (code == 0) {
                    showToast(data);
                } else if (code == 200) {
                    // The response is cloned once per tab so each view holds its own object rather
                    // than sharing the one response.
                    tradeInfo = (GroupTradeInfo) data;
                    channelTradeInfo = (GroupTradeInfo) tradeInfo.clone();
                    transformTradeInfo = (GroupTradeInfo) tradeInfo.clone();
                    applyTradeInfo();
                    refreshCurrentView();
                }
            }
        });
    }

    @Override
    public void onChannelSelected(Channel channel) {
        // A null channel, for example when the popup's channel list has no entry for
        // planOrder.channel, is ignored, and the order stays unchanged.
        if (channel == null) {
            return;
        }
        // The order is updated even on the transform tab; only the form view's channel bar waits
        // for tab 0.
        planOrder.channel = channel.channel;
        planOrder.transactionAccountId = channel.transaction_account_id;
        if (selectedTab == 0) {
            planFormView.setChannel(channel);
        }
        if (FundStringUtil.isEmpty(channel.alert)
                || FundStringUtil.isEmpty(channel.alert_url)) {
            tipContainer.setVisibility(View.GONE);
            tipShown = false;
        }
    }

    @Override
    public void onTabClick(int position) {
        // A visible tip is latched before it may be hidden, so switching back to tab 0 can restore
        // it; tab 1 always hides it.
        selectedTab = position;
        if (tipContainer.getVisibility() == View.VISIBLE) {
            tipShown = true;
        }
        if (selectedTab == 0 && tipShown) {
            tipContainer.setVisibility(View.VISIBLE);
        } else {
            tipContainer.setVisibility(View.GONE);
        }
        switchTab();
    }

    @Override
    public void showSheet(IBottomSheetController.SHEET_TYPE type) {
        // The sheet container is cleared first so only one sheet view is attached; each case then
        // sets a 550 height and routes overlay taps to that sheet.
        paymentViewContainer.removeAllViews();
        switch (type) {
            case SHOW_ALLOCATION:
                currentSheetView = allocationView.getView();
                paymentViewContainer.getLayoutParams().height = (int) FundViewUtils
                        .getFundDimension(550);
                paymentViewContainer.addView(currentSheetView);
                alphaBg.setOnClickListener(allocationView);
                allocationView.show();
                break;
            case SELECT_BUY_CHANNEL:
                currentSheetView = buyChannelSelector.getMainView();
                paymentViewContainer.getLayoutParams().height = (int) FundViewUtils
                        .getFundDimension(550);
                paymentViewContainer.addView(currentSheetView);
                alphaBg.setOnClickListener(buyChannelSelector);
                buyChannelSelector.show();
                // The latest channel list is handed over after show(), so the popup lists what
                // loadData or loadPayChannel last fetched.
                buyChannelSelector.setPayChannel(payChannel);
                break;
            case SELCT_TRANSFORM_CHANNEL:
                currentSheetView = transformSelector.getView();
                paymentViewContainer.getLayoutParams().height = (int) FundViewUtils
                        .getFundDimension(550);
                paymentViewContainer.addView(currentSheetView);
                alphaBg.setOnClickListener(transformSelector);
                // Until loadHoldings has returned, the transform sheet is attached but not shown.
                if (accountHoldings != null) {
                    transformSelector.setMultiAccountAndRefresh(accountHoldings.multi_account);
                    transformSelector.show();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void setContentView(View view) {
        // The allocation sheet displays the view the tab supplies here, and setExplain below feeds
        // it explanatory text the same way.
        allocationView.setChangeOrderView(view);
    }

    @Override
    public void setExplain(SpannableStringBuilder spb) {
        allocationView.setExplain(spb);
    }

    @Override
    public void submitOrder(Order o) {
        // Set before dispatch, so returning to the page after the order flow reloads payment
        // channels in visible().
        needRefresh = true;
        // Transform orders are tested first, so an order matching both types is dispatched as a
        // transform.
        if (o instanceof GroupPlanTransformOrder) {
            PlanOrderDispatcher.getInstance().transformGroupPlan((GroupPlanTransformOrder) o, mWindowController);
        } else if (o instanceof PlanOrder) {
            PlanOrderDispatcher.getInstance().buyPlan((PlanOrder) o, mWindowController);
        }
    }

    @Override
    public void setAmount(double amount) {
        // Coupons depend on the amount, so each amount change refetches them; code 0 toasts and
        // code 200 passes the list to the form.
        orderPanel.loadCoupons(amount, new ResultCallback() {
            @Override
            public void onResult(int code, Object data) {
                if (code == 0) {
                    showToast(data);
                } else if (code == 200) {
                    planFormView.setCouponList((List) data);
                }
            }
        });
    }

    /**
     * Looks up the containers, the tip views and the alphaBg overlay shared by the bottom sheets.
     */
    private void bindViews(View view) {
        stickHeadContainer = (FrameLayout) view.findViewById(R.id.fl_stick_head_container);
        tipIcon = (ImageView) view.findViewById(R.id.iv_tip_icon);
        tipText = (TextView) view.findViewById(R.id.tv_pay_channel_block_tips);
        tipContainer = (LinearLayout) view.findViewById(R.id.tip_container);
        subviewContainer = (FrameLayout) view.findViewById(R.id.fl_subview_container);
        alphaBg = (View) view.findViewById(R.id.v_alpha_bg);
        paymentViewContainer = (FrameLayout) view.findViewById(R.id.fl_payment_view_container);
        rootContainer = (FrameLayout) view.findViewById(R.id.fl_root_container);
    }

    @Override
    public int getPageID() {
        // Same value as the pageId in the route annotation above the class.
        return 140;
    }
}
