/*
 * Drives a two-tab page for a group plan order, with a buy tab and a transform tab, each backed by
 * its own subview. The constructor builds the GroupPlanLoader and views. firstVisible loads pay
 * channels and account holdings, and the chosen channel's account then drives loadTradeInfo, which
 * gives each tab its own clone of the trade info. Bottom sheets for allocation, buy channel and
 * transform account share paymentContainer and maskView. A protocol dialog with a handler-driven
 * countdown on its agree button appears when UserSettings has no record of buying this fund code,
 * and the channel alert tip is kept in step with tab switches and returns from the alert link.
 */
package com.sollenex.fund.trade.tradepages.plan;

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

import com.sollenex.android.commonui.theme2.DisplayUtils;
import com.sollenex.fund.annotation.anno.DJRouteNode;
import com.sollenex.fund.commonlib.ViewInflater;
import com.sollenex.fund.commonlib.ResourceUtil;
import com.sollenex.fund.commonlib.fundutils.FundStringUtil;
import com.sollenex.fund.commonlib.fundutils.FundViewUtils;
import com.sollenex.fund.commonlib.fundwindow.FunctionPage;
import com.sollenex.fund.commonlib.fundwindow.TitleBar;
import com.sollenex.fund.commonlib.fundwindow.WindowController;
import com.sollenex.fund.commonlib.manager.order.PeStoreManager;
import com.sollenex.fund.commonlib.manager.order.PlanOrderDispatcher;
import com.sollenex.fund.commonlib.model.PayChannel;
import com.sollenex.fund.commonlib.model.plan.GroupPlanProtocolRsp;
import com.sollenex.fund.commonlib.model.trade.GroupTradeInfo;
import com.sollenex.fund.commonlib.model.trade.Order;
import com.sollenex.fund.commonlib.model.trade.PlanOrder;
import com.sollenex.fund.commonlib.model.trade.TradeAccountHolding;
import com.sollenex.fund.commonlib.model.trade.TradeAccountHoldings;
import com.sollenex.fund.commonlib.prefs.UserSettings;
import com.sollenex.fund.commonlib.ui.widget.CommonStickHeader;
import com.sollenex.fund.commonlib.ui.widget.SBScrollView;
import com.sollenex.fund.trade.R;
import com.sollenex.fund.trade.plan.GroupPlanLoader;
import com.sollenex.fund.trade.plan.TradeDataLoader;
import com.sollenex.fund.trade.tradepages.BaseTradePage;
import com.sollenex.fund.trade.ui.widget.MFTransformSelectorView;
import com.sollenex.fund.trade.ui.widget.PaymentModePopup;

import java.util.List;

/**
 * 描述: 组合调仓买入页面
 */

@DJRouteNode(path = "/group/adjust/buy", pageId = 183, desc = "组合调仓买入")
public class GroupAdjustBuyPage extends BaseTradePage implements CommonStickHeader.TabClickListener, TradeDataLoader.ChannelCallback, IBottomSheetController {

    /**
     * Set only when the inherited order is a PlanOrder, otherwise null. It is replaced wholesale
     * by the payment popup result, so later reads see the popup's copy.
     */
    private PlanOrder planOrder;
    private FrameLayout rootContainer;
    private FrameLayout headerContainer;
    private LinearLayout tipContainer;
    private FrameLayout subviewContainer;
    private FrameLayout paymentContainer;
    private View maskView;
    private ImageView tipIcon;
    private TextView tipText;

    private PaymentModePopup channelPopup;
    private MFTransformSelectorView transformSelector;
    private AllocationView allocationView;

    /**
     * Last loaded or popup-returned channel list, which is looked up by planOrder.channel to find
     * the active channel.
     */
    private PayChannel payChannels;
    private PayChannel.Channel selectedChannel;

    /**
     * Per-tab clones of tradeInfo, so the buy and transform subviews receive separate objects
     * instead of sharing the loaded one.
     */
    private GroupTradeInfo buyTradeInfo;
    private GroupTradeInfo transformTradeInfo;
    private GroupTradeInfo tradeInfo;
    private View sheetContent;
    private TradeAccountHoldings accountHoldings;
    /**
     * Items of accountHoldings, whose holdings are stamped with their account id when loaded.
     */
    private List<TradeAccountHolding> accounts;
    private TradeAccountHolding.Holding selectedHolding;

    /**
     * Seconds still shown on the agree button. startCountdown decrements it after each tick, and
     * resetAgreeButton puts it back to 3.
     */
    private int countdown = 3;
    /**
     * Remembers that the channel alert tip should be visible, so switching back to tab 0 can
     * restore a tip that tab 1 hid.
     */
    private boolean alertShown;

    /**
     * Message 1 runs the next countdown tick and message 0 finishes it. Messages are queued only
     * by startCountdown.
     */
    private Handler countdownHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    resetAgreeButton();
                    break;
                case 1:
                    startCountdown();
                    break;
            }
        }
    };

    private Button agreeButton;
    private Button disagreeButton;
    /**
     * Set when the user opens the alert link, so visible() knows to reload the channels once the
     * page is shown again.
     */
    private boolean pendingReload = false;

    /**
     * Ends the countdown. Removing pending tick messages stops a queued tick from overwriting the
     * final label, and the counter is reset so a later dialog starts again from 3.
     */
    private void resetAgreeButton() {
        if (disagreeButton == null) {
            return;
        }
        countdownHandler.removeMessages(1);
        countdown = 3;
        agreeButton.setEnabled(true);
        agreeButton.setText(ResourceUtil.getString(R.string.agree));
    }

    /**
     * planOrder must be extracted before initTradeDataLoader because the loader is built with it,
     * and initPage needs the loader and planOrder in place.
     */
    public GroupAdjustBuyPage(WindowController controller, Bundle bundle) {
        super(controller, bundle);
        if (order instanceof PlanOrder) {
            planOrder = (PlanOrder) order;
        }
        initTradeDataLoader();
        initPage();
    }

    /**
     * Order matters: views are bound first, because the header, panels and selectors all use the
     * bound containers and maskView.
     */
    private void initPage() {
        inflateLayout();
        initHeader();
        initPanels();
        initSelectors();
    }

    private void inflateLayout() {
        contentView = (ViewGroup) ViewInflater.inflate(R.layout.layout_group_plan_buy, null);
        bindViews(contentView);
    }

    private void initHeader() {
        final CommonStickHeader stickHeader = new CommonStickHeader.Builder(getHostActivity())
                .setTitles(ResourceUtil.getStringArray(R.array.tab_buy_and_transform))
                .setTitleTextSize(14)
                .setNormalTextColor(ResourceUtil.getColor(R.color.dj_text_level2_color))
                .setSelectedTextColor(ResourceUtil.getColor(R.color.dj_text_level1_color))
                .setNormalTypeface(Typeface.DEFAULT)
                .setSelectedTypeface(Typeface.DEFAULT_BOLD)
                .setIndicatorWidth(ResourceUtil.dpToPx(20))
                .setTabClickListener(this)
                .build();
        // The header fills the width and wraps its height inside headerContainer.
        stickHeader.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
        headerContainer.addView(stickHeader);
    }

    /**
     * Wires the three bottom-sheet components. Each is given maskView, which showSheet later
     * points at the active component's click handler.
     */
    private void initSelectors() {
        channelPopup = new PaymentModePopup(this, planOrder, maskView);
        channelPopup.setResultCallback(new FunctionPage.ResultListener() {
            @Override
            public void onResult(Bundle result) {
                // A null result (for example a popup closed without choosing) leaves all state
                // unchanged. Otherwise order, channel list and selected channel are replaced
                // together, and the choice is saved as the last-used buy channel.
                if (result != null) {
                    planOrder = result.getParcelable("key_order");
                    payChannels = result.getParcelable("key_data");
                    selectedChannel = result.getParcelable("key_selected_channel");
                    UserSettings.getInstance().setBuyFundLastChoose(planOrder.channel);

                    // The channel matching the new planOrder.channel is applied, then channels are
                    // reloaded so the alert tip reflects the server's current data.
                    if (payChannels != null) {
                        PayChannel.Channel channel = payChannels.getChannel(planOrder.channel);
                        onChannelSelected(channel);
                        loadPayChannels();
                    }
                    if (selectedChannel != null) {
                        loadTradeInfo(selectedChannel.transaction_account_id);
                    }
                    refreshSelectedTab();
                }
            }
        });
        allocationView = new AllocationView(getHostActivity(), maskView, null, mWindowController);
        transformSelector = new MFTransformSelectorView(getHostActivity(), order, maskView, this);
        // Picking a transform holding updates the order's account and, once the transform view
        // exists, refreshes it and queries that holding's channel detail.
        transformSelector.setSelectWayListener(new MFTransformSelectorView.SelectWayListener() {
            @Override
            public void onWaySelected(TradeAccountHolding.Holding holding) {
                order.transactionAccountId = holding.transactionAccountId;
                selectedHolding = holding;
                if (planListView != null){
                    planListView.setSelectedHolding(holding);
                    loadTransChannelDetail();
                }
            }

            @Override
            public void onDismissed() {
            }
        });
    }

    /**
     * Reloads channels without the forward flag. On code 200 the tip is shown only when the
     * current channel has both an alert text and an alert link, otherwise it is hidden and
     * alertShown cleared. Other codes are ignored.
     */
    private void loadPayChannels() {
        orderPanel.loadPayChannels(false, new TradeDataLoader.ResultCallback() {
            @Override
            public void onResult(int resultCode, Object object) {
                if (resultCode == 200) {
                    payChannels = (PayChannel) object;
                    PayChannel.Channel pc = payChannels.getChannel(planOrder.channel);
                    if (pc != null && !FundStringUtil.isEmpty(pc.alert) && !FundStringUtil.isEmpty(pc.alert_url)) {
                        showAlert(pc);
                    } else {
                        tipContainer.setVisibility(View.GONE);
                        alertShown = false;
                    }
                }
            }
        });
    }

    /**
     * Clicking the tip opens the alert link and flags a channel reload for when this page becomes
     * visible again.
     */
    private void showAlert(final PayChannel.Channel pc) {
        tipContainer.setVisibility(View.VISIBLE);
        alertShown = true;
        tipText.setVisibility(View.VISIBLE);
        tipText.setText(pc.alert);
        tipContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pendingReload = true;
                mWindowController.openUrl(pc.alert_url);
            }
        });
    }

    private void initTradeDataLoader() {
        orderPanel = new GroupPlanLoader(planOrder, this, this);
    }

    @Override
    public TitleBar.TitleBarConfig getTitlebarParams() {
        return TitleBar.createTitleConfig("填写买入信息");
    }


    /**
     * On each return to the page a pending reload refreshes the channels and tip once, and the
     * flag is cleared so later visits skip it.
     */
    @Override
    public void visible() {
        super.visible();
        if (pendingReload){
            loadPayChannels();
            pendingReload = false;
        }
        PeStoreManager.getInstance().checkUserForceCheck(order, mWindowController, null);
    }

    @Override
    public void firstVisible() {
        super.firstVisible();

        // Only when the order's channel equals "c" is the forward flag passed as true.
        boolean holdCashForward = false;
        if (planOrder.channel.equals("c")) {
            holdCashForward = true;
        }
        // Code 0 carries a message to toast. On 200 the channel list goes to the buy view, and on
        // tab 0 the order's channel is bound and its account's trade info loaded. The protocol
        // dialog is then requested if this fund code has no recorded group purchase.
        orderPanel.loadPayChannels(holdCashForward, new TradeDataLoader.ResultCallback() {
            @Override
            public void onResult(int resultCode, Object object) {
                hideLoading();
                if (resultCode == 0) {
                    showToast(object);
                } else if (resultCode == 200) {
                    payChannels = (PayChannel) object;
                    planFormView.setChannels(payChannels);
                    if (selectedTab == 0) {
                        PayChannel.Channel pc = payChannels.getChannel(planOrder.channel);
                        planFormView.getChannelBar().bindChannel(pc, payChannels);
                        if (pc != null) {
                            loadTradeInfo(pc.transaction_account_id);
                        }
                    }
                    if (!UserSettings.getInstance().hasBuyGroup(planOrder.fd_code)) {
                        requestProtocol();
                    }
                }
            }
        });

        // Holdings load in parallel with channels. On code 0 the method toasts and stops, and
        // otherwise the transform view is told to select selectedHolding, which stays null when no
        // account has holdings.
        orderPanel.loadHoldings(new TradeDataLoader.ResultCallback() {
            @Override
            public void onResult(int resultCode, Object result) {
                if (resultCode == 0) {
                    showToast(result);
                    return;
                } else if (result != null && result instanceof TradeAccountHoldings) {
                    accountHoldings = (TradeAccountHoldings) result;
                    accounts = accountHoldings.items;
                    // Each holding gets its parent account id copied in, so a later holding pick
                    // can set order.transactionAccountId directly.
                    for (TradeAccountHolding tah : accounts) {
                        for (TradeAccountHolding.Holding holding : tah.list) {
                            holding.transactionAccountId = tah.transactionAccountId;
                        }
                    }
                    // select the first holding of the first account that has any
                    findFirst:
                    for (TradeAccountHolding account : accounts) {
                        for (TradeAccountHolding.Holding holding : account.list) {
                            selectedHolding = holding;
                            break findFirst;
                        }
                    }
                }

                planListView.selectHolding(selectedHolding);
                loadTransChannelDetail();
            }
        });
    }


    /**
     * Does nothing when the transform view has no current channel. Otherwise it queries account
     * detail by that holding's fund code together with selectedHolding.
     */
    private void loadTransChannelDetail() {
        TradeAccountHolding.Holding holding = planListView.getCurrTransChannel();
        if (holding != null) {
            orderPanel.queryTransactionAccount(holding.fdCode, selectedHolding, new TradeDataLoader.ResultCallback() {
                @Override
                public void onResult(int resultCode, Object result) {

                    if (resultCode == 0) {
                        showToast(result);
                    } else if (resultCode == 200) {
                        planListView.setTransChannelDetailInfo(result);
                    }
                }
            });
        }
    }

    private void initPanels() {

        // Both views are built from planOrder and stacked in the same container, and switchTab is
        // then run for the initial tab.
        planFormView = new GroupPlanBuyView(getHostActivity(), planOrder, this, this);
        ((GroupPlanBuyView) planFormView).showConfirmState();
        planListView = new GroupPlanTransformView(getHostActivity(), planOrder, this, this);
        ((GroupPlanTransformView) planListView).showProtocolDone();

        subviewContainer.removeAllViews();
        subviewContainer.addView((View) planFormView);
        subviewContainer.addView((View) planListView);

        // The transform view's action button is relabeled as a confirm button.
        planListView.getBtnTrans().setText("确定");
        // refresh
        switchTab();
    }

    /**
     * Only code 200 opens the dialog, and failures are dropped silently.
     */
    private void requestProtocol() {
        ((GroupPlanLoader) orderPanel).loadPlanProtocol(new TradeDataLoader.ResultCallback() {
            @Override
            public void onResult(int resultCode, Object object) {
                if (resultCode == 200) {
                    GroupPlanProtocolRsp protocolRsp = (GroupPlanProtocolRsp) object;
                    showProtocolDialog(protocolRsp);
                }
            }
        });
    }


    /**
     * Builds a non-cancelable dialog. Disagreeing or pressing back dismisses it and leaves the
     * page via showPrevious, while agreeing only dismisses it.
     */
    private void showProtocolDialog(GroupPlanProtocolRsp protocolRsp) {
        final Dialog dialog = new Dialog(getHostActivity());
        View rootView = ViewInflater.inflate(R.layout.group_plan_tips_dialog, null);
        agreeButton = (Button) rootView.findViewById(R.id.btn_agree);
        disagreeButton = (Button) rootView.findViewById(R.id.btn_disagree);
        SBScrollView scrollView = (SBScrollView) rootView.findViewById(R.id.scrollview_container);
        final View shadowTop = rootView.findViewById(R.id.fl_top_shadow);
        TextView title = (TextView) rootView.findViewById(R.id.tv_title);
        TextView tv_content = (TextView) rootView.findViewById(R.id.tv_content);
        title.setText(protocolRsp.title);
        tv_content.setText(protocolRsp.content);
        scrollView.scrollListener = new SBScrollView.OnScrollListener() {

            @Override
            public void onScrollPositionChanged(int l, int t, int oldl, int oldt) {
                // The top shadow shows only once content has scrolled down from the top.
                shadowTop.setVisibility(t > 0 ? View.VISIBLE : View.GONE);
            }
        };
        agreeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        disagreeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                mWindowController.showPrevious();
            }
        });
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent keyEvent) {
                // Acts on key down only, so the matching key-up does not trigger showPrevious a
                // second time.
                if (keyCode == KeyEvent.KEYCODE_BACK && keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
                    dialogInterface.dismiss();
                    mWindowController.showPrevious();
                }
                return false;
            }
        });
        dialog.setContentView(rootView);
        Display display = getHostActivity().getWindowManager().getDefaultDisplay(); //为获取屏幕宽、高
        WindowManager.LayoutParams windowParams = dialog.getWindow().getAttributes(); //获取对话框当前的参数值
        // Size is scaled from a 375 by 667 reference screen. On a 1080 by 1920 display the width
        // is 1080 * 286 / 375 = 823.68, cast to 823, and the height is 1920 * 387 / 667 ≈
        // 1114.003, cast to 1114.
        windowParams.width = (int) (display.getWidth() * 286.f / 375.f);
        windowParams.height = (int) (display.getHeight() * 387.f / 667.f);
        dialog.getWindow().setBackgroundDrawable(ResourceUtil.getDrawable(R.drawable.transparent_bg));
        dialog.getWindow().setAttributes(windowParams); //设置生效
        dialog.show();
        // The countdown starts after show so the first label replaces the layout's text on the
        // visible button.
        startCountdown();
    }

    /**
     * Each tick shows the current count and schedules the next one after one second. From 3 the
     * labels read 3, 2, 1, and when the fourth tick sees 0 it posts message 0 to reset the button.
     * Nothing runs before a dialog has created agreeButton.
     */
    private void startCountdown() {
        if (agreeButton == null) {
            return;
        }

        if (countdown == 0) {
            countdownHandler.sendEmptyMessage(0);
        } else {
            agreeButton.setText(String.format(ResourceUtil.getString(R.string.btn_agree), countdown));
            countdownHandler.sendEmptyMessageDelayed(1, 1000);
            countdown--;

        }
    }

    /**
     * Tabs without a loaded info copy keep their previous data, and switchTab runs either way.
     */
    private void applyTradeInfo() {
        if (buyTradeInfo != null) {
            planFormView.setTradeInfo(buyTradeInfo);
        }
        if (transformTradeInfo != null) {
            planListView.setTradeInfo(transformTradeInfo);
        }
        switchTab();
    }

    /**
     * Refreshes only the visible tab's view. Indexes other than 0 and 1 do nothing.
     */
    private void refreshSelectedTab() {
        if (selectedTab == 0) {
            planFormView.refresh();
        } else if (selectedTab == 1) {
            planListView.refresh();
        }
    }

    /**
     * 查询计划的详情
     *
     * @param transactionAccountId
     */
    public void loadTradeInfo(String transactionAccountId) {
        // Code 0 toasts and 200 stores the info, then hands each tab its own clone before
        // refreshing the visible tab.
        orderPanel.queryPlanTradeInfo(transactionAccountId, new TradeDataLoader.ResultCallback() {
            @Override
            public void onResult(int resultCode, Object object) {
                hideLoading();
                if (resultCode == 0) {
                    showToast(object);
                } else if (resultCode == 200) {
                    tradeInfo = (GroupTradeInfo) object;
                    buyTradeInfo = (GroupTradeInfo) tradeInfo.clone();
                    transformTradeInfo = (GroupTradeInfo) tradeInfo.clone();
                    applyTradeInfo();
                    refreshSelectedTab();
                }
            }
        });
    }

    /**
     * A null channel is ignored. Otherwise the order takes the channel's code and account id, the
     * buy view is updated only while tab 0 is visible, and the alert tip follows the same
     * alert-and-link rule as loadPayChannels.
     */
    @Override
    public void onChannelSelected(PayChannel.Channel pc) {
        if (pc == null) {
            return;
        }
        this.selectedChannel = pc;
        planOrder.channel = pc.channel;
        planOrder.transactionAccountId = pc.transaction_account_id;
        if (selectedTab == 0) {
            planFormView.setChannel(pc);
        }

        if (!FundStringUtil.isEmpty(pc.alert) && !FundStringUtil.isEmpty(pc.alert_url)) {
            showAlert(pc);
        } else {
            tipContainer.setVisibility(View.GONE);
            alertShown = false;
        }
    }

    /**
     * 顶部定投买入转换TAB点击
     *
     * @param index
     */
    @Override
    public void onTabClick(int index) {
        selectedTab = index;
        /**
         * 买入转换顶部，点击切换替换提示显示
         */

        if (tipContainer.getVisibility() == View.VISIBLE) {
            alertShown = true;
        }

        if (selectedTab == 0 && alertShown) {
            tipContainer.setVisibility(View.VISIBLE);
        } else {
            tipContainer.setVisibility(View.GONE);
        }
        switchTab();
    }

    @Override
    public void showSheet(SHEET_TYPE sheetType) {
        // Only one sheet is hosted at a time, so the container is cleared before each case adds
        // its view and routes maskView clicks to that component.
        paymentContainer.removeAllViews();
        switch (sheetType) {
            case SHOW_ALLOCATION:
                sheetContent = allocationView.getView();
                paymentContainer.addView(sheetContent);
                paymentContainer.getLayoutParams().height = (int) FundViewUtils.getFundDimension(550);
                maskView.setOnClickListener(allocationView);
                allocationView.show();
                break;
            case SELECT_BUY_CHANNEL:
                sheetContent = channelPopup.getMainView();
                paymentContainer.getLayoutParams().height = (int) FundViewUtils.getFundDimension(550);
                paymentContainer.addView(sheetContent);
                maskView.setOnClickListener(channelPopup);
                channelPopup.show();
                channelPopup.setPayChannel(payChannels);
                break;
            // This sheet's height uses dipToPxFloat rather than getFundDimension. The selector is
            // populated, wired and shown only once account holdings have loaded, otherwise its
            // view is added but not shown.
            case SELCT_TRANSFORM_CHANNEL:
                sheetContent = transformSelector.getView();
                paymentContainer.getLayoutParams().height = (int) DisplayUtils.dipToPxFloat(550);
                paymentContainer.addView(sheetContent);
                if (accountHoldings != null) {
                    transformSelector.setMultiAccountAndRefresh(accountHoldings.multi_account);
                    maskView.setOnClickListener(transformSelector);
                    transformSelector.show();
                }
            default:
                break;
        }
    }

    @Override
    public void setContentView(View changeOrderView) {
        allocationView.setChangeOrderView(changeOrderView);
    }

    @Override
    public void setExplain(SpannableStringBuilder spannableStringBuilder) {
        allocationView.setExplain(spannableStringBuilder);
    }

    @Override
    public void submitOrder(Order order) {
        // Pays with the channel last chosen here, which is null until a channel has been selected.
        PlanOrderDispatcher.getInstance().payOrderWithChannel(order, mWindowController, mResultListener, selectedChannel);
    }

    @Override
    public void setAmount(double amount) {
        // Coupons are refetched for each amount, and on code 200 the list replaces the buy view's
        // coupons.
        orderPanel.loadCoupons(amount, new TradeDataLoader.ResultCallback() {
            @Override
            public void onResult(int resultCode, Object object) {
                if (resultCode == 0) {
                    showToast(object);
                } else if (resultCode == 200) {
                    planFormView.setCouponList((List) object);
                }
            }
        });
    }

    /**
     * All lookups come from the inflated layout_group_plan_buy, so they must run before any method
     * that touches these containers.
     */
    private void bindViews(View rootView) {
        headerContainer = (FrameLayout) rootView.findViewById(R.id.fl_stick_head_container);
        tipIcon = (ImageView) rootView.findViewById(R.id.iv_tip_icon);
        tipText = (TextView) rootView.findViewById(R.id.tv_pay_channel_block_tips);
        tipContainer = (LinearLayout) rootView.findViewById(R.id.tip_container);
        subviewContainer = (FrameLayout) rootView.findViewById(R.id.fl_subview_container);
        maskView = rootView.findViewById(R.id.v_alpha_bg);
        paymentContainer = (FrameLayout) rootView.findViewById(R.id.fl_payment_view_container);
        rootContainer = (FrameLayout) rootView.findViewById(R.id.fl_root_container);
    }

    @Override
    public int getPageID() {
        // Matches the pageId in the route annotation.
        return 183;
    }
}
