/*
 * Hosts one index-quote tab. newInstance packs the tab name, selected page and quote list into the
 * arguments, and onViewCreated reads them back and wires the chart press listener, container and
 * data channel into the inflated StockIndexQuoteView. resetViewForDataUpdate rebinds and refreshes
 * that view whenever the tab becomes visible, or when it resumes while it is the selected page.
 * onPause puts the line mode back to 1 and pauses the view. The setters store their values in
 * fields, so they still apply when the view only appears later.
 */
package com.sollenex.android.stockmodule.stockdetail.view;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.sollenex.android.stockchart.listener.PressListener;
import com.sollenex.android.stockmodule.R;
import com.sollenex.temp.AppBaseFragment;
import com.sollenex.temp.stock.MessageChannel;
import com.sollenex.temp.stock.StockQuote;

import java.util.ArrayList;

/**
 * Hosts one StockIndexQuoteView tab. Quotes, tab name and selected page come from the arguments bundle
 * built by newInstance.
 */
public class StockIndexQuoteFragment extends AppBaseFragment {

    private ArrayList<StockQuote> quoteList;
    private String tabName;
    private String selectPage;

    private StockIndexQuoteView indexView; // 指数视图
    private View contentView;
    /**
     * Line mode handed to the view on each refresh; onPause resets it to 1, so a mode chosen with
     * setIndexType lasts only until the fragment pauses.
     */
    private int indexType = 1;

    // 数据channel
    private MessageChannel service;

    /**
     * Read only in onViewCreated, so setChartPressListener must be called before the view is
     * created for the listener to reach the view.
     */
    private PressListener chartPressListener;
    private StockIndexQuoteView.OnIndexSelectedListener indexDetailClickListener;



    public static StockIndexQuoteFragment newInstance(String selectPageName, String tabName, ArrayList<String> tabList, ArrayList<StockQuote> dataList) {
        StockIndexQuoteFragment fragment = new StockIndexQuoteFragment();
        Bundle args = new Bundle();
        args.putString("tabName", tabName);
        args.putString("selectPage", selectPageName);
        args.putParcelableArrayList("quoteList", dataList);
        args.putStringArrayList("tabList", tabList);
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater layoutInflater, @Nullable ViewGroup viewGroup, @Nullable Bundle bundle) {
        contentView = layoutInflater.inflate(R.layout.fragment_stock_index_quote, viewGroup, false);
        return contentView;

    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle bundle) {
        super.onViewCreated(view, bundle);

        // Without arguments the index view is never looked up, so indexView stays null and the
        // null-checked methods below do nothing.
        if (getArguments() != null) {
            tabName = getArguments().getString("tabName");
            quoteList = getArguments().getParcelableArrayList("quoteList");
            selectPage = getArguments().getString("selectPage");

            indexView = (StockIndexQuoteView) findViewById(R.id.stock_index_quote_view);
            if (indexView != null) {
                indexView.setOnChartPressListener(chartPressListener);
                indexView.setContainerFragment(this);
                indexView.setService(service);
            }
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        // setUserVisibleHint can be called before the fragment is added, when onViewCreated has
        // not run and indexView is still null, so it returns early then.
        if (!isAdded()) {
            return;
        }

        if (isVisibleToUser) {
            // tab切换到当前页时刷新
            resetViewForDataUpdate();
        }
    }
    // 重置并刷新数据
    private void resetViewForDataUpdate() {
        // 重置绑定
        this.indexView.setContainerFragment(this);
        this.indexView.setService(this.service);

        // 初始化指数view
        this.indexView.setLineMode(this.indexType);
        // The quote list from the arguments is handed over again on every refresh, and the detail
        // click listener is applied only here, not in onViewCreated.
        this.indexView.setStockQuoteList(this.quoteList);
        this.indexView.setOnIndexSelectedListener(this.indexDetailClickListener);
        // 刷新数据
        this.indexView.refreshData();
    }


    /**
     * Refreshes only when the selected page, from the arguments or setSelectPage, equals this
     * tab's name: selectPage "A" with tabName "A" refreshes, while an empty or null selectPage
     * never does.
     */
    @Override
    public void onResume() {
        super.onResume();

        // tab切换到当前页才更新
        if (!TextUtils.isEmpty(selectPage) && selectPage.equals(tabName)) {
            // 重置视图数据
            resetViewForDataUpdate();
        }

    }

    public void setSelectPage(String selectPage) {
        this.selectPage = selectPage;
    }

    public void pauseUpdates() {
        if (indexView != null) {
            indexView.stopRefresh();
        }
    }

    public void resumeUpdates() {
        if (indexView != null) {
            indexView.startRefresh();
        }
    }

    public void rebindContainer() {
        if (indexView != null) {
            indexView.setContainerFragment(this);
        }
    }

    /**
     * Stores the channel so onViewCreated can pass it on when the view appears later, and forwards
     * it at once if the view already exists, so either call order works.
     */
    public void setService(MessageChannel service) {
        this.service = service;
        if (indexView !=  null) indexView.setService(service);

    }

    public boolean isIndexReady() {
        return indexView.getState() == 1;
    }

    public void setChartPressListener(PressListener chartPressListener) {
        this.chartPressListener = chartPressListener;
    }

    public void setIndexDetailClickListener(StockIndexQuoteView.OnIndexSelectedListener indexDetailClickListener) {
        this.indexDetailClickListener = indexDetailClickListener;
    }

    public void setIndexType(int indexType) {
        this.indexType = indexType;

        if (indexView != null) {
            indexView.setLineMode(indexType);
        }
    }


    /**
     * The reset goes through setIndexType rather than the field, so the view's line mode returns
     * to 1 along with the stored value before the view pauses.
     */
    @Override
    public void onPause() {
        super.onPause();

        // 取消指数订阅
        if (indexView != null) {
            // 重设指数type
            setIndexType(1);

            indexView.pause();
        }

    }
}
