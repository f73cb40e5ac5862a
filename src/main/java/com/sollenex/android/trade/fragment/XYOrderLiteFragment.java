/*
 * Runs a compact order-entry panel. It swaps one child order form (limit or market) into a
 * container, shows the result of a submission, and passes close and refresh requests to a
 * SimulationOrderListener. Callers start it with setOrderSide or setOrderSideAndType, which clear
 * the account, load the limit form and reset the views. setStockInfo and updateStockQuote then
 * feed the current form and the quote bar, but only once a form exists. Order status arrives as
 * IntStringPair events on the EventBus while the view exists, and drives the result overlay, the
 * animations and the buttons. Closing removes the form at once or 150 ms later; pausing or turning
 * to landscape closes it without animation.
 */
package com.sollenex.android.trade.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentTransaction;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.airbnb.lottie.LottieAnimationView;
import com.rensara.framework.log.debug.LogManager;
import com.rensara.framework.router.DefaultUrlOpener;
import com.sollenex.android.R;
import com.sollenex.android.base.ApiManager;
import com.sollenex.android.base.util.DensityUtils;
import com.sollenex.android.base.util.RxSchedulers;
import com.sollenex.android.base.util.ToastUtils;
import com.sollenex.android.base.util.ViewUtils2;
import com.sollenex.android.client.HostBoundListener;
import com.sollenex.android.commonui.theme.ThemeManager;
import com.sollenex.android.commonui.theme2.DisplayUtils;
import com.sollenex.android.commonui.util.ResourceUtil;
import com.sollenex.android.commonui.widget.CommonDialog;
import com.sollenex.android.commonui.widget.CustomKeyboardHelper;
import com.sollenex.android.commonui.widget.OrderSelectPopup;
import com.sollenex.android.community.model.Status;
import com.sollenex.android.event.EventFacade;
import com.sollenex.android.event.TrackEvent;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.android.trade.SimulationOrderListener;
import com.sollenex.android.trade.TradeAccountExpiry;
import com.sollenex.android.trade.model.TradeAccount;
import com.sollenex.android.trade.view.BrokerInfoView;
import com.sollenex.android.trade.xueying.XYTradeAccount;
import com.sollenex.temp.AppBaseActivity;
import com.sollenex.temp.AppBaseFragment;
import com.sollenex.temp.stock.StockQuote;
import com.sollenex.util.StockUtils;
import com.sollenex.xueying.trade.LimitOnOpeningFragment;
import com.sollenex.xueying.trade.LimitOrderFragment2;
import com.sollenex.xueying.trade.LimitOrderOpenAccountFragment;
import com.sollenex.xueying.trade.MarketOrderFragment;
import com.sollenex.xueying.trade.MarketOrderFragment2;
import com.sollenex.xueying.trade.NumberFormatUtils;
import com.sollenex.xueying.trade.StopOrderFragment;
import com.sollenex.xueying.trade.TradeOrderActivity;
import com.sollenex.xueying.trade.TrailOrderFragment;
import com.sollenex.xueying.trade.ValueContainer;
import com.sollenex.xueying.trade.account.AccountManager;
import com.sollenex.xueying.trade.fragment.BaseOrderFragment;
import com.sollenex.xueying.trade.model.HoldingInfo;
import com.sollenex.xueying.trade.model.Preview;
import com.sollenex.xueying.trade.model.TradableStockInfo;
import com.sollenex.xueying.trade.view.QuoteInfoBar;
import com.sollenex.xueying.trade.view.TradeOrderView;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.jetbrains.annotations.NotNull;

/**
 * 轻交易下单界面
 */
public class XYOrderLiteFragment extends AppBaseFragment implements TradeOrderView {

    /**
     * These view fields are filled by ButterKnife.bind in onCreateView, so they are null before
     * the view exists and must not be touched earlier.
     */
    @BindView(R.id.full_order_button)
    ImageView fullOrderBtn;
    @BindView(R.id.close_button)
    ImageView closeBtn;
    @BindView(R.id.order_result_layout)
    RelativeLayout orderResultLayout;
    @BindView(R.id.result_next_step)
    TextView nextStepBtnInResult;
    @BindView(R.id.share)
    TextView shareBtn;
    @BindView(R.id.order_result_status_tip)
    TextView orderResultStatusTipTv;
    @BindView(R.id.order_type_button)
    TextView orderTypeButton;
    @BindView(R.id.order_quote_info_bar)
    QuoteInfoBar quoteInfoBar;
    @BindView(R.id.order_result_status)
    LottieAnimationView orderResultStatusIv;
    @BindView(R.id.broker_info_view)
    BrokerInfoView mBrokerInfoView;


    private Animation rotateAnimation;

    /**
     * The child form now in R.id.order_base_fragment. It is null before the first load, after a
     * close removes it, and after a STOP, TRAIL or AUCTION choice, so many methods return early on
     * null.
     */
    private BaseOrderFragment orderTypeFragment = null;
    /**
     * Counts each pass through replaceOrderFragment that yields a form, including one where the
     * same instance is reused. The delayed removal in closeOrderFragment compares it to spot any
     * reload made during the delay.
     */
    private int orderFragmentLoads = 0;
    /**
     * Starts from the "arg_stock_quote" argument and is replaced by updateStockQuote. Its type
     * becomes the form's order code and decides whether the auction item is offered.
     */
    private StockQuote stockQuote = null;
    private OrderSelectPopup orderTypePopup = null;
    private SimulationOrderListener orderListener = null;
    /**
     * Compared as "BUY" or "SELL". It is set by setOrderSide and read when a form is built, when
     * sharing and when the account changes.
     */
    private String orderSide;
    /**
     * The last status taken by onOrderStatusChanged, 0 by default. closeOrderFragment reports
     * whether it equals 2, the submitted-success case.
     */
    private int orderStatus;
    private TradeAccount selectedAccount;
    private TradableStockInfo stockInfo;


    /**
     * The quote is stored under "arg_stock_quote", the same key onCreate reads back.
     */
    public static XYOrderLiteFragment newInstance(StockQuote stockQuote) {
        XYOrderLiteFragment fragment = new XYOrderLiteFragment();
        Bundle args = new Bundle();
        args.putParcelable("arg_stock_quote", stockQuote);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without arguments stockQuote stays null. replaceOrderFragment then uses order code
        // -1000, and the popup still offers the auction item.
        if (getArguments() != null) {
            stockQuote = getArguments().getParcelable("arg_stock_quote");
        }

        rotateAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.prograss_rotate);
        rotateAnimation.setRepeatCount(1);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout must be inflated before bind, because bind looks up each @BindView id inside
        // this view.
        View view = inflater.inflate(R.layout.trade_xy_order_lite_fragment, container, false);
        ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onViewCreated(@NotNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Registration is paired with unregister in onDestroyView, so status events, which change
        // bound views, reach this fragment only while its view exists.
        EventBus.getDefault().register(this);
        orderTypeButton.setOnClickListener(this::showOrderTypePopup);
        // The quote bar is cleared before any quote is pushed. Its first data comes from
        // setStockInfo or updateStockQuote.
        quoteInfoBar.resetViews();

        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener gets onReset before the close. closeOrderFragment then sends it
                // onStateChanged as well, so a close by button fires both callbacks in that order.
                if (orderListener != null) {
                    orderListener.onReset();
                }
                closeOrderFragment(true);
                // 交易黄点埋点-关闭下单弹窗
                EventFacade.reportPosition(1505, 8);
            }
        });

        fullOrderBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This only asks the listener to refresh; the panel itself stays open.
                if (orderListener != null) {
                    orderListener.onRefresh();
                }
                // 交易黄点埋点-点击切换到完整下单
                EventFacade.reportPosition(7200, 4);
            }
        });

        // A logged-in user gets a one-item account list built from the current account id, passed
        // through NumberFormatUtils.maskRange before it is shown.
        if (AccountManager.getInstance().isLoggedIn()) {
            XYTradeAccount xyTradeAccount = new XYTradeAccount();
            String xyRealAssetId = AccountManager.getInstance().getFdAccountId();
            xyTradeAccount.setRealAccountId(NumberFormatUtils.maskRange(xyRealAssetId, 1, xyRealAssetId.length() - 4));
            ArrayList<TradeAccount> accounts = new ArrayList<>();
            accounts.add(xyTradeAccount);
            selectedAccount = xyTradeAccount;
            mBrokerInfoView.setAccountAndList(selectedAccount, accounts);
        }

        // The listener is set whether or not the user is logged in, so accounts added later by
        // setAccounts also route through onAccountChanged.
        mBrokerInfoView.setOnAccountChangedListener(accountChangeListener);

        mBrokerInfoView.setInXueying(true);
        // With no session the order-type button loses its drawables and is disabled, so the type
        // popup cannot open.
        if (AccountManager.getInstance().getSession() == null) {
            orderTypeButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            orderTypeButton.setEnabled(false);
        }
    }

    /**
     * The popup is rebuilt on every click so its preselected item follows the form now loaded.
     * With no form, createOrderTypePopup returns null and nothing is shown.
     */
    private void showOrderTypePopup(View view) {
        orderTypePopup = createOrderTypePopup(orderTypeFragment);
        if (orderTypePopup != null) {
            orderTypePopup.showAtOffset(view, Gravity.LEFT, 0, 0);
        }
    }

    /**
     * setOrderSide must run first because it loads the form. The order code set here then
     * overrides the one replaceOrderFragment took from the quote type.
     */
    public void setOrderSideAndType(String orderSide, int orderType) {
        setOrderSide(orderSide);
        this.orderTypeFragment.setOrderCode(orderType);
    }


    /**
     * Clears the account, loads or refreshes the limit form, resets the views, tells the listener
     * a fragment loaded and reports a tracking event tagged anonymous or non_anonymous by session.
     */
    public void setOrderSide(String orderSide) {
        this.orderSide = orderSide;
        // With selectedAccount null, the next account change in onAccountChanged is taken as a
        // plain selection and never posts an expiry.
        clearSelectedAccount();
        replaceOrderFragment("LIMIT");
        updateViewState();
        if (orderListener != null) {
            orderListener.onFragmentLoaded(true);
        }
        TrackEvent trackEvent = new TrackEvent(7200, 1);
        trackEvent.addProperty("status", (AccountManager.getInstance().getSession() != null ? "non_anonymous" : "anonymous"));
        EventFacade.reportEvent(trackEvent);
    }

    /**
     * A null or empty list is ignored, so the current selection and the BrokerInfoView list stay
     * as they were. Otherwise the first entry becomes selected.
     */
    public void setAccounts(ArrayList<TradeAccount> tradeAccounts) {
        if (tradeAccounts == null || tradeAccounts.size() == 0) {
            return;
        }

        selectedAccount = tradeAccounts.get(0);
        mBrokerInfoView.setAccountAndList(selectedAccount, tradeAccounts);
    }

    private void updateViewState() {

        // 未登录
        boolean isLogout = AccountManager.getInstance().getSession() == null;
        //如果是未登录的时候就隐藏全屏按钮
        fullOrderBtn.setVisibility(isLogout ? View.INVISIBLE : View.VISIBLE);

        // Hiding the overlay and the share button here returns a freshly loaded form to its input
        // state, whatever status was shown before.
        orderResultLayout.setVisibility(View.GONE);
        shareBtn.setVisibility(View.GONE);

        // Only "BUY" picks the first drawable. "SELL" and a null side both get the other one.
        boolean isLongSelected = "BUY".equals(orderSide);
        int nextButtonRes = isLongSelected
                ? R.drawable.bg_gradient_blu_full_radius_selector
                : R.drawable.bg_gradient_org_full_radius_selector;
        ViewUtils2.setBackground(nextStepBtnInResult, ResourceUtil.getDrawable(nextButtonRes));
    }

    /**
     * Hides the system keyboard and the form's custom keyboard and notifies the listener before
     * removing the form, so the listener hears about a close even when no form is loaded.
     */
    public void closeOrderFragment(boolean animated) {
        //隐藏键盘
        InputMethodManager inputMethodManager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (inputMethodManager.isActive()) {
            inputMethodManager.hideSoftInputFromWindow(getView().getWindowToken(), 0);
        }

        if (orderListener != null) {
            // The first argument is true only when the last status was 2, so the listener can tell
            // a close after a successful submission from any other close.
            orderListener.onStateChanged(orderStatus == 2, animated);
        }
        if (orderTypeFragment == null) {
            return;
        }
        // Once the custom keyboard is hidden directly, the panel's raised bottom margin from
        // showWithAnimation is cleared here. Otherwise the panel would stay lifted.
        if (orderTypeFragment.getKeyboardHelper().isShowing()) {
            //隐藏键盘
            orderTypeFragment.getKeyboardHelper().hide();
            resetLayoutMargin();
        }
        // The transaction is created before the delay and captured by the scheduled task. The
        // removal runs, 150 ms later, only if orderTypeFragment still holds the form being closed
        // and no form has been loaded since.
        FragmentTransaction lifecycleTransaction = getChildFragmentManager().beginTransaction();
        // Example: a close starts with loads at 3, and a type choice within 150 ms makes it 4. The
        // check then fails and the new form stays.
        if (animated) {
            BaseOrderFragment closingFragment = orderTypeFragment;
            int loads = orderFragmentLoads;
            RxSchedulers.mainWorker.schedule(() -> {
                if (orderTypeFragment == closingFragment && orderFragmentLoads == loads) {
                    removeOrderFragment(lifecycleTransaction);
                }
            }, 150, TimeUnit.MILLISECONDS);
        } else {
            // An immediate close uses a normal commit and clears the field at once, so later calls
            // see no form right away.
            lifecycleTransaction.remove(orderTypeFragment);
            lifecycleTransaction.commit();
            orderTypeFragment = null;
        }
    }

    /**
     * commitNowAllowingStateLoss runs the removal at once and still works if state was saved
     * during the delay. If it throws, the error is logged and orderTypeFragment keeps its value.
     */
    private void removeOrderFragment(FragmentTransaction lifecycleTransaction) {
        try {
            lifecycleTransaction.remove(orderTypeFragment);
            lifecycleTransaction.commitNowAllowingStateLoss();
            orderTypeFragment = null;
        } catch (Throwable throwable) {
            LogManager.INSTANCE.error(throwable);
        }
    }

    /**
     * The panel ignores these TradeOrderView callbacks. isSubmitEnabled always answers false.
     */
    @Override
    public void showOrderInfo(@NotNull HoldingInfo holdingInfo) {
    }

    @Override
    public void showAccountInfo(@NotNull Preview orderPreview) {
    }

    @Override
    public boolean isSubmitEnabled() {
        return false;
    }

    private void clearSelectedAccount() {
        this.selectedAccount = null;
    }

    /**
     * A repeated status is ignored. Each new one first stops the Lottie view and resets its repeat
     * count, so a loading animation's 10 repeats do not carry over into a result animation.
     */
    @Subscribe
    public void onOrderStatusChanged(ValueContainer.IntStringPair pair) {
        if (orderStatus == pair.getValue()) {
            return;
        }
        orderStatus = pair.getValue();
        // 停止播放动画
        orderResultStatusIv.cancelAnimation();
        // 重置循环次数，否则不会被覆盖
        orderResultStatusIv.setRepeatCount(0);
        String nightTheme = "night";
        String dayTheme = "day";
        // The theme word picks the day or night variant of the result animation files.
        String theme = ThemeManager.getInstance().isNightModeLegacy(getContext()) ? nightTheme : dayTheme;
        switch (orderStatus) {
            // Status 0 is the idle state: the account can be changed again, the full-order button
            // shows and the overlay and share button are hidden.
            case 0:
                mBrokerInfoView.setSelectable(true);
                fullOrderBtn.setVisibility(View.VISIBLE);
                shareBtn.setVisibility(View.GONE);
                orderResultLayout.setVisibility(View.GONE);
                break;
            // Status 2 is a successful submission. The result button opens the order list, and
            // sharing becomes available. Neither 2 nor 3 changes the overlay's visibility, so it
            // shows only if status 5 opened it earlier.
            case 2:
                mBrokerInfoView.setSelectable(false);
                shareBtn.setVisibility(View.VISIBLE);
                shareBtn.setOnClickListener(shareClickListener);
                orderResultStatusTipTv.setText(getResources().getString(R.string.trade_order_has_been_submitted));
                nextStepBtnInResult.setText(getResources().getString(R.string.trade_lite_order_check_orders));
                nextStepBtnInResult.setOnClickListener(checkOrdersClickListener);
                fullOrderBtn.setVisibility(View.INVISIBLE);
                orderResultStatusIv.setAnimation(String.format("lottie/order_result/order_result_success_%s.json", theme));
                orderResultStatusIv.playAnimation();
                break;
            case 3:
                mBrokerInfoView.setSelectable(false);
                // A failure with an empty label shows the default failure text; otherwise the
                // label is shown as given.
                if (TextUtils.isEmpty(pair.getLabel())) {
                    orderResultStatusTipTv.setText(getResources().getString(R.string.submitting_trade_order_is_failed));
                } else {
                    orderResultStatusTipTv.setText(pair.getLabel());
                }
                nextStepBtnInResult.setText(getResources().getString(R.string.trade_lite_order_replace));
                nextStepBtnInResult.setOnClickListener(replaceOrderClickListener);
                fullOrderBtn.setVisibility(View.INVISIBLE);
                orderResultStatusIv.setAnimation(String.format("lottie/order_result/order_result_failed_%s.json", theme));
                orderResultStatusIv.playAnimation();
                break;
            // Status 4 shows its label, if any, as a toast and then returns to idle. For example,
            // with orderStatus now 4, the nested call with 0 passes the duplicate check and runs
            // case 0.
            case 4:
                if (!TextUtils.isEmpty(pair.getLabel())) {
                    ToastUtils.showToast(pair.getLabel());
                }
                onOrderStatusChanged(new ValueContainer.IntStringPair(0));
                break;
            case 5:
                // The overlay height is the form's view height plus the quote bar height, so it
                // covers both. This needs a loaded form with a view.
                orderResultLayout.setVisibility(View.VISIBLE);
                ViewGroup.LayoutParams layoutParams = orderResultLayout.getLayoutParams();
                layoutParams.height = orderTypeFragment.getView().getHeight() + quoteInfoBar.getHeight();
                orderResultLayout.setLayoutParams(layoutParams);
                orderResultStatusTipTv.setText(getResources().getString(R.string.trade_order_is_submitting));
                orderResultStatusIv.setAnimation("lottie/order_result/order_result_loading.json");
                // The loading animation repeats up to 10 times while the submission is pending.
                orderResultStatusIv.setRepeatCount(10);
                orderResultStatusIv.playAnimation();
                break;
            case 6:
                // Status 6 opens a dialog about missing trading permission. Any button returns to
                // idle, and only id 2 opens the permission page first.
                int highlightLightBlueColor = DisplayUtils.getThemeColor(R.attr.attr_light_blue, getContext());
                CommonDialog.createWithListener(getActivity(), new CommonDialog.OnItemClickListener() {
                    @Override
                    public void click(CommonDialog dialog, int id) {
                        if (id == 2) {
                            DefaultUrlOpener.INSTANCE.open(getActivity(), "https://trade.example/ib/tradeInquire");
                        }
                        // 关闭dialog后重置状态
                        onOrderStatusChanged(new ValueContainer.IntStringPair(0));
                    }
                }).setTitleText("未开启交易权限")
                        .setContent("您当前账户未开启该品类交易权限，可通过点击\"查询交易权限\"进行查看，并通过对应指引教程查看如何开通")
                        .setContentGravity(Gravity.CENTER)
                        .setRightButton("查看交易权限").setRightButtonTextColor(highlightLightBlueColor).setLeftButton(getString(R.string.cancel))
                        .setLeftButtonTextColor(highlightLightBlueColor)
                        .show();
                break;
        }
    }

    /**
     * The listener is created with the fragment and attached to BrokerInfoView in onViewCreated.
     */
    private BrokerInfoView.OnAccountChangedListener accountChangeListener = accountSummary -> onAccountChanged(accountSummary);

    private void onAccountChanged(TradeAccount accountSummary) {
        // Switching from a XUE_YING account to any other account does not change selectedAccount.
        // It posts a TradeAccountExpiry, using type 2 for SELL and 1 otherwise, and closes without
        // animation. This branch expects orderSide to be non-null. With no selected account the
        // new account is simply selected.
        if (this.selectedAccount != null && "XUE_YING".equals(this.selectedAccount.getTid()) && !"XUE_YING".equals(accountSummary.getTid())) {
            int accountType = orderSide.equals("SELL") ? 2 : 1;
            EventBus.getDefault().post(new TradeAccountExpiry(accountSummary, accountType));
            // An immediate close removes the form with no delayed task left pending.
            closeOrderFragment(false);
        } else {
            this.selectedAccount = accountSummary;
        }
    }

    /**
     * The info is always stored for getTradableStockInfo and shareOrder. The form and quote bar
     * are updated only when a form exists, so info that arrives earlier reaches a form only if
     * setStockInfo is called again.
     */
    public void setStockInfo(TradableStockInfo tradableStockInfo) {
        stockInfo = tradableStockInfo;
        if (orderTypeFragment != null) {
            orderTypeFragment.setStockInfo(tradableStockInfo);
            quoteInfoBar.setMarketType(stockInfo.getTrade().getEtype());
            quoteInfoBar.updateQuoteInfo(tradableStockInfo.getStock());
            quoteInfoBar.updatePrePostMarket(tradableStockInfo.getStock());

            // This also replaces the stockQuote field with the info's stock, which the share text
            // and the auction check then use.
            updateStockQuote(tradableStockInfo.getStock());
        }
    }

    /**
     * These listeners are built with the fragment and attached only when statuses 2 and 3 set up
     * the result button and the share button.
     */
    private View.OnClickListener shareClickListener = this::onShareClick;

    private View.OnClickListener checkOrdersClickListener = this::onCheckOrdersClick;

    /**
     * Resetting to 0 hides the overlay and lets the account be changed again, leaving the form's
     * inputs as they were.
     */
    private View.OnClickListener replaceOrderClickListener = new View.OnClickListener() {
        // 下单结果失败之后点击重新下单
        @Override
        public void onClick(View v) {
            onOrderStatusChanged(new ValueContainer.IntStringPair(0));
        }
    };

    @Override
    public void onPause() {
        super.onPause();
        // Pausing always closes at once rather than scheduling a delayed removal.
        closeOrderFragment(false);
    }

    private void onShareClick(View view) {
        shareOrder();
    }

    private void onCheckOrdersClick(View view) {
        Intent intent = new Intent(getContext(), TradeOrderActivity.class);
        // The account is passed under "extra_account_value", the same key createOrderFragment puts
        // in form arguments.
        intent.putExtra("extra_account_value", AccountManager.getInstance().getFdAccount());
        startActivity(intent);
        // 交易黄点埋点-查看订单
        EventFacade.reportPosition(7200, 6);
    }

    /**
     * While no form is loaded the call is dropped completely, so even the stockQuote field is left
     * as it was.
     */
    public void updateStockQuote(com.sollenex.temp.stock.StockQuote stockQuote) {
        if (orderTypeFragment == null) {
            return;
        }
        this.stockQuote = stockQuote;
        quoteInfoBar.updateQuoteInfo(stockQuote);
        orderTypeFragment.onQuoteUpdated(stockQuote);
    }

    private void replaceOrderFragment(String orderType) {
        // Loading is skipped when the host activity is not an AppBaseActivity or is no longer
        // alive. In that case orderTypeFragment keeps its old value.
        if (!(getActivity() instanceof AppBaseActivity) || !((AppBaseActivity) getActivity()).isAlive()) {
            return;
        }
        // For STOP, TRAIL or AUCTION createOrderFragment returns null. The field then becomes
        // null, so the panel has no form and the load counter does not change.
        orderTypeFragment = createOrderFragment(orderType);
        if (orderTypeFragment == null) {
            return;
        }
        orderFragmentLoads++;
        orderTypeFragment.setKeyboardVisibilityListener(panelStateListener);
        orderTypeFragment.setOrderView(this);
        // Example: with no quote the form gets order code -1000; otherwise it gets the quote's
        // type.
        int type = stockQuote != null ? stockQuote.getType() : -1000;
        orderTypeFragment.setOrderCode(type);

        // When the same instance is reused, replace just puts it back in the container after its
        // side was refreshed.
        FragmentTransaction lifecycleTransaction = getChildFragmentManager().beginTransaction();
        lifecycleTransaction.replace(R.id.order_base_fragment, orderTypeFragment);
        lifecycleTransaction.commit();
    }

    public void setOrderListener(SimulationOrderListener orderListener) {
        this.orderListener = orderListener;
    }

    /**
     * Builds up to five single-select items, with the auction item only when there is no quote or
     * StockUtils.supportsAuction accepts its type. Each item is preselected when the current form
     * is the matching class.
     */
    private OrderSelectPopup createOrderTypePopup(final BaseOrderFragment orderFragment) {
        if (orderFragment == null) {
            return null;
        }
        ArrayList<OrderSelectPopup.MenuItem2> popupItems = new ArrayList<>();
        //限价
        OrderSelectPopup.MenuItem2 limitItem = new OrderSelectPopup.MenuItem2();
        limitItem.setKey("LIMIT");
        limitItem.setTitle(getContext().getString(R.string.order_lmt));
        limitItem.setDefaultSelected(orderFragment instanceof LimitOrderFragment2);
        limitItem.setTextColor(DensityUtils.getAttrColor(R.attr.attr_light_blue, getContext()));
        limitItem.setItemId(DensityUtils.getAttrColor(R.attr.attr_text_level1_color, getContext()));
        popupItems.add(limitItem);
        //市价
        OrderSelectPopup.MenuItem2 marketItem = new OrderSelectPopup.MenuItem2();
        marketItem.setKey("MARKET");
        marketItem.setTitle(getContext().getString(R.string.order_mkt));
        marketItem.setDefaultSelected(orderFragment instanceof MarketOrderFragment2);
        marketItem.setTextColor(DensityUtils.getAttrColor(R.attr.attr_light_blue, getContext()));
        marketItem.setItemId(DensityUtils.getAttrColor(R.attr.attr_text_level1_color, getContext()));
        popupItems.add(marketItem);
        //竞价
        if (stockQuote == null || StockUtils.supportsAuction(stockQuote.getType())) {
            OrderSelectPopup.MenuItem2 auction = new OrderSelectPopup.MenuItem2();
            auction.setKey("AUCTION");
            auction.setTitle(getContext().getString(R.string.order_auction));
            auction.setDefaultSelected(orderFragment instanceof LimitOnOpeningFragment);
            auction.setTextColor(DensityUtils.getAttrColor(R.attr.attr_light_blue, getContext()));
            auction.setItemId(DensityUtils.getAttrColor(R.attr.attr_text_level1_color, getContext()));
            popupItems.add(auction);
        }
        //止损
        OrderSelectPopup.MenuItem2 stop = new OrderSelectPopup.MenuItem2();
        stop.setKey("STOP");
        stop.setTitle(getContext().getString(R.string.order_stp));
        stop.setDefaultSelected(orderFragment instanceof StopOrderFragment);
        stop.setTextColor(DensityUtils.getAttrColor(R.attr.attr_light_blue, getContext()));
        stop.setItemId(DensityUtils.getAttrColor(R.attr.attr_text_level1_color, getContext()));
        popupItems.add(stop);
        //跟踪止损
        OrderSelectPopup.MenuItem2 trail = new OrderSelectPopup.MenuItem2();
        trail.setKey("TRAIL");
        trail.setTitle(getContext().getString(R.string.order_trail_stp));
        trail.setDefaultSelected(orderFragment instanceof TrailOrderFragment);
        trail.setTextColor(DensityUtils.getAttrColor(R.attr.attr_light_blue, getContext()));
        trail.setItemId(DensityUtils.getAttrColor(R.attr.attr_text_level1_color, getContext()));
        popupItems.add(trail);

        // The items are built first, but with a non-Activity context no popup is returned and the
        // click does nothing.
        if (!(getContext() instanceof Activity)) {
            return null;
        }
        // The popup uses the trade module's current theme, not the fragment's own context theme.
        androidx.appcompat.view.ContextThemeWrapper contextWrapper = new androidx.appcompat.view.ContextThemeWrapper(getActivity(),
                com.sollenex.xueying.trade.base.ThemeManager.getInstance().getCurrentThemeRes());
        OrderSelectPopup typePopup = new OrderSelectPopup(contextWrapper, popupItems);
        typePopup.setSingleSelect(true);
        typePopup.setItemClickListener(this::onOrderTypeSelected);
        return typePopup;
    }

    private void onOrderTypeSelected(String orderType) {
        replaceOrderFragment(orderType);
    }

    /**
     * The current form's inputs are cleared first, even when that same form is reused below. The
     * arguments carry the current account and the order side.
     */
    private BaseOrderFragment createOrderFragment(String orderType) {
        if (orderTypeFragment != null) {
            orderTypeFragment.clearInputs();
        }
        Bundle args = new Bundle();
        args.putParcelable("extra_account_value", AccountManager.getInstance().getFdAccount());
        args.putString("extra_order_side", orderSide);
        switch (orderType) {
            case "LIMIT":
                // An existing limit form is kept and only switched to the new side, so the button
                // label is not reset.
                if (orderTypeFragment instanceof LimitOrderOpenAccountFragment) {
                    ((LimitOrderOpenAccountFragment) orderTypeFragment).refreshSide(orderSide);
                    return orderTypeFragment;
                } else {
                    orderTypeButton.setText(R.string.order_lmt_short);
                    orderTypeButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
                    return LimitOrderOpenAccountFragment.newInstance(args);
                }
            case "MARKET":
                // An existing market form is likewise kept and only switched to the new side.
                if (orderTypeFragment instanceof MarketOrderFragment) {
                    ((MarketOrderFragment) orderTypeFragment).switchSide(this.orderSide);
                    return orderTypeFragment;
                } else {
                    orderTypeButton.setText(R.string.order_mkt_short);
                    orderTypeButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
                    return MarketOrderFragment.newInstance(args);
                }
            // The lite panel has no form for these types. It asks the listener to refresh, as the
            // full-order button does, and returns null, which leaves no form loaded.
            case "STOP":
            case "TRAIL":
            case "AUCTION":
                if (orderListener != null) {
                    orderListener.onRefresh();
                }
                break;
        }
        return null;
    }

    @Override
    public TradableStockInfo getTradableStockInfo() {
        return this.stockInfo;
    }
    @Override
    public void onOrderHistoryButtonClick(@NotNull View view) {

    }

    @Override
    public void setHistoryVisible(boolean visible) {

    }

    @Override
    public void setEditable(boolean editable) {

    }

    @Override
    public void setLoadingVisible(boolean loading) {

    }

    @Override
    public void showErrorMessage(String s) {

    }

    /**
     * Does nothing without stock info. The side text defaults to the buy wording for any orderSide
     * other than "SELL".
     */
    private void shareOrder() {
        if (this.stockInfo == null) {
            return;
        }
        String side = "买入";

        switch (orderSide) {
            case "BUY":
                side = "买入";
                break;
            case "SELL":
                side = "卖出";
                break;
        }
        // Example: stock name X with symbol ABC gives "$X(ABC)$".
        String stockDescription = "$" + this.stockInfo.getStock().getName() + "(" + stockQuote.getSymbol() + ")$";
        String sharedContent;
        // Only the limit form adds a price to the text, taken as typed in its price input. Every
        // other form gets the market wording.
        if (orderTypeFragment instanceof LimitOrderOpenAccountFragment) {
            sharedContent = "我刚刚在#示例券商实盘交易#委托"
                    + side
                    + stockDescription
                    + "，委托"
                    + side + "价"
                    + ((LimitOrderOpenAccountFragment) (orderTypeFragment)).priceInput.getEditText().getText()
                    + "。";
        } else {
            sharedContent = "我刚刚在#示例券商实盘交易#市价委托" + side + stockDescription + "。";
        }

        // The message is posted only when the dialog reports id 2. The tracking position is
        // reported whether or not the user confirms.
        com.sollenex.android.common.widget.CommonDialog.create(getActivity(), (dialog, id) -> onShareDialogClick(sharedContent, dialog, id))
                .setDialogTitle("分享给球友")
                .setMessage(sharedContent)
                .setMessageGravity(Gravity.CENTER)
                .setLeftButton(getString(R.string.cancel))
                .setRightButton("确定")
                .show();
        // 交易黄点埋点-分享
        EventFacade.reportPosition(7200, 5);
    }

    private void onShareDialogClick(String sharedContent, com.sollenex.android.common.widget.CommonDialog dialog, int id) {
        if (id == 2) {
            postShare(sharedContent);
        }
    }

    /**
     * Posts the share text as a status tagged with the quote's symbol. Errors are shown with
     * ToastUtils, and success does nothing further.
     */
    private void postShare(String sharedContent) {
        ApiManager.getInstance();
        ApiManager.getHttpClient().postStatus(null, sharedContent, "YOUR_APP_KEY", "stock", stockQuote.getSymbol(), new HostBoundListener<Status>(this) {
            @Override
            public void onResponse(Status status) {
                onStatusReceived(status);
            }

            @Override
            public void onErrorResponse(SNBFClientException ex) {
                ToastUtils.showError(ex, true);
            }

            public void onStatusReceived(Status status) {
            }
        });
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Turning to landscape closes the form at once, through the same path as pausing.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            closeOrderFragment(false);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // This matches the register call in onViewCreated, so status events stop before the bound
        // views are released.
        EventBus.getDefault().unregister(this);
    }

    /**
     * Slides the whole panel with the form's custom keyboard. The height comes from the keyboard
     * view's measured height, and the listener is skipped when there is no form or keyboard
     * helper.
     */
    private CustomKeyboardHelper.OnVisibilityChangeListener panelStateListener = new CustomKeyboardHelper.OnVisibilityChangeListener() {
        @Override
        public void onVisibilityChanged(boolean isKeyboardVisible) {
            if (orderTypeFragment == null || orderTypeFragment.getKeyboardHelper() == null) return;
            int keyboardHeight = orderTypeFragment.getKeyboardHelper().getView().getMeasuredHeight();
            if (isKeyboardVisible) {
                showWithAnimation(keyboardHeight);
            } else {
                hideWithAnimation(keyboardHeight);
            }
        }
    };

    /**
     * Slides the panel down by the keyboard height minus 50 dp over 200 ms. Example: a 600 px
     * keyboard at density 3 gives 600 - 150 = 450 px.
     */
    private void hideWithAnimation(int keyboardHeight) {
        int paddingButNavigationBar = (int) DensityUtils.dp2px(50);
        TranslateAnimation hideAction = new TranslateAnimation(0, 0, 0, keyboardHeight - paddingButNavigationBar);
        hideAction.setDuration(200);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        getView().startAnimation(hideAction);
        hideAction.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The animation may end after the fragment is detached. This check keeps getView()
                // from being used then.
                if (!isAdded()) {
                    return;
                }
                // The bottom margin is cleared only after the slide ends, so the panel moves down
                // smoothly instead of dropping first.
                layoutParams.bottomMargin = 0;
                getView().setLayoutParams(layoutParams);
                getView().invalidate();
                // A zero-distance translation replaces the finished hide animation, so the view is
                // not left holding its end offset.
                TranslateAnimation showAction = new TranslateAnimation(0, 0, 0, 0);
                getView().setAnimation(showAction);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    /**
     * Raises the panel by the keyboard height minus 55 dp. The margin is applied first and the
     * animation starts from that offset back to 0, so the panel appears to rise. Example: 600 px
     * at density 3 gives 600 - 165 = 435 px.
     */
    private void showWithAnimation(int keyboardHeight) {
        int paddingButNavigationBar = (int) DensityUtils.dp2px(55);
        TranslateAnimation showAction = new TranslateAnimation(0, 0, keyboardHeight - paddingButNavigationBar, 0);
        showAction.setDuration(200);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.bottomMargin = keyboardHeight - paddingButNavigationBar;
        getView().setLayoutParams(layoutParams);
        getView().invalidate();
        getView().startAnimation(showAction);
    }

    /**
     * Replaces the layout params with MATCH_PARENT by WRAP_CONTENT and no bottom margin.
     * closeOrderFragment uses it when it hides the keyboard directly, without the hide animation.
     */
    private void resetLayoutMargin() {
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.bottomMargin = 0;
        getView().setLayoutParams(layoutParams);
        getView().invalidate();
    }
}
