/*
 * Shows a fund's basic facts on a single layout. initArguments derives the request code from the
 * quote symbol, and loadData binds the scroll view and nine text views. initView, and onVisible
 * while no detail is held, request the fund detail. A response with result_code 0 is parsed with
 * Gson into a FundDetail, stored, and written into the views. Once a detail is stored, later
 * onVisible calls only refill the views from it.
 */
package com.sollenex.android.stockmodule.stockdetail.stockdetail.subpage.f10;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.rensara.framework.base.GsonHolder;
import com.rensara.framework.log.debug.LogManager;
import com.sollenex.android.foundation.http.ResponseListener;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.android.stockmodule.StockModuleManager;
import com.sollenex.android.stockmodule.R;
import com.sollenex.android.stockmodule.TabTitle;
import com.sollenex.fund.commonlib.model.fund.FundDetail;
import com.sollenex.android.stockmodule.stockdetail.stockdetail.StockDetailBasePage;
import com.sollenex.community.bottomSheet.SNBBottomSheetBehavior;
import com.sollenex.community.bottomSheet.SNBNestedScrollView;
import com.sollenex.temp.stock.StockQuote;

public class F10MarketPage extends StockDetailBasePage {
    /**
     * Lower-cased symbol with every "f" removed, not only a leading one; for example "F000001"
     * becomes "000001".
     */
    String symbolCode;

    /**
     * Null until a successful response; onVisible uses this to decide between fetching again and
     * refilling the views.
     */
    FundDetail fundDetail;

    TextView fundNameView;
    TextView fundCodeView;
    TextView fundTypeView;
    TextView fundUpTimeView;
    TextView fundAmountView;
    TextView fundStarView;
    TextView fundManagerView;
    TextView fundCompanyView;
    TextView fundBankView;

    private SNBNestedScrollView nestedScrollView;
    final String fundTag = "fund";

    public static F10MarketPage newInstance(StockQuote stockQuote, TabTitle pageTitle) {
        F10MarketPage sf = new F10MarketPage();

        Bundle args = new Bundle();
        args.putParcelable("quote", stockQuote);
        args.putString("title", pageTitle.value);
        sf.setArguments(args);

        return sf;
    }

    @Override
    public void initArguments() {
        super.initArguments();

        if (stockQuote != null) {
            // A quote without a symbol would throw here, since toLowerCase is called directly on
            // it.
            symbolCode = stockQuote.symbol.toLowerCase().replace("f", "");
        }
    }

    @Override
    public void loadContent() {
        // Depends on loadData having assigned nestedScrollView.
        nestedScrollView.scrollTo(0, 0);
    }

    @Override
    public void initView() {
        loadFundDetail();
    }

    @Override
    public int getLayoutId() {
        return R.layout.fund_simple_info;
    }

    @Override
    public void loadData() {
        nestedScrollView = (SNBNestedScrollView) findViewInLayout(R.id.nested_scroll_view);

        fundNameView = (TextView) findViewInLayout(R.id.fund_name);
        fundCodeView = (TextView) findViewInLayout(R.id.fund_code);
        fundTypeView = (TextView) findViewInLayout(R.id.fund_type);
        fundUpTimeView = (TextView) findViewInLayout(R.id.fund_up_time);
        fundAmountView = (TextView) findViewInLayout(R.id.fund_amount);
        fundStarView = (TextView) findViewInLayout(R.id.fund_star);
        fundManagerView = (TextView) findViewInLayout(R.id.fund_manager);
        fundCompanyView = (TextView) findViewInLayout(R.id.fund_company);
        fundBankView = (TextView) findViewInLayout(R.id.fund_bank);
    }

    @Override
    public void onVisible() {
        // Fetches again on each visible event until a detail has been stored, so an earlier
        // failure is retried the next time the page becomes visible.
        if (fundDetail == null) {
            loadFundDetail();
        } else {
            fillFundInfo();
        }
    }

    @Override
    public void onInvisible() {

    }

    @Override
    public void dispatchInvisible() {
        super.dispatchInvisible();

        if (nestedScrollView != null) {
            nestedScrollView.onPageInvisible();
        }
    }

    public void setBottomSheetBehavior(SNBBottomSheetBehavior<View> behavior) {
        if (nestedScrollView != null) {
            nestedScrollView.setBottomSheetBehavior(behavior);
        }
    }

    public void loadFundDetail() {
        StockModuleManager.getInstance().getFundApi().fetchFundDetail(symbolCode, new ResponseListener() {
            @Override
            public void onResponse(Object obj) {
                handleFundResponse((JsonObject) obj);
            }

            public void handleFundResponse(JsonObject response) {
                // A missing or non-zero result_code is dropped silently, leaving fundDetail null
                // and the views unchanged.
                if (response.has("result_code") && response.get("result_code").getAsInt() == 0) {
                    FundDetail detail = GsonHolder.GsonProvider.getGson().fromJson(response.get("data").getAsJsonObject(), FundDetail.class);
                    fundDetail = detail;
                    fillFundInfo();
                }
            }

            @Override
            public void onErrorResponse(SNBFClientException error) {
                // Errors are only logged at debug level; the page shows nothing to the user.
                LogManager.instance.debug(error.getLocalizedMessage());
            }
        });
    }

    void fillFundInfo() {
        // Guards calls from onVisible made before any detail has loaded.
        if (fundDetail == null) return;

        fundNameView.setText(fundDetail.fd_name);
        // The "F" that initArguments stripped from the symbol is put back in front of the fund
        // code for display.
        fundCodeView.setText("F" + fundDetail.fd_code);
        fundTypeView.setText(fundDetail.type_desc);
        fundUpTimeView.setText(fundDetail.found_date);
        fundAmountView.setText(fundDetail.totshare);
        fundStarView.setText(fundDetail.rating_desc);
        fundManagerView.setText(fundDetail.manager_name);
        fundCompanyView.setText(fundDetail.keeper_name);
        fundBankView.setText(fundDetail.trup_name);
    }
}
