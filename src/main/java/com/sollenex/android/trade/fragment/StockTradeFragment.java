/*
 * Not a Fragment itself: it is a helper bound to a host fragment and one quote that runs the trade
 * entry points for that stock. It hosts an OrderLiteFragment under a fixed tag in the host's child
 * fragment manager, shown inside popContainer, and a bottom options dialog whose buttons buy,
 * sell, show trade history, open the trade home or cancel. tradableStockInfo is shared by all
 * paths; it is filled from the quote when empty and replaced by merged server data from
 * loadStockInfo. The host must have its view built before construction and must forward back
 * presses, quote updates and price changes.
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
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import androidx.fragment.app.FragmentTransaction;

import com.sollenex.android.R;
import com.sollenex.android.base.ApiManager;
import com.sollenex.android.base.util.DensityUtils;
import com.sollenex.android.base.util.RxSchedulers;
import com.sollenex.android.base.util.ToastUtils;
import com.sollenex.android.client.HostBoundListener;
import com.sollenex.android.common.MainActivity;
import com.sollenex.android.common.widget.TradeOptionsFragment;
import com.sollenex.android.event.EventFacade;
import com.sollenex.android.event.TrackEvent;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.android.trade.GotoNativeBrokerEvent;
import com.sollenex.android.trade.SimulationOrderListener;
import com.sollenex.android.trade.TradeAccountProvider;
import com.sollenex.android.trade.TradeActions;
import com.sollenex.android.trade.TradeUtils;
import com.sollenex.android.trade.model.TradableStockInfo;
import com.sollenex.android.trade.model.TradeAccount;
import com.sollenex.gear.account.AccountSession;
import com.sollenex.temp.AppBaseFragment;
import com.sollenex.temp.stock.StockQuote;
import com.sollenex.util.StockUtils;

import rx.functions.Action0;

public class StockTradeFragment {



    private StockQuote stockQuote;
    private TradableStockInfo tradableStockInfo;
    /**
     * Looked up from the host's view in the constructor, so the host view must already exist when
     * this object is created.
     */
    private RelativeLayout popContainer;
    private OrderLiteFragment orderFragment;
    private AppBaseFragment hostFragment;
    private Dialog optionsDialog;
    private PanelListener panelListener;
    private TradeAccountProvider accountProvider;

    /**
     * Notified when the order panel is shown or hidden, so the host can react to the panel's
     * visibility.
     */
    public interface PanelListener {

        void onPanelShown();

        void onPanelHidden();
    }

    /**
     * Starts fetching stock info right away, so tradableStockInfo may already hold server data by
     * the time show() is called.
     */
    public StockTradeFragment(AppBaseFragment baseFragment, StockQuote stockQuote) {
        this.hostFragment = baseFragment;
        this.stockQuote = stockQuote;
        popContainer = (RelativeLayout) baseFragment.getView().findViewById(R.id.order_lite_pop_container);
        loadStockInfo();
    }

    /**
     * Reuses a fragment already registered under the tag; only a newly created one gets the panel
     * listener and is placed into order_lite_container.
     */
    private void ensureOrderFragment() {
        orderFragment = (OrderLiteFragment) hostFragment.getChildFragmentManager().findFragmentByTag("order_fragment_tag");
        if(orderFragment == null) {
            orderFragment = OrderLiteFragment.newInstance();
            orderFragment.setOrderPanelListener(new SimulationOrderListener() {
                @Override
                public void onStateChanged(boolean shouldBeShown, boolean animate) {
                    if (!hostFragment.isAdded()) {
                        return;
                    }
                    // With animation, the hide transaction and the GONE state wait until the
                    // slide-down ends; without it they happen at once.
                    if (animate) {
                        FragmentAnimations.animateHideDown(popContainer, new Animator.AnimatorListener() {
                            @Override
                            public void onAnimationStart(Animator animation) {

                            }

                            @Override
                            public void onAnimationEnd(Animator animation) {
                                // The host may have been removed while the animation ran, so it is
                                // checked again before touching its fragment manager.
                                if (!hostFragment.isAdded()) {
                                    return;
                                }
                                FragmentTransaction transaction = hostFragment.getChildFragmentManager().beginTransaction();
                                if (orderFragment != null) {
                                    transaction.hide(orderFragment);
                                }
                                transaction.commitAllowingStateLoss();

                                popContainer.setVisibility(View.GONE);
                            }

                            @Override
                            public void onAnimationCancel(Animator animation) {

                            }

                            @Override
                            public void onAnimationRepeat(Animator animation) {

                            }
                        });

                    } else {
                        FragmentTransaction transaction = hostFragment.getChildFragmentManager().beginTransaction();
                        if (orderFragment != null) {
                            transaction.hide(orderFragment);
                        }
                        transaction.commit();

                        popContainer.setVisibility(View.GONE);
                    }

                    // Called straight away in both branches, so in the animated case listeners
                    // hear about the hide before the animation finishes.
                    if (panelListener != null) {
                        panelListener.onPanelHidden();
                    }
                }

                @Override
                public void onFragmentLoaded(boolean animate) {
                    if (!hostFragment.isAdded()) {
                        return;
                    }

                    if (panelListener != null) {
                        panelListener.onPanelShown();
                    }

                    FragmentTransaction transaction = hostFragment.getChildFragmentManager().beginTransaction();
                    if (orderFragment != null) {
                        transaction.show(orderFragment);
                    }
                    transaction.commit();


                    if (popContainer != null) {
                        if (animate) {
                            // Slides the container in over 320dp, converted to pixels for the
                            // current screen density.
                            FragmentAnimations.animateEntrance(popContainer, (int) DensityUtils.dpToPx(320.0F), new View[]{});
                        }

                        popContainer.setVisibility(View.VISIBLE);
                    }

                }

                @Override
                public void onRefresh() {

                }

                @Override
                public void onReset() {

                }
            });


            // The fragment is added through an asynchronous commit, so it is not yet attached when
            // this method returns.
            hostFragment.getChildFragmentManager().beginTransaction()
                    .replace(R.id.order_lite_container, orderFragment, "order_fragment_tag").
                    commit();
        }

    }

    /**
     * Runs the entry sequence: make sure stock info exists, stop if trading is blocked, prepare
     * the order panel, check the account, and on success open the options dialog.
     */
    public void show() {
        if (this.tradableStockInfo == null) {
            this.tradableStockInfo = TradeUtils.createStockInfo(stockQuote);
        }

        if (TradeUtils.isTradeBlocked(hostFragment.getActivity(), tradableStockInfo)) {
            return;
        }
        ensureOrderFragment();
        TradeActions.checkAccount(tradableStockInfo, hostFragment.getActivity(), new TradeActions.OrderResultCallback() {

            @Override
            public void onElevated(TradeAccount account, TradableStockInfo stockInfo) {
                if (!hostFragment.isAdded()) {
                    return;
                }
                StockTradeFragment.this.tradableStockInfo = stockInfo;
                // A new dialog is built only when none exists or the previous one is no longer
                // showing, so repeated callbacks do not stack dialogs.
                if (optionsDialog == null || !optionsDialog.isShowing()) {
                    optionsDialog = new Dialog(hostFragment.getActivity(), android.R.style.Theme_Dialog);

                    optionsDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    optionsDialog.setContentView(R.layout.stock_detail_trade_options);
                    optionsDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

                    Window window = optionsDialog.getWindow();
                    WindowManager.LayoutParams lp = window.getAttributes();

                    lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
                    lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;

                    lp.windowAnimations = R.style.TradeOptionsAnim;
                    lp.gravity = Gravity.BOTTOM;

                    // Clears the dim flag so the screen behind the bottom sheet keeps its normal
                    // brightness.
                    lp.flags &= ~WindowManager.LayoutParams.FLAG_DIM_BEHIND;
                    window.setAttributes(lp);

                    bindOptionClicks();

                    optionsDialog.show();
                    // Runs after show() so the entrance animation plays on the visible dialog's
                    // buttons.
                    bindOptionButtons();

                    // The session sync runs only when the account check returned an account.
                    if (account != null) {
                        TradeUtils.syncTradeSession(AccountSession.getInstance().getTokenTime(), account.getTid(), hostFragment.getContext());
                    }
                }
            }
        });

        // Reloads stock info on every show, in parallel with the account check.
        loadStockInfo();
    }

    private void bindOptionButtons() {
        View rootView = optionsDialog.findViewById(R.id.root_view);
        View buy = optionsDialog.findViewById(R.id.buy_in);
        View sell = optionsDialog.findViewById(R.id.sell_out);
        View repeal = optionsDialog.findViewById(R.id.repeal);
        FragmentAnimations.animateEntrance(rootView, (int) DensityUtils.dpToPx(180.0F), buy, sell, repeal);
    }

    /**
     * Prepares the order panel now but posts the submit to the main worker, so it runs after the
     * current call has returned.
     */
    public void submitOrderAsync(final boolean isSell) {
        ensureOrderFragment();
        RxSchedulers.mainWorker.schedule(new Action0() {
            @Override
            public void call() {
                submitOrder(isSell);
            }
        });
    }

    private void bindOptionClicks() {
        optionsDialog.findViewById(R.id.buy_in).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Buy and sell submit first and then dismiss the dialog.
                submitOrder(false);
                optionsDialog.dismiss();
            }
        });

        optionsDialog.findViewById(R.id.sell_out).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitOrder(true);
                optionsDialog.dismiss();
            }
        });

        optionsDialog.findViewById(R.id.repeal).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTradeHistory();
                optionsDialog.dismiss();

                // Reports a tracking event, adding the symbol only when the quote has a non-empty
                // one.
                TrackEvent te = new TrackEvent(1600, 44);
                if (stockQuote != null && !TextUtils.isEmpty(stockQuote.symbol)) {
                    te.addProperty("symbol", stockQuote.symbol);
                }
                EventFacade.reportEvent(te);
            }
        });

        optionsDialog.findViewById(R.id.to_trade_home).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(hostFragment.getContext(), MainActivity.class);
                // Opens the main activity with a notification extra of 9, which that activity
                // reads to pick its target page.
                intent.putExtra("extra_notification", 9);
                hostFragment.startActivity(intent);

                optionsDialog.dismiss();
            }
        });

        optionsDialog.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                optionsDialog.dismiss();
            }
        });
    }

    private void submitOrder(boolean isSell) {

        // Quote type 17 and stocks without lite-order support go to the full order page in the
        // else branch instead of the inline panel.
        if (stockQuote.type != 17 && StockUtils.isLiteOrderSupported(stockQuote)) {

            // Falls back to quote-derived info when none is loaded yet. An empty or missing broker list marks
            // simulation. If accounts are available, the user may be asked to open one, and the
            // order stops when the prompt returns true.
            boolean isSimulation = TradeUtils.getAccountKey(getStockInfo()).size() == 0;
            if (isSimulation) {
                if (TradeUtils.getAvailableAccounts(tradableStockInfo).size() > 0) {
                    if (TradeUtils.promptOpenAccountForOrder(hostFragment.getActivity(), stockQuote.code, isSell)) {
                        return;
                    }
                }
            }
            if(orderFragment != null) {

                // The order side is set first, then the stock info, then the provider's accounts
                // when a provider is set.
                orderFragment.startOrder(isSell ? "SELL" : "BUY");
                orderFragment.setStockInfo(tradableStockInfo);
                if (accountProvider != null) {
                    orderFragment.setStockInfoWithAccounts(tradableStockInfo, accountProvider.getAccounts());
                }
            }

        } else {
            TradeUtils.openOrderPage(hostFragment.getActivity(), stockQuote.symbol, isSell, stockQuote.type);
        }

        // Sells report under a different event code from buys; the symbol and the quote type are
        // then added.
        TrackEvent te = new TrackEvent(1600, 19);
        if (isSell) {
            te = new TrackEvent(1600, 20);
        }
        if (stockQuote != null && !TextUtils.isEmpty(stockQuote.symbol)) {
            te.addProperty("symbol", stockQuote.symbol);
        }
        te.addProperty("type", String.valueOf(stockQuote.type));
        EventFacade.report(te);
    }

    /**
     * Only SDK accounts open an order here, passing along the event's payload; any other account
     * is ignored.
     */
    public void onAccountChanged(GotoNativeBrokerEvent event) {
        TradeAccount account = event.getAccount();

        if (account != null && account.isSDKAccount()) {
            TradeUtils.openSdkOrder(account, hostFragment.getActivity(), stockQuote.code, event.getPayload());
        }
    }

    private void loadStockInfo() {
        TradeAccount account = TradeUtils.getAccount(TradeUtils.getSelectedAccountId());
        // With no selected account the request goes out with an empty tid.
        String tid = account != null ? account.getTid() : "";
        ApiManager.getInstance().getHttpClient().getTradableStockInfo(tid, stockQuote.symbol, new HostBoundListener<TradableStockInfo>(hostFragment) {
            @Override
            public void onResponse(TradableStockInfo obj) {
                handleStockInfo(obj);
            }

            public void handleStockInfo(TradableStockInfo stockInfo) {
                // Server data is merged with the quote and replaces the shared stock info.
                TradableStockInfo newObj = TradeUtils.mergeStockInfo(stockInfo, stockQuote);
                tradableStockInfo = newObj;

            }

            @Override
            public void onErrorResponse(SNBFClientException error) {
                ToastUtils.showError(error);
                // On error the user sees a toast and the shared info falls back to what the quote
                // alone provides.
                handleStockInfo(TradeUtils.createStockInfo(stockQuote));
            }
        });
    }

    /**
     * The order fragment handles the back press first; otherwise a visible, unhidden panel is
     * closed with animation, and false means the host should handle the back press itself.
     */
    public boolean handleBackPress() {

        if(popContainer == null) {
            return false;
        }
        if(orderFragment != null) {
            if (orderFragment.handleBackPressed()) {
                return true;
            }
        }
        if (popContainer.getVisibility() == View.VISIBLE) {
            if (orderFragment != null && !orderFragment.isHidden()) {
                orderFragment.hideOrderPanel(true);
                return true;
            }
        }
        return false;
    }

    public void updateQuote(StockQuote stockQuote) {
        if(orderFragment != null) {
            orderFragment.onQuoteUpdated(stockQuote);
        }
    }

    public void onPriceChanged(float price) {
        // A price of exactly zero is ignored and never reaches the order panel.
        if (price == 0.0f) {
            return;
        }
        if(orderFragment != null) {
            orderFragment.setPrice(price);
        }
    }

    public void setListener(PanelListener listener) {
        panelListener = listener;
    }

    private void showTradeHistory() {
        // Uses the same simulation test as submitOrder, but on the field directly, so stock info
        // must already be set.
        boolean isSimulation = tradableStockInfo.getTrade().getBrokerList().size() == 0;
        if (isSimulation) {
            if (TradeUtils.getAvailableAccounts(tradableStockInfo).size() > 0) {
                if (TradeUtils.promptOpenAccount(hostFragment.getActivity())) {
                    return;
                }
            }
        }

        TradeOptionsFragment dialogFragment = TradeOptionsFragment.newInstance(tradableStockInfo);
        dialogFragment.setTradeListener(accountProvider);
        dialogFragment.show(hostFragment.getChildFragmentManager(), "TradeHistoryDialogFragment");
    }

    public void setAccountProvider(TradeAccountProvider listener) {
        accountProvider = listener;
    }

    /**
     * Fills the shared field from the quote on first access, so callers never get null.
     */
    public TradableStockInfo getStockInfo() {
        if(tradableStockInfo == null) {
            tradableStockInfo = TradeUtils.createStockInfo(stockQuote);
        }
        return tradableStockInfo;
    }
}
