/*
 * Shows a compact order panel for one stock. It reads the stock info from the arguments, chooses
 * the default account for the stock's trade type, shows a broker switcher, and embeds a
 * TradeFragmentSubscriber history list opened on the "tab_trust_deed" tab for that account. The
 * left button closes the panel through the callback; the right button opens the full order screen
 * with side "BUY" and then closes. With no default account, an open-account button appears whose
 * target depends on whether the stock is of HK or US type.
 */
package com.sollenex.android.trade.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.Nullable;
import androidx.appcompat.view.ContextThemeWrapper;
import androidx.fragment.app.FragmentTransaction;

import com.sollenex.android.R;
import com.sollenex.android.base.AppEngine;
import com.sollenex.android.common.UrlRouter;
import com.sollenex.android.event.EventFacade;
import com.sollenex.android.event.TrackEvent;
import com.sollenex.android.trade.OrderFullActivity;
import com.sollenex.android.trade.TradeAccountExpiryItem;
import com.sollenex.android.trade.TradeAccountProvider;
import com.sollenex.android.trade.TradeConfigs;
import com.sollenex.android.trade.TradeUtils;
import com.sollenex.android.trade.model.TradableStockInfo;
import com.sollenex.android.trade.model.TradeAccount;
import com.sollenex.android.trade.view.BrokerInfoView;
import com.sollenex.gear.account.AccountSession;
import com.sollenex.temp.AppBaseFragment;
import com.sollenex.temp.stock.StockQuote;
import com.sollenex.util.StockUtils;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.jetbrains.annotations.NotNull;

/**
 * 精简版交易界面
 */
public class TradeOrderLiteFragment extends AppBaseFragment {
    private BrokerInfoView brokerInfoView = null;
    private TradeFragmentSubscriber historyFragment = null;
    private TradeAccount account = null;
    private ImageView leftButton = null;
    private ImageView rightButton = null;
    protected TradableStockInfo stockInfo = null;
    /**
     * While this is null, the close buttons only report their track events.
     */
    private OrderLiteCallback callback = null;
    private TradeAccountProvider brokerInfoProvider = null;
    /**
     * A themed wrapper chosen by AppEngine's night-mode flag at inflation, so the panel follows
     * day or night mode regardless of the activity's theme.
     */
    private ContextThemeWrapper dialogContext;

    /**
     * Stores the stock under the key that onViewCreated reads, so instances are expected to come
     * from here.
     */
    public static TradeOrderLiteFragment newInstance(TradableStockInfo stockInfo) {
        TradeOrderLiteFragment fragment = new TradeOrderLiteFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable("arg_trade_stock_info", stockInfo);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        int theme = AppEngine.getInstance().isNightMode() ? R.style.SNB_Theme_Night : R.style.SNB_Theme;
        dialogContext = new ContextThemeWrapper(getActivity(), theme);
        // cloneInContext makes every inflated view take the theme of dialogContext.
        return inflater.cloneInContext(dialogContext).inflate(R.layout.fragment_trade_histroy_lite, container, false);
    }

    @Override
    public void onViewCreated(@NotNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Assumes arguments were set, as newInstance does.
        stockInfo = getArguments().getParcelable("arg_trade_stock_info");

        account = TradeUtils.getDefaultAccount(TradeUtils.getTradeType(stockInfo));

        leftButton = (ImageView) findViewInLayout(R.id.order_lite_left_button);
        rightButton = (ImageView) findViewInLayout(R.id.order_lite_right_button);
        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null) {
                    callback.onClose();
                }

                // 事件上报
                EventFacade.report(new TrackEvent(1505, 8));
            }
        });
        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StockQuote stockQuote = new StockQuote();
                // When stockInfo is null, an empty quote is passed to the full order screen.
                if (stockInfo != null) {
                    stockQuote.setSymbol(stockInfo.getStock().getSymbol());
                    stockQuote.setType(stockInfo.getStock().getType());
                    stockQuote.setExchange(stockInfo.getStock().getExchange());
                    stockQuote.setSubType(stockInfo.getStock().getSubType());
                }

                startActivity(OrderFullActivity.createIntent(getContext(), stockQuote, stockInfo, "BUY", null, null, 0));

                EventFacade.report(new TrackEvent(1505, 10));

                if (callback != null) {
                    callback.onClose();
                }
            }
        });

        brokerInfoView = (BrokerInfoView) findViewInLayout(R.id.order_broker_info_layout);
        brokerInfoView.setOnAccountChangedListener(accountChangedListener);
        // The provider is read only here. Without one, the switcher receives an empty account
        // list.
        brokerInfoView.setAccountAndList(account, brokerInfoProvider == null ? new ArrayList<TradeAccount>() : brokerInfoProvider.getAccounts());

        historyFragment = new TradeFragmentSubscriber.Builder(account, false, true)
                .setTab("tab_trust_deed")
                .build();
        historyFragment.setHistoryListener(historyListener);
        FragmentTransaction ft = getChildFragmentManager().beginTransaction();
        ft.add(R.id.trade_history_fragment, historyFragment);
        ft.commit();

        if (account == null) {
            View button = findViewInLayout(R.id.open_account);
            button.setVisibility(View.VISIBLE);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // HK or US stocks open a fixed brokerage page; all others open a URL built by
                    // TradeConfigs with order-lite source parameters.
                    if (stockInfo != null && stockInfo.getStock() != null && (StockUtils.isHkType(stockInfo.getStock().getType())
                            || StockUtils.isUsType(stockInfo.getStock().getType()))) {
                        UrlRouter.open("https://www.brokerage.example/?snb_from=xqorder", getActivity());
                    } else {
                        UrlRouter.open(TradeConfigs.buildOpenAccountUrl("snb_from=orderlite&group=trade"), getActivity());
                    }
                }
            });
        }
    }

    /**
     * When a callback is set, this asks the host to close and returns true instead of deferring to
     * the base class.
     */
    @Override
    public boolean isLazyLoadPending() {
        if (callback != null) {
            callback.onClose();
            return true;
        }
        return super.isLazyLoadPending();
    }

    /**
     * The checks run in order. An SDK account that TradeUtils handles closes the panel. A switch
     * to "XUE_YING" from any other account posts a TradeAccountExpiryItem with 3 on EventBus and
     * closes. Any other account is adopted and the history list is refreshed.
     */
    private BrokerInfoView.OnAccountChangedListener accountChangedListener = new BrokerInfoView.OnAccountChangedListener() {
        @Override
        public void onAccountChanged(TradeAccount newAccount) {
            if (newAccount != null && newAccount.isSDKAccount() && TradeUtils.handleSdkAccount(getActivity(), newAccount)) {
                // performClick reuses the close path, including its track event.
                leftButton.performClick();
                return;
            }

            if ((account == null || !"XUE_YING".equals(account.getTid())) && "XUE_YING".equals(newAccount.getTid())) {
                EventBus.getDefault().post(new TradeAccountExpiryItem(newAccount, 3));
                leftButton.performClick();
                return;
            }

            // 保存最新broker需要重新刷新下
            account = newAccount;
            historyFragment.setAccount(account);
            // 埋点参数用户已登陆时间和相应的券商名称
            if (getContext() != null && newAccount != null)
                TradeUtils.trackAccountSwitch(AccountSession.getInstance().getTokenTime(), newAccount.getTid(), getContext());
        }
    };

    /**
     * Both callbacks are intentionally empty; the lite panel does not react to IPO selection or
     * data changes.
     */
    private TradeFragmentSubscriber.HistoryListener historyListener = new TradeFragmentSubscriber.HistoryListener() {
        @Override
        public void onIpoSelected(String ipoId, String ipoName) {

        }

        @Override
        public void onDataChanged() {

        }
    };

    public interface OrderLiteCallback {
        void onClose();
    }

    /**
     * The callback is read when a button is clicked, so it only needs to be set before the user
     * interacts with the panel.
     */
    public void setCallback(OrderLiteCallback callback) {
        this.callback = callback;
    }

    /**
     * Must be called before onViewCreated to have any effect, because the account list is read
     * only there.
     */
    public void setBrokerInfoProvider(TradeAccountProvider provider) {
        this.brokerInfoProvider = provider;
    }
}
