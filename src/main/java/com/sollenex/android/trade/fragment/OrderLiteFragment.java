/*
 * Hosts a compact order panel. It embeds a child OrderCoreFragment under a fixed tag in the
 * order_core container, passes stock info, account and quick prices into it, and shows a result
 * overlay driven by TradeItem status events arriving through the EventBus. startOrder clears the
 * previous selection, resets the status and reloads the form; hideOrderPanel reports elapsed time
 * once and tells the SimulationOrderListener whether the status reached 2. Keyboard visibility in
 * the child slides this fragment's root view up or down. Broker account changes either post an
 * event and close the panel, or switch the child to the new account. Public setters that touch the
 * child need onViewCreated to have run first.
 */
package com.sollenex.android.trade.fragment;

import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.airbnb.lottie.LottieAnimationView;
import com.rensara.framework.image.view.NetImageView;
import com.rensara.framework.router.DefaultUrlOpener;
import com.sollenex.android.R;
import com.sollenex.android.base.util.ViewUtils2;
import com.sollenex.android.common.UrlRouter;
import com.sollenex.android.common.widget.TradeKeyboard;
import com.sollenex.android.commonui.theme.ThemeManager;
import com.sollenex.android.commonui.util.ResourceUtil;
import com.sollenex.android.event.EventFacade;
import com.sollenex.android.event.TrackEvent;
import com.sollenex.android.trade.GotoNativeBrokerEvent;
import com.sollenex.android.trade.SimulationOrderListener;
import com.sollenex.android.trade.TradeAccountExpiryItem;
import com.sollenex.android.trade.TradeModels;
import com.sollenex.android.trade.TradeUtils;
import com.sollenex.android.trade.model.TradableStockInfo;
import com.sollenex.android.trade.model.TradeAccount;
import com.sollenex.android.trade.view.BrokerInfoView;
import com.sollenex.gear.account.AccountSession;
import com.sollenex.temp.AppBaseFragment;
import com.sollenex.temp.stock.StockQuote;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.jetbrains.annotations.NotNull;

public class OrderLiteFragment extends AppBaseFragment {
    /**
     * Account that currently drives the child form. resetOrderState clears it, and the broker
     * view's listener replaces it when a different aid is picked.
     */
    private TradeAccount tradeAccount;

    private OrderCoreFragment orderCoreFragment;

    /**
     * Optional host callback. Every use is null-checked, so without one the panel still works but
     * reports neither state changes nor cost time.
     */
    private SimulationOrderListener orderPanelListener = null;

    @BindView(R.id.close_button)
    ImageView closeBtn;
    @BindView(R.id.full_order_button)
    ImageView fullOrderBtn;
    @BindView(R.id.broker_info_view)
    BrokerInfoView mBrokerInfoView;
    @BindView(R.id.order_result_layout)
    RelativeLayout orderResultLayout;
    @BindView(R.id.order_result_status)
    LottieAnimationView orderResultStatusIv;
    @BindView(R.id.order_result_status_tip)
    TextView orderResultStatusTipTv;
    @BindView(R.id.share)
    TextView shareBtn;
    @BindView(R.id.result_next_step)
    TextView nextStepBtnInResult;

    /**
     * Last status id applied by onOrderStatusChanged, starting at 0. It filters repeated events
     * and tells the host whether the order ended at 2.
     */
    private int orderStatus;
    /**
     * Direction given to startOrder. "BUY" selects the blue button background, and "SELL" is
     * compared when re-routing account switches.
     */
    private String side;
    private long orderStartTime; // 开始下单的时间，用于交易结束时上报耗时

    public static OrderLiteFragment newInstance() {
        return new OrderLiteFragment();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_order_lite, container, false);
        ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onViewCreated(@NotNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Unregistered in onDestroyView, so status events reach this fragment only while its view
        // exists.
        EventBus.getDefault().register(this);

        FrameLayout orderCoreLayout = (FrameLayout) findViewInLayout(R.id.order_core);
        FragmentManager fragmentManager = getChildFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        // Looking the child up by tag first reuses the instance the FragmentManager restores after
        // recreation, instead of adding a second form.
        orderCoreFragment = (OrderCoreFragment) fragmentManager.findFragmentByTag("order_base_fragment_tag");
        if (orderCoreFragment == null) {
            orderCoreFragment = OrderCoreFragment.newInstance(true);
            fragmentTransaction.add(orderCoreLayout.getId(), orderCoreFragment, "order_base_fragment_tag");
            fragmentTransaction.commit();
        }

        // Set outside the if, so a restored child also gets the keyboard listener.
        orderCoreFragment.setPopupListener(orderCoreListener);

        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (orderPanelListener != null) {
                    orderPanelListener.onReset();
                }
                hideOrderPanel(true);
                EventFacade.reportPosition(1505, 8);
            }
        });

        fullOrderBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (orderPanelListener != null) {
                    orderPanelListener.onRefresh();
                }
                orderCoreFragment.openFullOrder();
                EventFacade.reportPosition(1505, 10);
            }
        });

        mBrokerInfoView.setOnAccountChangedListener(accountChangedListener);
    }

    public void setStockInfo(TradableStockInfo stockInfo) {
        orderCoreFragment.setStockInfo(stockInfo);
    }

    public void setStockInfoWithAccounts(TradableStockInfo stockInfo, ArrayList<TradeAccount> supportedAccounts) {
        // The default account comes from the key derived from stockInfo; supportedAccounts only
        // fills the broker picker and plays no part in the choice.
        tradeAccount = TradeUtils.findDefaultAccount(TradeUtils.getAccountKey(stockInfo));
        orderCoreFragment.setTradeAccount(tradeAccount);
        mBrokerInfoView.setAccountAndList(tradeAccount, supportedAccounts);
    }

    /**
     * Because orderStatus starts at 0, the status reset below changes views only after an earlier
     * order moved the status elsewhere. The child is loaded before its direction is set.
     */
    public void startOrder(String side) {
        this.side = side;
        orderStartTime = System.currentTimeMillis();
        resetOrderState();
        onOrderStatusChanged(new TradeModels.TradeItem(0));
        updateButtonStyle(side);
        orderCoreFragment.loadOrderData();
        orderCoreFragment.setDirection(side);
        if (orderPanelListener != null) {
            orderPanelListener.onFragmentLoaded(true);
        }
        EventFacade.reportPosition(1505, 0);
    }

    /**
     * Puts the panel in its editing look. Any side other than "BUY", null included, gets the
     * orange background.
     */
    private void updateButtonStyle(String side) {
        fullOrderBtn.setVisibility(View.VISIBLE);
        orderResultLayout.setVisibility(View.GONE);
        shareBtn.setVisibility(View.GONE);

        int drawableId;
        if ("BUY".equals(side)) {
            drawableId = R.drawable.bg_gradient_blu_full_radius_selector;
        } else {
            drawableId = R.drawable.bg_gradient_org_full_radius_selector;
        }
        ViewUtils2.setBackground(nextStepBtnInResult, ResourceUtil.getDrawable(drawableId));
    }

    private TradeKeyboard.VisibilityListener orderCoreListener = new TradeKeyboard.VisibilityListener() {
        @Override
        public void onVisibilityChanged(boolean isVisible) {
            // The popup helper's measured height sets how far the panel travels; the slide methods
            // subtract the submit button's space from it.
            int orderCoreHeight = orderCoreFragment.getPopupHelper().getView().getMeasuredHeight();
            if (isVisible) {
                slideUpPanel(orderCoreHeight);
            } else {
                slideDownPanel(orderCoreHeight);
            }
        }
    };

    /**
     * The reverse flag is handed to the host unchanged: the close button passes true, while
     * onPause, landscape rotation and account re-routing pass false.
     */
    public void hideOrderPanel(boolean reverse) {
        orderCoreFragment.dismissMenu();
        if (orderPanelListener != null) {
            // Clearing orderStartTime limits the cost report to once per startOrder. Example: started
            // at 1000 ms and hidden at 4500 ms gives cost_time "3500".
            if (orderStartTime != 0) { // 可能重复调用，只统计第一次
                TrackEvent event = new TrackEvent(1505, 5);
                event.addProperty("cost_time", String.valueOf(System.currentTimeMillis() - orderStartTime));
                EventFacade.report(event);
                orderStartTime = 0;
            }

            orderPanelListener.onStateChanged(orderStatus == 2, reverse);
        }
    }

    /** The order form's own back handling (it closes its keyboard); true when it took the press. */
    public boolean handleBackPressed() {
        return orderCoreFragment != null && orderCoreFragment.onBackPressed();
    }

    /**
     * Clears the stock and account both in the child and here, so a new order never keeps the
     * previous selection until the setters run again.
     */
    private void resetOrderState() {
        orderCoreFragment.setStockInfo((TradableStockInfo) null);
        orderCoreFragment.setTradeAccount((TradeAccount) null);
        tradeAccount = null;
    }

    /**
     * Retry action after a failed submit: going back to status 0 hides the result overlay and
     * restores the full-order button.
     */
    private View.OnClickListener resetOrderClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            onOrderStatusChanged(new TradeModels.TradeItem(0));
        }
    };
    private View.OnClickListener shareClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            orderCoreFragment.share();
        }
    };
    private View.OnClickListener tradeHistoryClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Builds the trade-history link from the current account's tid and aid, then hands it
            // to the app router.
            String url = String.format("%s/broker/trade-history?tid=%s&aid=%s", "https://community.example", tradeAccount.getTid(), tradeAccount.getAid());
            UrlRouter.open(url, getActivity());
        }
    };

    @Subscribe
    public void onOrderStatusChanged(TradeModels.TradeItem trade) {
        // Repeats are dropped; for example, two events with id 2 play the success animation only
        // once.
        if (orderStatus == trade.getId()) {
            return;
        }
        orderStatus = trade.getId();
        // Stops the loop left by status 5 and resets the repeat count, so the next animation plays
        // once.
        orderResultStatusIv.cancelAnimation();
        orderResultStatusIv.setRepeatCount(0);

        // Chooses the "day" or "night" suffix of the Lottie asset names used below.
        String theme = ThemeManager.getInstance().isNightModeLegacy(getContext()) ? "night" : "day";

        switch (orderStatus) {
            case 0:
                mBrokerInfoView.setSelectable(true);
                nextStepBtnInResult.setVisibility(View.VISIBLE);
                findViewInLayout(R.id.open_hk_view).setVisibility(View.GONE);
                fullOrderBtn.setVisibility(View.VISIBLE);
                shareBtn.setVisibility(View.GONE);
                orderResultLayout.setVisibility(View.GONE);
                break;

            case 2:
                mBrokerInfoView.setSelectable(false);
                shareBtn.setVisibility(View.VISIBLE);
                shareBtn.setOnClickListener(shareClickListener);
                orderResultStatusTipTv.setText(getResources().getString(R.string.trade_order_has_been_submitted));
                nextStepBtnInResult.setText(getResources().getString(R.string.trade_lite_order_check_orders));
                nextStepBtnInResult.setOnClickListener(tradeHistoryClickListener);
                fullOrderBtn.setVisibility(View.INVISIBLE);
                orderResultStatusIv.setAnimation(String.format("lottie/order_result/order_result_success_%s.json", theme));
                orderResultStatusIv.playAnimation();
                break;

            case 3:
                mBrokerInfoView.setSelectable(false);
                // An empty or null label falls back to the generic failure text.
                if (TextUtils.isEmpty(trade.getLabel())) {
                    orderResultStatusTipTv.setText(getResources().getString(R.string.submitting_trade_order_is_failed));
                } else {
                    orderResultStatusTipTv.setText(trade.getLabel());
                }

                // A failure whose detail equals "74001" swaps the next-step button for the
                // open-account view; any other detail offers a retry instead.
                if ("74001".equals(trade.getDetail())) {
                    showOpenAccountView();
                } else {
                    nextStepBtnInResult.setText(getResources().getString(R.string.trade_lite_order_replace));
                    nextStepBtnInResult.setOnClickListener(resetOrderClickListener);
                }
                fullOrderBtn.setVisibility(View.INVISIBLE);
                orderResultStatusIv.setAnimation(String.format("lottie/order_result/order_result_failed_%s.json", theme));
                orderResultStatusIv.playAnimation();
                break;

            case 5:
                orderResultLayout.setVisibility(View.VISIBLE);
                ViewGroup.LayoutParams orderResultLayoutlp = orderResultLayout.getLayoutParams();
                // Sizes the overlay to the child's current height so that it covers the form.
                orderResultLayoutlp.height = orderCoreFragment.getView().getHeight();
                orderResultLayout.setLayoutParams(orderResultLayoutlp);
                orderResultStatusTipTv.setText(getResources().getString(R.string.trade_order_is_submitting));
                orderResultStatusIv.setAnimation("lottie/order_result/order_result_loading.json");
                // Loops a bounded number of times instead of forever; the next status change
                // cancels it.
                orderResultStatusIv.setRepeatCount(10);
                orderResultStatusIv.playAnimation();
                break;

            case 4:
                mBrokerInfoView.setSelectable(false);
                fullOrderBtn.setVisibility(View.INVISIBLE);
                orderResultStatusTipTv.setText(getResources().getString(R.string.trade_order_status_is_unknown));
                nextStepBtnInResult.setText(getResources().getString(R.string.trade_lite_order_check_orders));
                nextStepBtnInResult.setOnClickListener(tradeHistoryClickListener);
                orderResultStatusIv.setAnimation(String.format("lottie/order_result/order_result_failed_%s.json", theme));
                orderResultStatusIv.playAnimation();
                break;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Leaving the screen closes the panel and triggers the one-time cost report.
        hideOrderPanel(false);
    }

    @Override
    public void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
        if (configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            hideOrderPanel(false);
        }
    }

    @Override
    public void onDestroyView() {
        // Stops a running result animation before the view goes away.
        if (orderResultStatusIv != null && orderResultStatusIv.isAnimating()) {
            orderResultStatusIv.cancelAnimation();
        }
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    public void setPrice(float price) {
        // The float becomes text by concatenation; for example, 12.5f gives "12.5".
        orderCoreFragment.applyQuickPrice(price + "");
    }

    public void onQuoteUpdated(StockQuote stockQuote) {
        // Unlike the setters, quote updates are ignored while the child does not exist yet.
        if (orderCoreFragment != null) {
            orderCoreFragment.updateQuote(stockQuote);
        }
    }

    public void setOrderPanelListener(SimulationOrderListener orderFragmentListener) {
        this.orderPanelListener = orderFragmentListener;
    }

    private BrokerInfoView.OnAccountChangedListener accountChangedListener = new BrokerInfoView.OnAccountChangedListener() {
        @Override
        public void onAccountChanged(final TradeAccount account) {
            // For example, a current aid "A" and a picked aid "A" return here, so the refresh and
            // the switch report run only on a real change.
            if (tradeAccount != null && account != null && account.getAid() != null && account.getAid().equals(tradeAccount.getAid())) {
                // 内部数据交互Account跟外部UI交互Account相等，值没变，不更新
                return;
            } else {
                // SDK accounts leave this panel: the posted event carries the account and whether
                // the side is "SELL", and tradeAccount stays unchanged.
                if (account.isSDKAccount()) {
                    GotoNativeBrokerEvent event = new GotoNativeBrokerEvent(account, side.equals("SELL"));
                    EventBus.getDefault().post(event);
                    hideOrderPanel(false);
                    return;
                } else if ((tradeAccount == null || !"XUE_YING".equals(tradeAccount.getTid())) && "XUE_YING".equals(account.getTid())) {
                    // 从其他渠道切换到该渠道
                    int type = side.equals("SELL") ? 2 : 1;
                    final TradeAccountExpiryItem trade = new TradeAccountExpiryItem(account, type);
                    EventBus.getDefault().post(trade);
                    hideOrderPanel(false);
                    return;
                }

                // The field is updated before refresh and the switch report, and both use the new
                // account.
                tradeAccount = account;
                orderCoreFragment.setTradeAccount(account);
                orderCoreFragment.refresh();

                if (getContext() != null) {
                    TradeUtils.onTradeAccountSwitched(AccountSession.getInstance().getUid(), tradeAccount.getTid(), getContext());
                }
            }
        }
    };

    // 键盘收起时面板下滑
    private void slideDownPanel(int orderCoreHeight) {
        // The travel distance is the popup height minus the submit button's height and bottom
        // margin. For example, 600 px minus 96 and 24 gives 480 px.
        int key_margin = ResourceUtil.getDimensionPixelOffset(R.dimen.trade_order_submit_btn_height) + ResourceUtil.getDimensionPixelOffset(R.dimen.trade_order_submit_btn_bottom_margin);

        // 沿Y轴向下移动
        final TranslateAnimation slideDown = new TranslateAnimation(0f, 0f, 0, orderCoreHeight - key_margin);
        slideDown.setDuration(200);
        final LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

        // The slide starts from the current position, and the layout is changed only when the
        // animation ends.
        getView().startAnimation(slideDown);
        slideDown.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The animation can finish after the fragment is detached, when its view may be
                // gone, so those late callbacks are dropped.
                if (!isAdded()) {
                    return;
                }
                // Undoes the bottom margin that slideUpPanel added, so the panel rests at its
                // lowered position.
                layoutParams.bottomMargin = 0;
                getView().setLayoutParams(layoutParams);
                getView().invalidate();
                final TranslateAnimation nullAmimation = new TranslateAnimation(0f, 0f, 0, 0);
                getView().setAnimation(nullAmimation);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
    }

    /**
     * The margin is applied first, which raises the layout at once; the animation then starts
     * displaced down by the same amount and moves to 0, so the panel appears to rise.
     */
    private void slideUpPanel(int orderCoreHeight) {
        int key_margin = ResourceUtil.getDimensionPixelOffset(R.dimen.trade_order_submit_btn_height) + ResourceUtil.getDimensionPixelOffset(R.dimen.trade_order_submit_btn_bottom_margin);

        final TranslateAnimation slideup = new TranslateAnimation(0, 0f, orderCoreHeight - key_margin, 0f);

        slideup.setDuration(200);

        final LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.bottomMargin = orderCoreHeight - key_margin;
        getView().setLayoutParams(layoutParams);
        getView().invalidate();
        getView().startAnimation(slideup);
    }

    /**
     * Reads the logo from tradeAccount, so an account must be set when a failure with that detail
     * arrives.
     */
    private void showOpenAccountView() {
        nextStepBtnInResult.setVisibility(View.GONE);
        View v = findViewInLayout(R.id.open_hk_view);
        v.setVisibility(View.VISIBLE);
        ((NetImageView) v.findViewById(R.id.pingan_broker_logo))
                .setImageUrl(tradeAccount.getTradeBroker().getTraderLogo());
        v.findViewById(R.id.open_ggt).setOnClickListener(this::onGgtOpenClick);
        v.findViewById(R.id.open_xueying).setOnClickListener(this::onXueyingOpenClick);
    }

    /**
     * Opens a fixed external page for the first open-account option in the default URL opener.
     */
    private void onGgtOpenClick(View v) {
        DefaultUrlOpener.INSTANCE.open(getContext(), "https://m.partner-broker.example/static/sbp/ggtsurvey/index.html?aid=AID_PLACEHOLDER&sid=SID_PLACEHOLDER&ouid=APP");
    }

    /**
     * Opens a fixed external page for the second open-account option.
     */
    private void onXueyingOpenClick(View v) {
        DefaultUrlOpener.INSTANCE.open(getContext(), "https://www.securities.example/activity/open?r=REFERRAL_ID_PLACEHOLDER&utm_campaign=M1-khh5&utm_medium=gdw&utm_source=app&utm_term=ganggugegu");
    }
}
