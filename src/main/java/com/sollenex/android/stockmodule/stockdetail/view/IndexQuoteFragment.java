/*
 * Hosts one StockIndexQuoteView tab and relays settings and refresh requests to it. The arguments
 * from newInstance are read in onViewCreated, where the view is looked up and given the listeners,
 * the service and the never-show flag stored so far. Setters called before the view exists only
 * store their value; once it exists they also forward it. A refresh pushes the container, service,
 * display mode and quote list into the view and asks it to reload. It runs when the tab becomes
 * visible or when setSelectPage names this tab.
 */
package com.sollenex.android.stockmodule.stockdetail.view;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.sollenex.android.stockchart.listener.PressListener;
import com.sollenex.android.stockmodule.R;
import com.sollenex.temp.AppBaseFragment;
import com.sollenex.temp.stock.MessageChannel;
import com.sollenex.temp.stock.StockQuote;

import java.util.ArrayList;

import org.jetbrains.annotations.NotNull;

public class IndexQuoteFragment extends AppBaseFragment {

    public String tabName;
    private View rootView;
    private ArrayList<StockQuote> quoteList;
    private StockIndexQuoteView quoteView;
    private MessageChannel service;
    private String selectPage;
    private PressListener chartPressListener;
    private StockIndexQuoteView.OnSingleLineViewClickListener singleLineClickListener;
    private boolean singleLineNeverShow = false;
    private StockIndexQuoteView.OnRefreshSelectedQuoteListener refreshListener;
    private StockIndexQuoteView.OnIndexSelectedListener indexListener;
    private int displayMode = 1;
    private ArrayList<String> tabList;

    /**
     * Packs all four values into the argument bundle, so they are kept with the fragment; none of
     * them is read until onViewCreated.
     */
    public static IndexQuoteFragment newInstance(String selectPage, String tabName, ArrayList<String> tabList,
                                                 ArrayList<StockQuote> list) {
        IndexQuoteFragment newFragment = new IndexQuoteFragment();
        Bundle args = new Bundle();
        args.putString("tabName", tabName);
        args.putString("selectPage", selectPage);
        args.putParcelableArrayList("quoteList", list);
        args.putStringArrayList("tabList", tabList);
        newFragment.setArguments(args);
        return newFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_stock_index_quote_container, container, false);
        return rootView;
    }

    /**
     * Until this runs, tabName and quoteList stay null. Listener fields are applied here because
     * their setters may have run earlier, while quoteView was still null.
     */
    @Override
    public void onViewCreated(@NotNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (getArguments() != null) {
            tabName = getArguments().getString("tabName");
            quoteList = getArguments().getParcelableArrayList("quoteList");
            tabList = getArguments().getStringArrayList("tabList");
            selectPage = getArguments().getString("selectPage");
            // The null check skips all wiring when the layout has no view with this id.
            quoteView = (StockIndexQuoteView) findViewInLayout(R.id.stock_index_quote_view);
            if (null != quoteView) {
                quoteView.setSingleLineNeverShow(singleLineNeverShow);
                quoteView.setOnChartPressListener(chartPressListener);
                quoteView.setOnSingleLineViewClickListener(singleLineClickListener);
                quoteView.setContainerFragment(this);
                if (service != null) {
                    quoteView.setService(service);
                }
                quoteView.setOnRefreshSelectedQuoteListener(refreshListener);
                quoteView.setOnIndexSelectedListener(indexListener);
                quoteView.setContainerFragment(this);
            }
        }
    }

    /**
     * Skips the refresh while the fragment is not added. A refresh runs only when the tab turns
     * visible, not when it turns hidden.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (!isAdded()) return;

        if (isVisibleToUser) {
            refreshQuotes();
        }
    }

    /**
     * Container, service and mode are set before the list is handed over and refreshData is
     * called, so the reload uses current settings. quoteView is used here without a null check, so
     * it must already be set.
     */
    private void refreshQuotes() {
        quoteView.setContainerFragment(this);
        if (service != null) {
            quoteView.setService(service);
        }
        quoteView.setLineMode(displayMode);
        quoteView.setStockQuoteList(quoteList);
        quoteView.refreshData();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    public void setSelectPage(String selectPage) {
        this.selectPage = selectPage;
        refreshIfSelected();
    }

    /**
     * Refreshes only when the selected page equals this fragment's tabName. For example, "A" on
     * tab "A" refreshes and "B" does not; a null or empty selection never refreshes.
     */
    private void refreshIfSelected() {
        if (!TextUtils.isEmpty(selectPage) && selectPage.equals(tabName)) {
            refreshQuotes();
        }
    }

    public void startRefresh() {
        if (null != quoteView) {
            quoteView.startRefresh();
        }
    }

    public void stopRefresh() {
        if (null != quoteView) {
            quoteView.stopRefresh();
        }
    }

    public void setService(MessageChannel service) {
        this.service = service;
        if (null != quoteView) {
            quoteView.setService(service);
        }
    }

    /**
     * True when the view reports state 1. quoteView is read without a check, so call this only
     * after the view is created.
     */
    public boolean isLoading() {
        return (quoteView.getState() == 1);
    }

    public void setChartPressListener(PressListener chartPressListener) {
        this.chartPressListener = chartPressListener;
        if (null != quoteView) {
            quoteView.setOnChartPressListener(chartPressListener);
        }
    }

    public void setOnSingleLineViewClickListener(StockIndexQuoteView.OnSingleLineViewClickListener listener) {
        this.singleLineClickListener = listener;
        if (null != quoteView) {
            quoteView.setOnSingleLineViewClickListener(listener);
        }
    }

    /**
     * The value is stored so that refreshQuotes applies it again later. It starts at 1.
     */
    public void setDisplayMode(int displayMode) {
        this.displayMode = displayMode;
        if (null != quoteView) {
            quoteView.setLineMode(displayMode);
        }
    }

    /**
     * Resets the mode to 1 through setDisplayMode before pausing the view, so the stored field is
     * also 1 when the tab next refreshes.
     */
    @Override
    public void onPause() {
        super.onPause();

        if (null != quoteView) {
            setDisplayMode(1);
            quoteView.pause();
        }
    }

    public void setSingleLineNeverShow(boolean singleLineNeverShow) {
        this.singleLineNeverShow = singleLineNeverShow;
        if (null != quoteView) {
            quoteView.setSingleLineNeverShow(singleLineNeverShow);
        }
    }

    public void setOnRefreshSelectedQuoteListener(StockIndexQuoteView.OnRefreshSelectedQuoteListener listener) {
        refreshListener = listener;
        if (null != quoteView) {
            quoteView.setOnRefreshSelectedQuoteListener(refreshListener);
        }
    }

    public void setIndexListener(StockIndexQuoteView.OnIndexSelectedListener listener) {
        indexListener = listener;
        if (null != quoteView) {
            quoteView.setOnIndexSelectedListener(listener);
        }
    }

    /**
     * Points the view back at this fragment as its container; it does nothing before the view
     * exists.
     */
    public void rebindContainer() {
        if (null != quoteView) {
            quoteView.setContainerFragment(this);
        }
    }

    /**
     * Returns the view's inner selection, or 0 while the view does not exist yet.
     */
    public int getInnerSelectIndex() {
        if (null != quoteView) {
            return quoteView.getInnerSelectIndex();
        }
        return 0;
    }

}
