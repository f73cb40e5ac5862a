/*
 * Runs the plan purchase page, which shows a direct-buy form and a transform list under header
 * tabs and keeps the shared order in step with the chosen pay channel or holding. On first display
 * it starts two independent loads: pay channels, whose success triggers the plan trade info query,
 * and holdings, from which a default holding is picked and its transform details queried. Loaded
 * trade info is pushed into both subviews and then passed to the plan order handler. The bottom
 * sheets for choosing a pay channel or a transform holding write the choice back into the order,
 * and visible() reloads pay channels whenever an alert link or a submitted order has set
 * needRefresh. Most loader callbacks treat action 200 as success and action 0 as an error whose
 * data is shown as a toast.
 */
package com.sollenex.fund.trade.tradepages.plan;

import com.sollenex.fund.trade.R;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.view.View;
import android.view.ViewGroup;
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
import com.sollenex.fund.commonlib.fundwindow.WindowController;
import com.sollenex.fund.commonlib.manager.order.PeStoreManager;
import com.sollenex.fund.commonlib.manager.order.PlanOrderDispatcher;
import com.sollenex.fund.commonlib.model.Action;
import com.sollenex.fund.commonlib.model.PayChannel;
import com.sollenex.fund.commonlib.model.plan.PlanTradeInfoRsp;
import com.sollenex.fund.commonlib.model.trade.NormalPlanTransformOrder;
import com.sollenex.fund.commonlib.model.trade.Order;
import com.sollenex.fund.commonlib.model.trade.PlanOrder;
import com.sollenex.fund.commonlib.model.trade.TradeAccountHolding;
import com.sollenex.fund.commonlib.model.trade.TradeAccountHolding.Holding;
import com.sollenex.fund.commonlib.model.trade.TradeAccountHoldings;
import com.sollenex.fund.commonlib.prefs.UserSettings;
import com.sollenex.fund.commonlib.ui.widget.CommonStickHeader;
import com.sollenex.fund.trade.plan.HttpPlanTradeLoader;
import com.sollenex.fund.trade.plan.PlanOrderHandler;
import com.sollenex.fund.trade.plan.TradeDataLoader;
import com.sollenex.fund.trade.tradepages.BaseTradePage;
import com.sollenex.fund.trade.ui.widget.MFTransformSelectorView;
import com.sollenex.fund.trade.ui.widget.PaymentModePopup;

import java.util.Iterator;
import java.util.List;

/**
 * 策略组合：购买
 */

@DJRouteNode(desc = "策略组合购买页", pageId = 47, path = "/plan/buy")
public class PlanBuyPageNew extends BaseTradePage implements CommonStickHeader.TabClickListener, TradeDataLoader.ChannelCallback, IBottomSheetController {
    /**
     * View references assigned by bindViews from the inflated layout; they stay null until
     * inflateContent runs in the constructor.
     */
    protected FrameLayout stickHeadContainer;
    protected ImageView   tipIcon;
    protected TextView    payTipsText;
    protected LinearLayout tipContainer;
    protected FrameLayout      subviewContainer;
    protected View                 alphaBg;
    protected FrameLayout          paymentViewContainer;
    protected FrameLayout          rootContainer;
    PlanTradeInfoRsp  planTradeInfo;
    TradeDataLoader   tradeDataLoader;
    PlanOrderHandler planOrderHandler;
    //业务逻辑 property
    boolean hasAlert   = false;
    /**
     * Set when the user opens a channel alert link or submits an order; the next visible() reloads
     * pay channels once and clears it.
     */
    boolean needRefresh = false;


    private View                 sheetView;
    private PaymentModePopup paymentModePopup;
    private MFTransformSelectorView        transformSelector;
    /**
     * Last channel applied through onChannelSelected or the payment popup; onTabClick prefers its
     * account id when tab 0 is active.
     */
    private PayChannel.Channel selectedChannel;
    private PayChannel         payChannel;
    private List<TradeAccountHolding> holdingList;
    /**
     * Holding used by the transform tab; it defaults to the first entry of the first non-empty
     * holding group and is replaced when the transform selector reports a choice.
     */
    private Holding selectedHolding;
    /**
     * Latest successful plan trade info response; it stays null until queryPlanTradeInfo first
     * returns 200.
     */
    private PlanTradeInfoRsp loadedTradeInfo;

    /**
     * Full holdings response; showSheet refreshes and shows the transform selector only once this
     * is set.
     */
    private TradeAccountHoldings holdings;

    public PlanBuyPageNew(WindowController mWindowController, Bundle intentParams) {
        super(mWindowController, intentParams);
        // inflateContent must come first inside initViews, because the later steps add views to,
        // or pass along, the containers and alphaBg that bindViews assigns.
        initLoader();
        initViews();
    }

    @Override
    public int getPageID() {
        return 47;
    }

    private void initLoader() {
        tradeDataLoader = new HttpPlanTradeLoader(order, this, this);
    }

    private void initViews() {
        inflateContent();
        initSubviews();
        initHeader();
        initPopups();
    }

    private void initPopups() {

        // Both popups share alphaBg as their backdrop; showSheet later points its click listener
        // at whichever popup is being shown.
        paymentModePopup = new PaymentModePopup(this, order, alphaBg);
        paymentModePopup.setResultCallback(new FunctionPage.ResultListener() {
            @Override
            public void onResult(Bundle bundle) {

                if (bundle != null) {
                    // The popup's bundle carries a replacement order, the refreshed channel list
                    // and the chosen channel; the page's order reference is replaced outright.
                    order          = bundle.getParcelable("key_order");
                    payChannel     = bundle.getParcelable("key_data");
                    selectedChannel = bundle.getParcelable("key_selected_channel");
                    if (selectedChannel != null) {
                        // The chosen channel's account id overrides the one in the returned order,
                        // so the trade info query below uses that account.
                        order.transactionAccountId = selectedChannel.transaction_account_id;
                    }
                    UserSettings.getInstance().setBuyFundLastChoose(order.channel);
                    //切换支付渠道
                    {
                        // onChannelSelected does nothing if the code is not in the list.
                        // handlePlanOrder runs here with the previously loaded trade info, and
                        // runs again when the new query returns 200.
                        onChannelSelected(payChannel.getChannel(order.channel));
                        refreshPayChannels();
                        loadPlanTradeInfo(order.transactionAccountId);
                        handlePlanOrder();
                    }
                }
            }

        });


        //转换弹窗
        transformSelector = new MFTransformSelectorView(getHostActivity(), order,alphaBg, this);
        transformSelector.setSelectWayListener(new MFTransformSelectorView.SelectWayListener() {
            @Override
            public void onWaySelected(Holding holding) {
                // The holding is stored and its account applied even when planListView is null;
                // only the transform view update and detail query are skipped then.
                order.transactionAccountId = holding.transactionAccountId;
                selectedHolding = holding;
                if(planListView==null) return;
                planListView.setSelectedHolding(holding);
                refreshTransformHolding();
            }

            @Override
            public void onDismissed() {

            }

        });


    }

    /**
     * Only action 200 is handled, so a failed reload leaves payChannel and the tip as they were.
     * The tip is hidden unless the order's channel exists and has both alert text and an alert
     * URL.
     */
    private void refreshPayChannels() {
        tradeDataLoader.loadPayChannels(false, new TradeDataLoader.ResultCallback() {
            @Override
            public void onResult(int action, Object data) {
                if (action == 200) {
                    payChannel = (PayChannel) data;

                    PayChannel.Channel selectChannel =  payChannel.getChannel(order.channel);
                    if (selectChannel == null || FundStringUtil.isEmpty(selectChannel.alert) || FundStringUtil.isEmpty(selectChannel.alert_url)) {
                        tipContainer.setVisibility(View.GONE);
                        hasAlert = false;
                    } else {
                        showChannelAlert(selectChannel);
                    }
                }
            }
        });
    }

    /**
     * The whole tip row opens the channel's alert URL; the click also sets needRefresh so the next
     * visible() reloads pay channels.
     */
    private void showChannelAlert(final PayChannel.Channel channel) {
        tipContainer.setVisibility(View.VISIBLE);
        payTipsText.setVisibility(View.VISIBLE);
        payTipsText.setText(channel.alert);
        tipContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                needRefresh = true;
                mWindowController.openUrl(channel.alert_url);

            }
        });
        hasAlert = true;
    }

    /**
     * Queries account details for the transform view's current channel fund code and the selected
     * holding, and queries nothing when that view has no current channel. Action 0 toasts the
     * data; any other action passes the data to the transform view.
     */
    private void refreshTransformHolding() {

        Holding channeltransInfo = planListView.getCurrTransChannel();
        if(channeltransInfo != null){
            tradeDataLoader.queryTransactionAccount(channeltransInfo.fdCode,
                    selectedHolding,
                    new TradeDataLoader.ResultCallback() {
                        @Override
                        public void onResult(int action, Object data) {
                            if (action == 0) {
                                showToast(data);
                            }
                            else{
                                planListView.setTransChannelDetailInfo(data); //设置channel信息
                            }
                        }
                    });
        }

    }

    /**
     * Passes the loaded trade info; the handler is skipped entirely while planOrderHandler is null.
     */
    private void handlePlanOrder() {
       if(planOrderHandler!=null)
       {
           planOrderHandler.refresh(loadedTradeInfo,order,null,payChannel);
       }
    }


    /**
     * Tab titles come from a string array resource; clicks on them are routed to onTabClick.
     */
    private void initHeader() {
        CommonStickHeader cheader = new CommonStickHeader.Builder(getHostActivity())
                .setTitles(ResourceUtil.getStringArray(R.array.tab_buy_and_transform))
                .setTitleTextSize(14)
                .setNormalTextColor(ResourceUtil.getColor(R.color.dj_text_level2_color))
                .setSelectedTextColor(ResourceUtil.getColor(R.color.dj_text_level1_color))
                .setNormalTypeface(Typeface.DEFAULT)
                .setSelectedTypeface(Typeface.DEFAULT_BOLD)
                .setIndicatorWidth(ResourceUtil.dpToPx(20))
                .setTabClickListener(this)
                .build();

        cheader.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
        stickHeadContainer.addView(cheader);
    }

    /**
     * Both subviews are stacked in the same FrameLayout, and switchTab is then called for the
     * current selectedTab.
     */
    private void initSubviews() {
        planFormView = new PlanDirectBuyView(getHostActivity(), order,this, this.mWindowController);
        planListView = new PlanTransformView(getHostActivity(), order,this, this.mWindowController);

        // Clears the container first so only these two subviews remain in it.
        subviewContainer.removeAllViews();
        subviewContainer.addView((View) planFormView);
        subviewContainer.addView((View) planListView);

        switchTab();

    }

    private void inflateContent() {
        // Inflated without a parent and stored in contentView directly, since setContentView is
        // overridden to do nothing.
        contentView = (ViewGroup)            ViewInflater.inflate( R.layout.layout_plan_buy,null);

        bindViews(contentView);
    }

    /**
     * Has no effect here; the page keeps the layout that inflateContent assigns.
     */
    @Override
    public void setContentView(View contentView) {

    }

    /**
     * Runs on every display: pay channels are reloaded at most once per set needRefresh, and
     * checkUserForceCheck is called for the order each time.
     */
    @Override
    public void visible() {
        super.visible();
        if (needRefresh) {
            refreshPayChannels();
            needRefresh = false;
        }
        PeStoreManager.getInstance().checkUserForceCheck(order, mWindowController, null);
    }

    /**
     * Channels and holdings load in parallel with no ordering between their callbacks; trade info
     * is only requested after channels return 200.
     */
    @Override
    public void firstVisible() {
        super.firstVisible();
        if (tradeDataLoader != null) {
            //拉取支付渠道
            tradeDataLoader.loadPayChannels(true, new TradeDataLoader.ResultCallback() {
                @Override
                public void onResult(int action, Object data) {
                    // Action 0 toasts the data, 200 fills the form, and any other nonzero action
                    // is ignored.
                    if (action != 0) {
                        if (action == 200) {
                            payChannel = (PayChannel) data;
                            planFormView.setChannels(payChannel);
                            // 构造bar item，并更新有关channel
                            if (selectedTab == 0) {
                                // The channel bar is bound only while the buy tab is selected.
                                planFormView.getChannelBar().bindChannel(payChannel.getChannel(order.channel),payChannel);
                            }


                            //拉取交易信息
                            PayChannel.Channel current = payChannel.getChannel(order.channel);
                            // Falls back to the account already on the order when its channel code
                            // is not found, e.g. an unknown code gives current null, so
                            // order.transactionAccountId is queried.
                            String transaction_account_id = current != null ? current.transaction_account_id : order.transactionAccountId;
                            loadPlanTradeInfo(transaction_account_id);
                        }
                    } else {
                        showToast(data);
                    }
                }
            });

            //拉取持仓
            tradeDataLoader.loadHoldings(new TradeDataLoader.ResultCallback() {
                @Override
                public void onResult(int action, Object data) {
                    if (action == 0) {
                        showToast(data);
                        return;
                    }
                    if (data != null && data instanceof TradeAccountHoldings) {
                        holdings = (TradeAccountHoldings) data;
                        holdingList = holdings.items;

                        //补齐transactionAccountId
                        for (TradeAccountHolding holding : holdingList) {
                            for (Holding inner : holding.list) {
                                inner.transactionAccountId = holding.transactionAccountId;
                            }

                        }

                        //设置默认持仓为第一个非空持仓列表的第一项
                        for (TradeAccountHolding holding : holdingList) {
                            Iterator<Holding> iterator = holding.list.iterator();
                            if (iterator.hasNext()) {
                                selectedHolding = iterator.next();
                                break;
                            }
                        }

                        if (selectedHolding != null) {
                            // This moves the order onto the holding's account whatever tab is
                            // selected.
                            order.transactionAccountId = selectedHolding.transactionAccountId;
                        }

                        //设置基金转换channelInfo
                        planListView.setSelectedHolding(selectedHolding);
                        //获取转换交易详情
                        refreshTransformHolding();

                    }
                }
            });


        }
    }

    /**
     * hideLoading runs on every response, successful or not. On 200 the info is stored, pushed
     * into both subviews and handed to the order handler, in that order; on 0 the data is toasted.
     */
    private void loadPlanTradeInfo(String accountId) {
        tradeDataLoader.queryPlanTradeInfo(accountId, new TradeDataLoader.ResultCallback() {
            @Override
            public void onResult(int action, Object data) {
                hideLoading();
                if (action != 0) {
                    if (action == 200) {
                        loadedTradeInfo = (PlanTradeInfoRsp) data;
                        applyTradeInfo(loadedTradeInfo);
                        handlePlanOrder();
                    }

                } else {
                    showToast(data);
                }
            }
        });

    }

    /**
     * A null response skips the subviews, but switchTab still runs.
     */
    private void applyTradeInfo(PlanTradeInfoRsp respInfo) {
       if(respInfo!=null){
            planFormView.setTradeInfo(respInfo);
            planListView.setTradeInfo(respInfo);
       }
        switchTab();
    }



    @Override
    public TitleBar.TitleBarConfig getTitlebarParams() {

        // The first-purchase check is tested before the general purchase check; any other action
        // gets the sale title.
        if (Action.isBuyFrist(order.action)) {
            return TitleBar.createTitleConfig(ResourceUtil.getString(R.string.plan_trade_buy_frist));
        } else if (Action.isBuy(order.action)) {
            return TitleBar.createTitleConfig(ResourceUtil.getString(R.string.plan_trade_buy));
        } else {
            return TitleBar.createTitleConfig(ResourceUtil.getString(R.string.trade_sale_title));
        }

    }

    @Override
    public void onChannelSelected(PayChannel.Channel channel) {
        // A null channel leaves the order, form and tip untouched.
        if(channel==null) return;

        selectedChannel = channel;
        order.channel = channel.channel;
        order.transactionAccountId = channel.transaction_account_id;

        // The form only shows the new channel while tab 0 is active; the tip below follows the
        // same alert rule as refreshPayChannels.
        if(selectedTab ==0)
            planFormView.setChannel(channel);
        if (FundStringUtil.isEmpty(channel.alert) || FundStringUtil.isEmpty(channel.alert_url)) {
            tipContainer.setVisibility(View.GONE);
            hasAlert = false;
        } else {
            showChannelAlert(channel);
        }

    }

    @Override
    public void submitOrder(Order order) {
        // needRefresh is set before dispatch so returning to the page reloads pay channels.
        needRefresh = true;
        // The transform type is tested first, so an order matching both types is sent as a
        // transform; an order of neither type is not dispatched.
        if (order instanceof NormalPlanTransformOrder)
            PlanOrderDispatcher.getInstance().transformNormalPlan((NormalPlanTransformOrder) order, mWindowController);
        else if (order instanceof PlanOrder) {
            PlanOrderDispatcher.getInstance().buyPlanWithCheck((PlanOrder) order, mWindowController);
        }

    }

    @Override
    public void setAmount(double amount) {
        // Coupons are fetched per amount; on 200 the data is handed to the form as a raw List, on
        // 0 it is toasted.
        tradeDataLoader.loadCoupons(amount, new TradeDataLoader.ResultCallback() {
            @Override
            public void onResult(int action, Object data) {
                if (action == 0) {
                    showToast(data);
                } else if (action == 200) {
                    planFormView.setCouponList((List) data);
                }
            }
        });
    }

    @Override
    public void showSheet(IBottomSheetController.SHEET_TYPE type) {
        // Clears the sheet container so only the requested popup's view is in it.
        paymentViewContainer.removeAllViews();
        switch (type) {
            case SELECT_BUY_CHANNEL:
                sheetView = paymentModePopup.getMainView();
                // Both sheet types fix the container height to getFundDimension(550).
                paymentViewContainer.getLayoutParams().height = (int) FundViewUtils.getFundDimension(550);
                paymentViewContainer.addView(sheetView);
                // Backdrop clicks go to whichever popup is shown, replacing the previous listener.
                alphaBg.setOnClickListener(paymentModePopup);
                paymentModePopup.show();
                // The channel list is handed over after show(), using whatever payChannel holds at
                // that moment.
                paymentModePopup.setPayChannel(payChannel);
                break;
            case SELCT_TRANSFORM_CHANNEL:
                sheetView = transformSelector.getView();
                paymentViewContainer.getLayoutParams().height = (int) FundViewUtils.getFundDimension(550);
                paymentViewContainer.addView(sheetView);
                alphaBg.setOnClickListener(transformSelector);
                // Before holdings load, the selector view is added to the container but neither
                // refreshed nor shown.
                if (holdings != null) {
                    transformSelector.setMultiAccountAndRefresh(holdings.multi_account);
                    transformSelector.show();

                }
                break;

        }
    }


    @Override
    public void onTabClick(int index) {
        selectedTab = index;
        //渠道不足提示
        if (tipContainer.getVisibility() == View.VISIBLE) {
            // Remembering a visible tip in hasAlert lets a later return to tab 0 show it again
            // after another tab hid it.
            hasAlert = true;
        }

        // Tab 0 with an alert restores the channel's account. Any other case hides the tip; tab 0
        // without an alert keeps the channel's account, other tabs take the selected holding's.
        if (selectedTab == 0 && hasAlert) {
            tipContainer.setVisibility(View.VISIBLE);
            //刷新当前交易id
            if (order != null) {
                if (selectedChannel != null) {
                    order.transactionAccountId = selectedChannel.transaction_account_id;
                }
            }

        } else {
            if (order != null) {
                // e.g. channels loaded but none selected yet: the order's channel code is looked
                // up in payChannel instead.
                PayChannel.Channel current = selectedChannel != null ? selectedChannel
                        : (payChannel != null ? payChannel.getChannel(order.channel) : null);
                if (selectedTab == 0 && current != null) {
                    order.transactionAccountId = current.transaction_account_id;
                } else if (selectedHolding != null) {
                    order.transactionAccountId = selectedHolding.transactionAccountId;
                }

            }

            // The tip is always hidden outside the tab 0 alert case.
            tipContainer.setVisibility(View.GONE);
        }


        // switchTab runs after the order's account id is updated for the new tab.
        switchTab();


    }

    /**
     * The casts require these ids to exist in layout_plan_buy with these view types.
     */
    private void bindViews(View contentView) {
        stickHeadContainer = (FrameLayout) contentView.findViewById(R.id.fl_stick_head_container);
        tipIcon = (ImageView) contentView
                .findViewById(R.id.iv_tip_icon);
        payTipsText = (TextView) contentView
                .findViewById(R.id.tv_pay_channel_block_tips);
        tipContainer = (LinearLayout)         contentView
                .findViewById(R.id.tip_container);
        subviewContainer = (FrameLayout) contentView.findViewById(R.id.fl_subview_container);
        alphaBg = contentView.findViewById(R.id.v_alpha_bg);
        paymentViewContainer = (FrameLayout) contentView.findViewById(R.id.fl_payment_view_container);
        rootContainer = (FrameLayout) contentView.findViewById(R.id.fl_root_container);
    }

    /**
     * Does nothing on this page; any explanation text passed in is dropped.
     */
    @Override
    public void setExplain(SpannableStringBuilder ssb) {

    }



}
