/*
 * Shows a stock's shareholder data as one vertical scroll of seven sub-views. Each sub-view gets
 * the same quote and the hosting activity, and loads and renders its own section. The quote and a
 * first-page flag come in through the fragment arguments set by newInstance, and they are read
 * only when the content view is first inflated. Every onCreateView call then runs initViews, which
 * binds all sub-views again and resets the scroll to the top.
 */
package com.sollenex.android.stockmodule.stockdetail.stockdetail.subpage.f10.cn;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.sollenex.android.stockmodule.R;
import com.sollenex.android.stockmodule.stockdetail.stockdetail.subpage.f10.cn.view.F10CNEquityPledgeView;
import com.sollenex.android.stockmodule.stockdetail.stockdetail.subpage.f10.cn.view.F10CNInstitutionHoldStockView;
import com.sollenex.android.stockmodule.stockdetail.stockdetail.subpage.f10.cn.view.F10CNShareHoldersScrollTableView;
import com.sollenex.android.stockmodule.stockdetail.stockdetail.subpage.f10.cn.view.F10CNSubShareHolderNumberView;
import com.sollenex.android.stockmodule.stockdetail.stockdetail.subpage.f10.cn.view.F10CNTopTenSubCirculateShareHoldersView;
import com.sollenex.community.bottomSheet.SNBNestedScrollView;
import com.sollenex.temp.stock.StockQuote;

public class F10CNShareHolderFragment extends F10CNBaseFragment {


    /**
     * Filled from the "quote" argument when the view is first inflated. If the fragment was built
     * without arguments it stays null and is passed as null to every sub-view.
     */
    private StockQuote quote;

    private SNBNestedScrollView scrollView;

    private F10CNShareHoldersScrollTableView subShareHoldersChangeTable;
    private F10CNShareHoldersScrollTableView restrictsTable;
    private F10CNSubShareHolderNumberView shareHolderNumberView;
    private F10CNTopTenSubCirculateShareHoldersView subShareHoldersView;
    private F10CNTopTenSubCirculateShareHoldersView circulateShareHoldersView;
    private F10CNInstitutionHoldStockView institutionHoldView;
    private F10CNEquityPledgeView equityPledgeView;
    private boolean isFirstPage = false;


    @Override
    protected void onUserVisible() {
    }

    /**
     * Values travel in a Bundle rather than a constructor so the framework can recreate the
     * fragment with them. The keys "quote" and "isFirstPage" must match the ones read in
     * onCreateView.
     */
    public static F10CNShareHolderFragment newInstance(StockQuote stockQuote, boolean isFirstPage) {
        F10CNShareHolderFragment fragment = new F10CNShareHolderFragment();
        Bundle args = new Bundle();
        args.putParcelable("quote", stockQuote);
        args.putBoolean("isFirstPage", isFirstPage);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        // contentView survives view recreation, so inflation and argument reading happen only
        // once. Later calls reuse the same view tree, but initViews below still runs each time and
        // binds every sub-view again.
        if (contentView == null) {
            contentView = inflater
                    .inflate(R.layout.fragment_f10_cn_share_holder_info, container, false);
            if (getArguments() != null) {
                quote = getArguments().getParcelable("quote");
                isFirstPage = getArguments().getBoolean("isFirstPage");
            }
        }
        initViews();
        return contentView;
    }

    /**
     * Looks up every sub-view in contentView and binds each to the quote and the activity. It
     * assumes contentView is already inflated.
     */
    private void initViews() {
        scrollView = contentView.findViewById(R.id.share_holder_scroll);
        subShareHoldersChangeTable = contentView.findViewById(R.id.sub_share_holders_change_scroll_table_view);
        institutionHoldView = contentView.findViewById(R.id.institution_hold_stock);
        equityPledgeView = contentView.findViewById(R.id.equity_pledge_view);
        subShareHoldersView = contentView.findViewById(R.id.sub_share_holders_view);
        circulateShareHoldersView = contentView.findViewById(R.id.sub_circulate_share_holders_view);
        restrictsTable = contentView.findViewById(R.id.sub_share_holders_restricts_scroll_table_view);
        shareHolderNumberView = contentView.findViewById(R.id.sub_share_holders_number_view);

        institutionHoldView.bind(quote, getActivity());

        equityPledgeView.setStock(quote, getActivity());


        // The same view class serves two sections here, told apart only by the integer passed (0
        // or 1). The two scroll tables below work the same way with 1 and 2.
        subShareHoldersView.bindStockQuote(quote, 0, getActivity());
        circulateShareHoldersView.bindStockQuote(quote, 1, getActivity());

        subShareHoldersChangeTable.bind(quote, 1, getActivity());
        restrictsTable.bind(quote, 2, getActivity());

        shareHolderNumberView.setData(quote, getActivity());

        // Makes the change table focusable and gives it focus before the scroll position is reset
        // to the top.
        subShareHoldersChangeTable.setFocusable(true);
        subShareHoldersChangeTable.setFocusableInTouchMode(true);
        subShareHoldersChangeTable.requestFocus();

        scrollToTop();
    }


    @Override
    public void onShow() {
        super.onShow();

    }

    @Override
    public void onHide() {
        super.onHide();

    }



    @Override
    public void onDestroyView() {
        super.onDestroyView();

    }


    @Override
    protected void loadData() {
    }

    /**
     * The parent tab page can call this right after committing this fragment, before onCreateView
     * has run. In that case scrollView is still null and the call does nothing.
     */
    @Override
    protected void scrollToTop() {
        if (scrollView == null) {
            return;
        }
        scrollView.scrollTo(0, 0);
    }
}
