/*
 * Shows one stock's header (name, price, change and percent) above a pull-to-refresh list of
 * big-deal records. The quote comes from the arguments. initViews builds the adapter and a
 * FundBigDealLoader, starts the list refresh when the list is empty, and requests a fresh quote.
 * Each loaded quote updates the header, sets the click target, starts polling through a
 * HeartbeatController and reports a tracking event. A bound service hands its MessageChannel to
 * that controller, pause and resume stop and restart polling, and onQuoteUpdate merges snapshots
 * for the same symbol into the header.
 */
package com.sollenex.android.stockmodule.quotecenter.fragment;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.sollenex.android.client.HostBoundListener;
import com.sollenex.android.commonui.util.ErrorNotifier;
import com.sollenex.android.event.EventFacade;
import com.sollenex.android.event.TrackEvent;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.android.foundation.http.SNBFRequestPolicy;
import com.sollenex.android.stockmodule.StockModuleManager;
import com.sollenex.android.stockmodule.R;
import com.sollenex.android.stockmodule.click.DebouncedClickListener;
import com.sollenex.android.stockmodule.common.ui.fragment.ThemedFragment;
import com.sollenex.android.stockmodule.model.FundBigDealBean;
import com.sollenex.android.stockmodule.quotecenter.adapter.BigDealAdapter;
import com.sollenex.android.stockmodule.quotecenter.fundlist.FundBigDealLoader;
import com.sollenex.android.stockmodule.util.AppRouter;
import com.sollenex.gear.common.PayloadBinder;
import com.sollenex.gear.util.TextFormatter;
import com.sollenex.stock.StockDetailNavigator;
import com.sollenex.temp.stock.HeartbeatController;
import com.sollenex.temp.stock.MessageChannel;
import com.sollenex.temp.stock.QuoteRequestParams;
import com.sollenex.temp.stock.QuoteSnapshot;
import com.sollenex.temp.stock.Stock;
import com.sollenex.temp.stock.StockQuote;
import com.sollenex.temp.stock.TradeDetailLoader;
import com.sollenex.util.PrivilegeConfig;
import com.sollenex.util.StockUtils;

import java.util.ArrayList;

import org.jetbrains.annotations.NotNull;

public class BigDealFragment extends ThemedFragment {

    private SmartRefreshLayout refreshLayout;
    private ListView listView;
    private TextView nameView;
    private TextView priceView;
    private TextView changeView;
    private TextView percentView;
    /**
     * Starts as the argument quote and is replaced by each loaded response. The header, the
     * polling params and onQuoteUpdate all read it.
     */
    private StockQuote quote;

    private BigDealAdapter adapter;
    /**
     * The same list object is passed to the loader and the adapter, and setupAdapter checks its
     * size to decide whether a first refresh is needed.
     */
    private ArrayList<FundBigDealBean> fundList = new ArrayList<>();
    private FundBigDealLoader presenter;

    /**
     * Created in the constructor, so the lifecycle methods and service callbacks can use it at any
     * time. It gets params in subscribeQuote and a connection in onServiceConnected.
     */
    private HeartbeatController refreshTimer;

    private MessageChannel stockService;
    /**
     * Set only when bindService was actually called, so onDestroyView unbinds only a connection
     * that was made.
     */
    private boolean serviceBound;
    /**
     * True from onPause until the next onResume. The first resume therefore leaves polling to
     * bindQuote, which starts it once a quote has loaded.
     */
    private boolean paused;

    private PrivilegeConfig colorProvider;

    private View rootView;

    /**
     * The quote is stored under the key "quote", and onCreate reads it back under the same key.
     */
    public static BigDealFragment newInstance(StockQuote quote) {
        BigDealFragment fragment = new BigDealFragment();
        Bundle args = new Bundle();
        args.putParcelable("quote", quote);
        fragment.setArguments(args);
        return fragment;
    }

    public BigDealFragment() {
        refreshTimer = new HeartbeatController(new TradeDetailLoader(2000L));
        paused = false;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments, quote stays null.
        if (getArguments() != null) {
            quote = (StockQuote) getArguments().getParcelable("quote");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        rootView = themedInflater.inflate(R.layout.fragment_big_deal_list, container, false);
        // initViews wires the views and starts the first loads. It reads everything from rootView,
        // so it must run after the inflate above.
        initViews();
        return rootView;
    }

    @Override
    public void onViewCreated(@NonNull @NotNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // refreshQuoteViews takes the price, change and percent colours from this instance.
        colorProvider = PrivilegeConfig.getInstance();
        // Binds only when AppRouter supplies a launch intent. BIND_AUTO_CREATE creates the service
        // if it is not already running, and onServiceConnected expects its binder to be a
        // PayloadBinder.
        if (AppRouter.getLaunchIntent() != null) {
            Intent intent = AppRouter.getLaunchIntent();
            getActivity().bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
            serviceBound = true;
        }
    }

    public void initViews() {
        nameView = rootView.findViewById(R.id.big_deal_stock_name);
        priceView = rootView.findViewById(R.id.big_deal_stock_price);
        changeView = rootView.findViewById(R.id.big_deal_stock_change);
        percentView = rootView.findViewById(R.id.big_deal_stock_percent);

        refreshLayout = rootView.findViewById(R.id.smart_refresh_layout_big_deal);
        refreshLayout.setEnableRefresh(true);
        // Both lambdas ignore the layout they receive and pass the field instead, which is the
        // same view.
        refreshLayout.setOnRefreshListener((com.scwang.smartrefresh.layout.listener.OnRefreshListener) refreshLayout -> onRefreshTriggered(refreshLayout));
        refreshLayout.setOnLoadMoreListener((com.scwang.smartrefresh.layout.listener.OnLoadMoreListener) refreshLayout -> onLoadMoreTriggered(refreshLayout));

        listView = rootView.findViewById(R.id.big_deal_list_view);
        // Created once per fragment instance, so a recreated view reuses the adapter together with
        // the items it already holds.
        if (adapter == null) {
            adapter = new BigDealAdapter(getContext(), quote);
        }
        listView.setAdapter(adapter);
        // The list refresh and the quote request both start from here, independently of each
        // other.
        setupAdapter();
        loadBigDeals();
    }

    private void onRefreshTriggered(com.scwang.smartrefresh.layout.api.RefreshLayout refreshLayout) {
        bindRefresh(this.refreshLayout);
    }

    private void onLoadMoreTriggered(com.scwang.smartrefresh.layout.api.RefreshLayout refreshLayout) {
        bindLoadMore(this.refreshLayout);
    }

    private void setupAdapter() {
        // The loader is given the quote reference as it is now. When bindQuote later assigns a new
        // object to the field, the loader still holds the earlier reference.
        if (presenter == null) {
            presenter = new FundBigDealLoader(fundList, quote, adapter);
        }
        adapter.setItems(fundList);
        // Refreshes only when nothing is loaded yet, so a recreated view that kept its items does
        // not reload them.
        if (fundList.size() == 0) {
            bindRefresh(refreshLayout);
        }
    }

    public void bindRefresh(SmartRefreshLayout refreshLayout) {
        // Uses presenter, so setupAdapter must have run before this is called.
        presenter.refreshData(refreshLayout);
    }


    public void bindLoadMore(SmartRefreshLayout refreshLayout) {
        presenter.loadMoreData(refreshLayout);
    }

    private void loadBigDeals() {
        SNBFRequestPolicy requestPolicy = new SNBFRequestPolicy();
        requestPolicy.setPriority(SNBFRequestPolicy.Priority.HIGH);
        // Requests the current quote for the symbol. On success the quote goes through
        // onQuoteLoaded to bindQuote. On failure a network-error toast appears, the header stays
        // unfilled and polling does not start.
        StockModuleManager.getInstance().getBasicApi().getStockQuote(quote.symbol, new HostBoundListener<StockQuote>(this) {
            @Override
            public void onResponse(StockQuote response) {
                onQuoteLoaded(response);
            }

            @Override
            public void onErrorResponse(SNBFClientException error) {
                ErrorNotifier.showToast(getString(R.string.net_error));
            }

            public void onQuoteLoaded(StockQuote quote) {
                bindQuote(quote);
            }
        });
    }

    private void bindQuote(StockQuote quote) {
        // A null response is ignored: the header stays as it was and polling is not started.
        if (quote == null) {
            return;
        }
        // The response replaces the quote field, which the header fields and polling read. It is
        // also used for the click target and for the tracking symbol.
        this.quote = quote;
        refreshQuoteViews();

        // Each loaded quote installs a new listener that replaces the previous one. The listener
        // builds the Stock from the quote it was created with.
        DebouncedClickListener clickListener = new DebouncedClickListener() {
            @Override
            protected void onSingleClick(View v) {
                StockDetailNavigator.openStockDetail(getContext(), new Stock(quote), "extra_come_from_type", "03010207", null);
            }
        };
        rootView.findViewById(R.id.big_deal_stock_info_layout).setOnClickListener(clickListener);


        // Polling starts only after a quote is known, because subscribeQuote builds its params
        // from the quote field.
        startPolling();
        TrackEvent event = new TrackEvent(2809, 1);
        event.addProperty("symbol", quote.symbol);
        EventFacade.report(event);
    }


    private void startPolling() {
        // Params are set before start so that polling begins with the current quote.
        subscribeQuote();
        refreshTimer.start();
    }

    private void subscribeQuote() {
        QuoteRequestParams param = new QuoteRequestParams(quote, 5);
        refreshTimer.setParams(param);
    }

    private void stopPolling() {
        refreshTimer.stop();
    }

    @Override
    public void onPause() {
        super.onPause();
        // The flag is set first so that onResume knows to restart polling.
        paused = true;
        stopPolling();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (paused) {
            // Restarts with params rebuilt from the latest quote.
            startPolling();
        }
        paused = false;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unbinds whenever onViewCreated bound the service.
        if (serviceBound) {
            // The flag is cleared before unbinding, so a second pass here cannot unbind again.
            serviceBound = false;
            getActivity().unbindService(serviceConnection);
        }
    }

    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // If the payload is not a MessageChannel, stockService keeps its previous value, which
            // is null on first connect, and that value is what gets bound.
            Object payload = ((PayloadBinder) service).getPayload();
            if (payload instanceof MessageChannel) {
                stockService = (MessageChannel) payload;
            }

            refreshTimer.bindConnection(stockService);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            stockService = null;
            // Detaches the controller, so it no longer holds the lost channel.
            refreshTimer.bindConnection(null);
        }
    };

    /**
     * Called with pushed snapshots. Snapshots for other symbols are ignored, and a match is merged
     * into the quote in place before the header is redrawn.
     */
    public void onQuoteUpdate(QuoteSnapshot snapshot) {
        if (TextUtils.equals(snapshot.symbol, quote.symbol)) {
            quote.updateQuotec(snapshot);
            refreshQuoteViews();
        }
    }

    private void refreshQuoteViews() {
        nameView.setText(quote.name);
        priceView.setText(StockUtils.formatPrice(quote.getTickSize(), quote.current));
        // The price colour compares the current price with the last close. For example, 10.5
        // against 10.0 selects the greater code, and 10.0 against 10.0 selects the equal code.
        if (quote.getCurrent() > quote.getLastClose()) {
            priceView.setTextColor(colorProvider.getGreaterCode());
        } else if (quote.getCurrent() < quote.getLastClose()) {
            priceView.setTextColor(colorProvider.getLessCode());
        } else {
            priceView.setTextColor(colorProvider.getEqualCode());
        }

        changeView.setText(TextFormatter.formatSignedAmount(quote.change));
        // The change and percent colours are resolved from their own values, and percent is shown
        // with 2 decimals.
        changeView.setTextColor(colorProvider.resolveCode(quote.change));
        percentView.setText(TextFormatter.formatSignedPercent(quote.percent, 2));
        percentView.setTextColor(colorProvider.resolveCode(quote.percent));
    }
}
