package com.sollenex.android.stockmodule.stockdetail.stockdetail;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.tabs.TabLayout;

import com.rensara.framework.router.RouterFacade;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.sollenex.android.foundation.http.ResponseListener;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.android.foundation.http.SNBFRequestPolicy;
import com.sollenex.android.stockmodule.R;
import com.sollenex.android.stockmodule.StockModuleManager;
import com.sollenex.android.stockmodule.TabTitle;
import com.sollenex.android.stockmodule.common.ui.fragment.StockQuoteFragment;
import com.sollenex.android.stockmodule.stockdetail.fragment.StockHeaderFragment;
import com.sollenex.android.stockmodule.stockdetail.fund.FundFragment;
import com.sollenex.temp.stock.MessageChannel;
import com.sollenex.temp.stock.QuoteSnapshot;
import com.sollenex.temp.stock.QuoteUpdateHours;
import com.sollenex.methodProvider.CoreMethodProvider;
import com.sollenex.methodProvider.StockPageProvider;
import com.sollenex.temp.stock.StockQuote;
import com.sollenex.util.StockUtils;

/**
 * One page of StockDetailActivity's pager: a StockHeaderFragment for the quote that
 * StockDetailPagerAdapter hands it, inside a refresh layout that the sub pages
 * (SDPageComponentFragment) use for load-more. A delayed fragment shows its quote only once
 * setQuote is called for it. Under the chart, StockDetailTabManager's tabs for the quote, the
 * selected tab's page shown below them.
 */
public class StockDetailFragment extends Fragment {

    private StockQuote quote;
    private int sourceType;
    private String tabName;
    private boolean delayedLoad;
    private MessageChannel channel;
    private SmartRefreshLayout refreshLayout;
    private NestedScrollView scrollView;
    private StockHeaderFragment headerFragment;
    public StockDetailChartFragment chartFragment;
    /** the chart of a fund quote, in place of chartFragment */
    public FundFragment fundFragment;
    private StockQuote fundQuote;
    private ActionHandler actionHandler;
    private TabLayout tabLayout;
    private StockDetailTabManager tabManager;
    private StockQuote tabQuote;
    private StockQuoteFragment shownPage;

    /**
     * An action of the page that had to wait for another screen (StockDetailActivity's request
     * 101) and is opened again for the page's quote when that screen returns.
     */
    public interface ActionHandler {
        void openAction(Activity activity, StockQuote quote);
    }

    public static StockDetailFragment newInstance(StockQuote quote, int sourceType, String tabName, boolean delayedLoad) {
        StockDetailFragment fragment = new StockDetailFragment();
        Bundle args = new Bundle();
        args.putParcelable("quote", quote);
        args.putInt("source_type", sourceType);
        args.putString("tab_name", tabName);
        args.putBoolean("delayed_load", delayedLoad);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null && quote == null) {
            quote = getArguments().getParcelable("quote");
            sourceType = getArguments().getInt("source_type");
            tabName = getArguments().getString("tab_name");
            delayedLoad = getArguments().getBoolean("delayed_load");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_stock_detail, container, false);
        refreshLayout = view.findViewById(R.id.stock_detail_refresh_layout);
        scrollView = view.findViewById(R.id.stock_detail_scroll_view);
        tabLayout = view.findViewById(R.id.stock_detail_tab_layout);
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                showPage((TabTitle) tab.getTag());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
        refreshLayout.setEnableLoadMore(false);
        refreshLayout.setOnRefreshListener(layout -> {
            showQuote();
            layout.finishRefresh();
        });
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        headerFragment = (StockHeaderFragment) getChildFragmentManager().findFragmentById(R.id.stock_header_container);
        if (headerFragment == null) {
            headerFragment = new StockHeaderFragment();
            getChildFragmentManager().beginTransaction().add(R.id.stock_header_container, headerFragment).commitNow();
        }
        if (!delayedLoad) {
            showQuote();
        }
    }

    public SmartRefreshLayout getRefreshLayout() {
        return refreshLayout;
    }

    public StockQuote getQuote() {
        return quote;
    }

    public void setQuote(StockQuote quote) {
        setQuote(quote, false);
    }

    /**
     * Shows the quote and asks for the page's own quote of its symbol; refresh also finishes a
     * pull-to-refresh in progress.
     */
    public void setQuote(StockQuote quote, boolean refresh) {
        this.quote = quote;
        delayedLoad = false;
        showQuote();
        requestQuote();
        if (refresh && refreshLayout != null) {
            refreshLayout.finishRefresh();
        }
    }

    /**
     * StockApi2.getStockQuoteDetail for the shown symbol: its answer takes the handed quote's place
     * in the header, chart and tabs, and its name goes in the title while this page is the one shown.
     */
    private void requestQuote() {
        final String symbol = quote == null ? null : quote.symbol;
        if (TextUtils.isEmpty(symbol)) {
            return;
        }
        StockModuleManager.getInstance().getBasicApi().getStockQuoteDetail(symbol, null, new SNBFRequestPolicy(), new ResponseListener<StockQuote>() {
            @Override
            public void onResponse(StockQuote answer) {
                if (answer == null || quote == null || !TextUtils.equals(symbol, quote.symbol) || getActivity() == null) {
                    return;
                }
                quote = answer;
                showQuote();
                TextView title = getActivity().findViewById(R.id.action_bar_stock_name);
                if (getUserVisibleHint() && title != null) {
                    title.setText(answer.name);
                }
            }

            @Override
            public void onErrorResponse(SNBFClientException e) {
            }
        });
    }

    /**
     * A pushed snapshot for the shown symbol, handed on to the header.
     */
    public void setQuote(QuoteSnapshot update, QuoteUpdateHours hours) {
        if (headerFragment != null) {
            headerFragment.updateQuote(update, hours);
        }
    }

    public void bindChannel(MessageChannel channel) {
        this.channel = channel;
    }

    /**
     * The pager hands a recycled fragment out for another position: it starts again from the top
     * and waits for its new quote.
     */
    public void reuse() {
        delayedLoad = true;
        if (scrollView != null) {
            scrollView.scrollTo(0, 0);
        }
    }

    public void onResumed() {
        showQuote();
    }

    private void showQuote() {
        if (headerFragment != null && quote != null) {
            headerFragment.setQuote(quote);
            showTabs();
        }
        if (headerFragment != null && quote != null && StockUtils.isFund(quote.type)) {
            if (fundFragment == null || fundQuote != quote) {
                fundFragment = FundFragment.newInstance(quote, false);
                fundQuote = quote;
                getChildFragmentManager().beginTransaction().replace(R.id.stock_chart_container, fundFragment).commitNow();
            }
            return;
        }
        if (headerFragment != null && quote != null && (chartFragment == null
                || chartFragment.getArguments().<StockQuote>getParcelable("quote") != quote)) {
            chartFragment = StockDetailChartFragment.newInstance(quote);
            fundFragment = null;
            getChildFragmentManager().beginTransaction().replace(R.id.stock_chart_container, chartFragment).commitNow();
        }
    }

    /**
     * A new quote gets its own tab manager: the old pages go, the first tab is selected.
     */
    private void showTabs() {
        if (tabManager != null && tabQuote == quote) {
            return;
        }
        if (tabManager != null) {
            FragmentTransaction ft = getChildFragmentManager().beginTransaction();
            tabManager.removePages(ft);
            ft.commitNow();
        }
        tabQuote = quote;
        shownPage = null;
        tabManager = new StockDetailTabManager(getContext(), quote, sourceType);
        tabLayout.removeAllTabs();
        for (TabTitle title : tabManager.getTabTitles()) {
            tabLayout.addTab(tabLayout.newTab().setText(title.value).setTag(title));
        }
    }

    private void showPage(TabTitle title) {
        StockQuoteFragment page = tabManager.getPage(title);
        FragmentTransaction ft = getChildFragmentManager().beginTransaction();
        if (shownPage != null) {
            shownPage.dispatchInvisible();
            ft.hide(shownPage);
        }
        if (page != null && page.isAdded()) {
            ft.show(page);
        } else if (page != null) {
            ft.add(R.id.stock_detail_tab_container, page);
        }
        ft.commitNow();
        shownPage = page;
        if (page != null) {
            page.dispatchVisible();
        }
    }

    public ActionHandler getActionHandler() {
        return actionHandler;
    }

    public void setActionHandler(ActionHandler actionHandler) {
        this.actionHandler = actionHandler;
    }

    /**
     * The action bar's more button: the stock page provider's more sheet for the shown quote.
     */
    public void showMore() {
        CoreMethodProvider provider = (CoreMethodProvider) RouterFacade.INSTANCE.getPlugin("App");
        StockPageProvider pageProvider = provider != null ? provider.getStockPageProvider() : null;
        if (pageProvider != null && quote != null && getActivity() != null) {
            pageProvider.bindQuoteDialog(quote, getActivity(), null);
        }
    }

    public void dismissPopups() {
        handleBackPress();
    }

    /**
     * Back closes the chart's open period list first; returns whether it did.
     */
    public boolean handleBackPress() {
        return chartFragment != null && chartFragment.getIndicatorFragment() != null
                && chartFragment.getIndicatorFragment().periodPopupManager.dismissPopup();
    }
}
