/*
 * Drives the stock detail trade options: a bottom dialog with buy, sell, close position, trade
 * home and cancel actions, plus an XYOrderLiteFragment order panel hosted inside the host's
 * order_lite_pop_container. The constructor starts an asynchronous tradable-stock query. show()
 * substitutes a placeholder if no result has arrived, makes sure the order fragment exists,
 * verifies the account when a session exists, and then opens the dialog. Buy and sell configure
 * the fragment through placeOrderInternal. Close position first queries the holding quantity and
 * pre-fills the opposite side. The fragment's callbacks show or hide the container and relay
 * onShow, onOrderPlaced and onHide to the listener, using the isSell and quantity saved by the
 * last order call.
 */
package com.sollenex.android.trade.fragment;

import android.animation.Animator;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentTransaction;

import com.sollenex.android.R;
import com.sollenex.android.base.util.DensityUtils;
import com.sollenex.android.base.util.RxSchedulers;
import com.sollenex.android.client.HostBoundListener;
import com.sollenex.android.commonui.util.ErrorNotifier;
import com.sollenex.android.common.MainActivity;
import com.sollenex.android.event.EventFacade;
import com.sollenex.android.event.TrackEvent;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.android.trade.SimulationOrderListener;
import com.sollenex.android.trade.TradeAccountProvider;
import com.sollenex.temp.AppBaseFragment;
import com.sollenex.temp.stock.StockQuote;
import com.sollenex.xueying.trade.TradeAuthHelper;
import com.sollenex.xueying.trade.account.AccountManager;
import com.sollenex.xueying.trade.account.model.FdAccount;
import com.sollenex.xueying.trade.dispatch.TradeApiImpl;
import com.sollenex.xueying.trade.dispatch.TradeService;
import com.sollenex.xueying.trade.model.HoldingInfo;
import com.sollenex.xueying.trade.model.OrderCondition;
import com.sollenex.xueying.trade.model.TradableStockInfo;
import com.sollenex.xueying.trade.model.TradeInfo;

import rx.functions.Action0;

/**
 * 交易选项弹窗，下单面板复用 XYOrderLiteFragment
 */
public class TradeOptionsController {

    /**
     * Starts as null and is set either by loadTradableInfo or by the placeholder from
     * createTradableInfo in show(). It is non-null once show() has run, which the close position
     * click relies on.
     */
    private TradableStockInfo tradableInfo;
    private RelativeLayout container;
    private XYOrderLiteFragment orderFragment;
    private AppBaseFragment host;
    private TradeOptionsListener listener;
    private StockQuote quote;
    /**
     * isSell and quantity record the last placeOrderInternal call so that onRefresh can report
     * them through onOrderPlaced; quantity stays 0 for plain buy or sell.
     */
    private boolean isSell = false;
    private int quantity = 0;
    private TradeAccountProvider tradeInfo;
    private Dialog optionsDialog;

    /**
     * onShow fires when the order fragment reports it has loaded, onOrderPlaced on its onRefresh,
     * and onHide on each state change to hidden.
     */
    public interface TradeOptionsListener {

        void onShow();

        void onOrderPlaced(boolean isSell, int quantity);

        void onHide();
    }

    /**
     * The host's view must exist when this runs. The tradable-info request starts immediately, so
     * its result may arrive before or after show().
     */
    public TradeOptionsController(AppBaseFragment host, StockQuote quote) {
        this.host = host;
        this.quote = quote;
        this.container = (RelativeLayout) this.host.getView().findViewById(R.id.order_lite_pop_container);
        loadTradableInfo();
    }

    public void show() {
        // If the query has not answered yet, a placeholder built from the quote with an empty
        // TradeInfo is used; a later response overwrites it.
        if (tradableInfo == null) {
            tradableInfo = createTradableInfo(quote);
        }
        // The order fragment is created or looked up before authentication, so it exists by the
        // time any dialog button can call placeOrderInternal.
        ensureOrderFragment();
        TradeAuthHelper.TradeAuthCallback callback = new TradeAuthHelper.TradeAuthCallback() {
            @Override
            public void onSuccess() {
                // Verification can finish after the host is detached; in that case getActivity()
                // is not used and no dialog appears.
                if (!host.isAdded()) {
                    return;
                }
                // A dialog that is already showing is left as it is, so repeated show() calls do
                // not stack dialogs.
                if (optionsDialog == null || !optionsDialog.isShowing()) {
                    optionsDialog = new Dialog(host.getActivity(), android.R.style.Theme_Dialog);
                    optionsDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    optionsDialog.setContentView(R.layout.stock_detail_trade_options);
                    optionsDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    Window win = optionsDialog.getWindow();
                    WindowManager.LayoutParams params = win.getAttributes();
                    params.width = WindowManager.LayoutParams.MATCH_PARENT;
                    params.height = WindowManager.LayoutParams.WRAP_CONTENT;
                    params.windowAnimations = R.style.TradeOptionsAnim;
                    params.gravity = Gravity.BOTTOM;
                    params.flags &= ~WindowManager.LayoutParams.FLAG_DIM_BEHIND;
                    win.setAttributes(params);
                    ((TextView) optionsDialog.findViewById(R.id.repeal)).setText(R.string.order_close_position);
                    ((TextView) optionsDialog.findViewById(R.id.repeal)).setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.icon_close_position, 0, 0);
                    bindClickListeners();
                    optionsDialog.show();
                    layoutOptions();
                }
            }

            @Override
            public void onFailure() {
            }
        };

        // With no session, verification is skipped and the dialog opens directly through the same
        // callback.
        if (AccountManager.getInstance().getSession() != null) {
            // 已经用户登录
            FdAccount account = AccountManager.getInstance().getFdAccount();
            TradeAuthHelper.verifyAccount(host.getActivity(), account, callback);

        } else {
            callback.onSuccess();
        }
    }


    private void layoutOptions() {
        View rootView = optionsDialog.findViewById(R.id.root_view);
        View buyIn = optionsDialog.findViewById(R.id.buy_in);
        View sellOut = optionsDialog.findViewById(R.id.sell_out);
        View repeal = optionsDialog.findViewById(R.id.repeal);
        // Only buy_in, sell_out and repeal are animated in, with root_view moved by a 180 dp
        // offset.
        FragmentAnimations.animateEntrance(rootView, (int) DensityUtils.dpToPx(180), buyIn, sellOut, repeal);
    }

    /**
     * Opens the order panel for one side without the dialog. placeOrder is scheduled through
     * RxSchedulers.mainWorker instead of running inline, after ensureOrderFragment has committed
     * the fragment transaction.
     */
    public void refresh(final boolean sell) {
        ensureOrderFragment();
        RxSchedulers.mainWorker.schedule(new Action0() {
            @Override
            public void call() {
                placeOrder(sell);
            }
        });
    }

    private void loadTradableInfo() {
        if (this.quote == null) {
            return;
        }
        // Whether the result or the error arrives, the stored info always has the current quote
        // set as its stock, and it is passed to the fragment only when that fragment is already
        // added.
        TradeService.getInstance().queryTradableStock(this.quote.symbol, new HostBoundListener<TradableStockInfo>(host) {
            @Override
            public void onResponse(TradableStockInfo tradableInfo) {
                tradableInfo.setStock(quote);
                TradeOptionsController.this.tradableInfo = tradableInfo;
                if (orderFragment != null && orderFragment.isAdded()) {
                    orderFragment.setStockInfo(tradableInfo);
                }
            }

            @Override
            public void onErrorResponse(SNBFClientException exp) {
                // On error the placeholder goes through the same onResponse path, so the fragment
                // update logic is shared, and then the error is reported.
                onResponse(createTradableInfo(quote));
                ErrorNotifier.reportError(exp, true);
            }
        });
    }

    /**
     * Returns true when the back action is consumed. That happens while the fragment's lazy load
     * is pending, with nothing closed, or when a visible, non-hidden panel is closed with
     * animation. Returns false otherwise.
     */
    public boolean hide() {
        if (container == null) {
            return false;
        }
        if (orderFragment != null && orderFragment.isLazyLoadPending()) {
            return true;
        }
        if (container != null && container.getVisibility() == View.VISIBLE && orderFragment != null && !orderFragment.isHidden()) {
            orderFragment.closeOrderFragment(true);
            return true;
        }
        return false;
    }

    /**
     * Does nothing until ensureOrderFragment has created or found the fragment.
     */
    public void updateQuote(StockQuote quote) {
        if (orderFragment != null) {
            orderFragment.updateStockQuote(quote);
        }
    }

    public void setListener(TradeOptionsListener listener) {
        this.listener = listener;
    }


    private void bindClickListeners() {
        // Buy and sell only configure the order fragment and close the dialog; showing the panel
        // is left to the fragment's onFragmentLoaded callback.
        optionsDialog.findViewById(R.id.buy_in).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                placeOrder(false);
                optionsDialog.dismiss();
            }
        });
        optionsDialog.findViewById(R.id.sell_out).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                placeOrder(true);
                optionsDialog.dismiss();
            }
        });
        optionsDialog.findViewById(R.id.repeal).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The close position query is built from the quote's symbol and current price, the
                // literal "LIMIT" and the exchange type of tradableInfo, which show() guarantees
                // is non-null.
                HoldingInfo info = new HoldingInfo();
                info.setMarket(TradeOptionsController.this.quote.symbol);
                info.setMarketValue(TradeOptionsController.this.quote.getCurrent());
                info.setCurrency("LIMIT");
                info.setExchange(TradeOptionsController.this.tradableInfo.getTrade().getEtype());
                TradeApiImpl.instance.getOrderCondition(info, new HostBoundListener<OrderCondition>(host) {
                    @Override
                    public void onResponse(OrderCondition orderCondition) {
                        host.dismissLoadingDialog();
                        if (orderCondition != null) {
                            // A null holding quantity becomes 0, which leads to the no-holding
                            // toast. Fractional holdings are truncated by intValue, so 150.7
                            // becomes 150. A null orderCondition does nothing beyond closing the
                            // loading dialog.
                            Double quantity = orderCondition.getHoldingQuantity();
                            int quantityPosition = 0;
                            if (quantity != null) {
                                quantityPosition = quantity.intValue();
                            }
                            submitClosePosition(quantityPosition);
                        }
                    }

                    @Override
                    public void onErrorResponse(SNBFClientException exp) {
                        host.dismissLoadingDialog();
                        // If the holding query fails, the flow falls back to an empty buy panel.
                        placeOrder(false);
                    }
                });
                // The loading dialog is shown after the request is issued, and both callbacks
                // close it.
                host.showRequestingDialog();
                optionsDialog.dismiss();

                TrackEvent trackEvent = new TrackEvent(1600, 44);
                // The symbol property is added only when the quote and its symbol are present.
                if (TradeOptionsController.this.quote != null && !TextUtils.isEmpty(TradeOptionsController.this.quote.symbol)) {
                    trackEvent.addProperty("symbol", TradeOptionsController.this.quote.symbol);
                }
                EventFacade.reportEvent(trackEvent);
            }
        });
        optionsDialog.findViewById(R.id.to_trade_home).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(host.getContext(), MainActivity.class);
                // Opens MainActivity with extra_notification set to 1009.
                intent.putExtra("extra_notification", 1009);
                host.startActivity(intent);
                optionsDialog.dismiss();
            }
        });
        optionsDialog.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                optionsDialog.dismiss();
            }
        });
    }

    /**
     * A quantity of 0 shows a toast and stops. Otherwise the side is derived from the sign: 200
     * opens a pre-filled SELL of 200, and -100 opens a pre-filled BUY passing -100 through
     * unchanged.
     */
    private void submitClosePosition(int quantity) {
        if (quantity == 0) {
            ErrorNotifier.showToast("暂无持仓");
            return;
        }
        placeOrderInternal(quantity > 0, true, quantity);
    }

    private void placeOrder(boolean sell) {
        placeOrderInternal(sell, false, 0);
    }

    /**
     * Needs orderFragment to be non-null, which show() and refresh() ensure through
     * ensureOrderFragment. The side is applied first, then stock info, then cached accounts, and
     * the accounts only when setTradeInfo has supplied a provider.
     */
    private void placeOrderInternal(boolean sell, boolean preFill, int quantity) {
        this.isSell = sell;
        this.quantity = quantity;
        String side = sell ? "SELL" : "BUY";

        if (preFill) {
            orderFragment.setOrderSideAndType(side, quantity);
        } else {
            orderFragment.setOrderSide(side);
        }
        orderFragment.setStockInfo(tradableInfo);

        if (tradeInfo != null) {
            orderFragment.setAccounts(tradeInfo.getCachedAccounts());
        }
    }

    /**
     * A fallback built only from the quote, with an empty TradeInfo, used until or instead of the
     * server's tradable-stock result.
     */
    private TradableStockInfo createTradableInfo(StockQuote quote) {
        TradableStockInfo tradableInfo = new TradableStockInfo();
        tradableInfo.setStock(quote);
        tradableInfo.setTrade(new TradeInfo());
        return tradableInfo;
    }


    private void ensureOrderFragment() {
        // Looking the fragment up by tag reuses any instance the child fragment manager already
        // holds. The order listener is attached only when the fragment is created here.
        orderFragment = ((XYOrderLiteFragment) host.getChildFragmentManager().findFragmentByTag("xy_order_fragment_tag"));
        if (orderFragment == null) {
            orderFragment = XYOrderLiteFragment.newInstance(quote);
            orderFragment.setOrderListener(new SimulationOrderListener() {
                @Override
                public void onRefresh() {
                    if (listener != null) {
                        listener.onOrderPlaced(isSell, quantity);
                    }
                    // After relaying the order, the panel closes without animation.
                    orderFragment.closeOrderFragment(false);
                }

                @Override
                public void onStateChanged(boolean show, boolean animate) {
                    // The show argument is not read here; every call hides the panel. onHide is
                    // sent immediately, even in the animated case, before the fragment is actually
                    // hidden.
                    if (!host.isAdded()) {
                        return;
                    }
                    if (animate) {
                        FragmentAnimations.animateHideDown(container, new Animator.AnimatorListener() {
                            @Override
                            public void onAnimationStart(Animator animator) {
                            }

                            @Override
                            public void onAnimationEnd(Animator animator) {
                                // In the animated case the fragment is hidden and the container
                                // set to GONE only when the slide-down animation ends.
                                FragmentTransaction ft = host.getChildFragmentManager().beginTransaction();
                                if (orderFragment != null) {
                                    ft.hide(orderFragment);
                                }
                                ft.commitAllowingStateLoss();
                                container.setVisibility(View.GONE);
                            }

                            @Override
                            public void onAnimationCancel(Animator animator) {

                            }

                            @Override
                            public void onAnimationRepeat(Animator animator) {

                            }
                        });
                    } else {
                        FragmentTransaction ft = host.getChildFragmentManager().beginTransaction();
                        if (orderFragment != null) {
                            ft.hide(orderFragment);
                        }
                        ft.commitAllowingStateLoss();
                        container.setVisibility(View.GONE);
                    }
                    if (listener != null) {
                        listener.onHide();
                    }
                }

                @Override
                public void onFragmentLoaded(boolean show) {
                    if (!host.isAdded()) {
                        return;
                    }
                    if (listener != null) {
                        listener.onShow();
                    }
                    // The fragment is always shown and the container made visible; the 360 dp
                    // entrance animation runs only when show is true.
                    FragmentTransaction ft = host.getChildFragmentManager().beginTransaction();
                    if (orderFragment != null) {
                        ft.show(orderFragment);
                    }
                    ft.commitAllowingStateLoss();
                    if (container != null) {
                        if (show) {
                            FragmentAnimations.animateEntrance(container, (int) DensityUtils.dpToPx(360));
                        }
                        container.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void onReset() {
                }
            });

            // The new fragment goes into xy_order_lite_container under the same tag that the
            // lookup above uses, so later calls find it. commitAllowingStateLoss lets the commit
            // go ahead after the host's state has been saved.
            host.getChildFragmentManager().beginTransaction()
                    .replace(R.id.xy_order_lite_container, orderFragment, "xy_order_fragment_tag")
                    .commitAllowingStateLoss();
        }
    }

    /**
     * The provider's cached accounts are read on each placeOrderInternal call, so setting it later
     * affects only subsequent orders.
     */
    public void setTradeInfo(TradeAccountProvider tradeInfo) {
        this.tradeInfo = tradeInfo;
    }
}
