/*
 * Shows one stock's industry comparison as tabbed lists, one tab per indicator key of the pager
 * adapter. onViewCreated reads the stock, industry code and type from the arguments, connects the
 * pager to the tab indicator and asks the presenter for either the new or the legacy comparison.
 * The view callbacks showIndustryCompare and showNewIndustryCompare build each tab the same way:
 * copy the result, sort and rank it by that tab's key, mark the viewed stock, add a header, then
 * fill the list. Selecting a page reports two tracking events, and the listener is detached in
 * onDestroyView.
 */
package com.sollenex.android.stockmodule.stockdetail.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.viewpager.widget.ViewPager;

import com.viewpagerindicator.TabPageIndicator;
import com.sollenex.android.commonui.util.ErrorNotifier;
import com.sollenex.android.common.widget.SwitchSwipeEnableViewPager;
import com.sollenex.android.event.EventFacade;
import com.sollenex.android.event.TrackEvent;
import com.sollenex.android.stockmodule.StockCodeMapper;
import com.sollenex.android.stockmodule.R;
import com.sollenex.android.stockmodule.model.F10IndustryCompareBean;
import com.sollenex.android.stockmodule.model.IndustryComparisonStock;
import com.sollenex.android.stockmodule.quotecenter.adapter.IndustryComparisonAdapter;
import com.sollenex.android.stockmodule.quotecenter.industry.IndustryCompareContract;
import com.sollenex.android.stockmodule.quotecenter.industrycompare.IndustryComparePresenterImpl;
import com.sollenex.android.stockmodule.stockdetail.adapter.IndustryComparePagerAdapter;
import com.sollenex.android.stockmodule.util.IndustryComparison;
import com.sollenex.gear.util.DateUtil;
import com.sollenex.stock.StockDetailNavigator;
import com.sollenex.temp.classes.Presenter;
import com.sollenex.temp.classes.PresenterFragment;
import com.sollenex.temp.stock.Stock;
import com.sollenex.temp.stock.StockQuote;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public class IndustryCompareFragment extends PresenterFragment implements IndustryCompareContract.IndustryCompareView {

    /**
     * Parcelled stock from the arguments: its name forms the title and finds the self row in every
     * tab, and its symbol drives the legacy load.
     */
    private StockQuote stock = null;
    /**
     * Passed only to the legacy load and may be null when the argument is absent.
     */
    private String industryCode = null;

    private TabPageIndicator indicator;
    private SwitchSwipeEnableViewPager pager;

    private IndustryComparePagerAdapter adapter;

    /**
     * Starts as "" but is overwritten by getString, which can return null, so later checks must
     * allow null.
     */
    private String type = "";



    @Override
    public Presenter createPresenter() {
        // newPresenter() only builds a new presenter bound to this view.
        return newPresenter();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework attaches the returned view itself.
        return  inflater.inflate(R.layout.fragment_stock_industry_comparison, container, false);
    }


    @Override
    public void onViewCreated(@NotNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // 1 检查intent extra
        if (getArguments() == null || getArguments().getParcelable("extra_stock") == null) {
            getActivity().finish();
            return;
        }
        this.stock = getArguments().getParcelable("extra_stock");
        this.industryCode = getArguments().getString("extra_industry_code");
        this.type = getArguments().getString("extra_type");
        // 2 设置标题 加载数据
        setTitleText(stock.name + "—行业对比");
        indicator = (TabPageIndicator) findViewById(R.id.indicator);
        pager = (SwitchSwipeEnableViewPager) findViewById(R.id.pager);
        adapter = new IndustryComparePagerAdapter(getActivity(), type);
        pager.setAdapter(adapter);
        indicator.setViewPager(pager);
        // Keeping every page alive lets the show callbacks reach each page through
        // pager.getChildAt(i) for all indexes up to getCount.
        pager.setOffscreenPageLimit(adapter.getCount());
        // Only the exact value "type_new_industry_compare" selects the new load. Null, empty or
        // any other value falls back to the legacy load by symbol and industry code.
        if(type!=null && !TextUtils.isEmpty(type) && TextUtils.equals(type,"type_new_industry_compare")){
            ((IndustryCompareContract.IndustryComparePresenter) presenter).loadNewIndustryCompare(stock);
        }else{
            ((IndustryCompareContract.IndustryComparePresenter) presenter).loadIndustryCompare(stock.symbol, industryCode);
        }
        // Both show callbacks dismiss this dialog as their first step, so it also closes when the
        // result comes back null.
        showRequestingDialog();
        pager.addOnPageChangeListener(pageChangeListener);
    }

    @Override
    public void onDestroyView() {
        // pager is still null if onViewCreated returned early for missing arguments.
        if (pager != null) {
            pager.removeOnPageChangeListener(pageChangeListener);
        }
        super.onDestroyView();
    }


    public IndustryCompareContract.IndustryComparePresenter newPresenter() {
        return new IndustryComparePresenterImpl(this);
    }

    /**
     * Only onPageSelected does any work; the scroll callbacks are empty.
     */
    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            // Each selection sends two events, and both carry the selected tab's title as
            // tab_name.
            TrackEvent event =new TrackEvent(1604,1);
            event.addProperty("tab_name",adapter.getPageTitle(position).toString());
            EventFacade.report(event);

            TrackEvent trackEvent = new TrackEvent(1600,114);
            trackEvent.addProperty("tab_name",adapter.getPageTitle(position).toString());
            EventFacade.report(trackEvent);
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };

    @Override
    public void showIndustryCompare(List<IndustryComparisonStock> result, IndustryComparisonStock updatedStock, String industryName) {
        // The dialog is dismissed before the null check, so an empty response still clears it.
        dismissLoadingDialog();
        if (result == null || updatedStock == null) {
            return;
        }
        // One pass per tab, where tab i uses adapter.indicatorKeys[i]. This relies on pager child
        // i being page i.
        for (int i = 0; i < adapter.getCount(); i++) {
            ListView pagerchild = (ListView) ((pager.getChildAt(i))).findViewById(R.id.list_view);

            // Each element is cloned as well as the list, so any rank that is sorted or written
            // for this tab's indicator stays in objects that belong only to this tab.
            List<IndustryComparisonStock> stockList = new ArrayList<>();
            for (IndustryComparisonStock s : result) {
                try {
                    // If a clone fails, that stock is dropped from this tab only, and the header
                    // count then reflects the shorter list.
                    stockList.add(s.clone());
                } catch (CloneNotSupportedException e) {
                    ErrorNotifier.showError(e);
                }
            }

            String indicator = adapter.indicatorKeys[i];
            IndustryComparison.sortStocks(stockList, indicator);
            IndustryComparison.updateComparisonRanks(stockList, indicator);
            // The marked position is not used here, unlike in the new path.
            IndustryComparison.markSelfStock(stockList, stock.name);

            // The header is added before the items are handed to the wrapped adapter inside the
            // list's HeaderViewListAdapter.
            addIndustryHeader(pagerchild, updatedStock, stockList, indicator, industryName);
            ((IndustryComparisonAdapter) ((HeaderViewListAdapter) pagerchild.getAdapter()).getWrappedAdapter()).addItems(stockList);
        }
    }

    @Override
    public void showNewIndustryCompare(List<IndustryComparisonStock> result, IndustryComparisonStock updatedStock, F10IndustryCompareBean bean) {
        dismissLoadingDialog();
        if (result == null || updatedStock == null) {
            return;
        }
        for (int i = 0; i < adapter.getCount(); i++) {
            ListView pagerchild = (ListView) ((pager.getChildAt(i))).findViewById(R.id.list_view);

            List<IndustryComparisonStock> stockList = new ArrayList<>();
            for (IndustryComparisonStock s : result) {
                try {
                    stockList.add(s.clone());
                } catch (CloneNotSupportedException e) {
                    ErrorNotifier.showError(e);
                }
            }

            String indicator = adapter.indicatorKeys[i];
            IndustryComparison.sortStocks(stockList, indicator);
            IndustryComparison.updateComparisonRanks(stockList, indicator);
            // The self stock's index after sorting becomes the rank shown in the header.
            int position = IndustryComparison.markSelfStock(stockList, stock.name);

            addNewIndustryHeader(pagerchild, updatedStock, stockList, indicator, position, bean);
            ((IndustryComparisonAdapter) ((HeaderViewListAdapter) pagerchild.getAdapter()).getWrappedAdapter()).addItems(stockList);
        }
    }

    private void addIndustryHeader(ListView list, IndustryComparisonStock selfStock,
                                   List<IndustryComparisonStock> allStock, String indicator, String industryName) {
        // The top stock is the one compared against the self stock in the header row.
        IndustryComparisonStock topStock = IndustryComparison.findLargestRatioStock(allStock, indicator);
        View header = LayoutInflater.from(getContext()).inflate(
                R.layout.stock_industry_comparison_list_header, null, false);
        TextView indicatorTv = header.findViewById(R.id.industry_info);
        // The count comes from the copied list, so any stocks that failed to clone are not
        // counted.
        indicatorTv.setText(getString(R.string.industry_info, industryName, String.valueOf(allStock.size())));
        LinearLayout headerLay = (LinearLayout) header;
        View itemView = IndustryComparison.createComparisonItemViewAlt(getContext(), selfStock, topStock, indicator);
        // Index 0 puts the comparison row above the inflated header's own content.
        headerLay.addView(itemView, 0);
        list.addHeaderView(header);
    }

    private void addNewIndustryHeader(ListView list, IndustryComparisonStock selfStock, List<IndustryComparisonStock> allStock, String indicator, int rank, F10IndustryCompareBean bean) {
        IndustryComparisonStock topStock = IndustryComparison.findLargestRatioStock(allStock, indicator);
        View header = LayoutInflater.from(getContext()).inflate(R.layout.stock_industry_comparison_list_new_header, null, false);
        TextView industry =header.findViewById(R.id.industry);
        TextView rankView =header.findViewById(R.id.rank);
        TextView report_time =header.findViewById(R.id.report_time);
        industry.setText(bean.getIndName() == null ? "" : bean.getIndName());
        industry.setOnClickListener(new com.sollenex.android.stockmodule.click.DebouncedClickListener() {
            @Override
            protected void onSingleClick(View v) {
                // A click does nothing unless the context and all three industry fields are
                // present.
                if(null == getContext() || null == bean){
                    return;
                }
                if (null == bean.getIndClass() || null == bean.getIndCode() || null == bean.getIndName()){
                    return;
                }
                // Opens the industry itself as a stock detail from its code, passing the mapper's
                // sort code for 4.
                StockDetailNavigator.openStockDetail(getContext(), new Stock(bean.getIndCode()), "extra_come_from_type",
                        StockCodeMapper.getSortCode(4), null);
            }
        });
        // The zero-based rank is shown one-based: index 0 in a list of 25 shows "1/25".
        rankView.setText((rank + 1) + "/" + allStock.size());
        // For special metrics the header shows the quote time formatted as MM-dd HH:mm. For other
        // metrics it shows the report name. Either one falls back to an empty string when missing.
        if (IndustryComparison.isSpecialMetric(indicator)) {
            report_time.setText(bean != null && bean.getQuoteTime() != null ?
                    DateUtil.formatDate(new Date(bean.getQuoteTime()), "MM-dd HH:mm") : "");
        } else {
            report_time.setText(bean!=null && bean.getReportName()!=null?bean.getReportName() : "");
        }
        LinearLayout headerLay = (LinearLayout) header;
        View itemView = IndustryComparison.createComparisonItemView(getContext(), selfStock, topStock, indicator);
        // Index 2 places the comparison row after the header's first two children.
        headerLay.addView(itemView, 2);
        list.addHeaderView(header);
    }

}
