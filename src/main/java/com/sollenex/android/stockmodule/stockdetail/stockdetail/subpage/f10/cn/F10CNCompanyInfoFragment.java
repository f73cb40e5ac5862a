/*
 * Displays a stock's company information in three sections: the executive introduction, executive
 * holding changes and held-stock detail. onCreateView reads the quote from arguments and inflates
 * the layout once per instance. initViews then binds the quote, requests the shareholders data and
 * scrolls to the top. The single response is split into three JSON arrays, and each array is
 * parsed with Gson into its list and handed to its view. When an array is absent or empty, that
 * view switches to its empty state instead. A failed request or an empty object puts all three
 * sections into their empty states.
 */
package com.sollenex.android.stockmodule.stockdetail.stockdetail.subpage.f10.cn;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.rensara.framework.base.GsonHolder;
import com.sollenex.android.client.HostBoundListener;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.android.stockmodule.StockModuleManager;
import com.sollenex.android.stockmodule.R;
import com.sollenex.android.stockmodule.model.f10.cn.F10CNContorllerDetail;
import com.sollenex.android.stockmodule.model.f10.cn.F10CNControllerHoldChangeDetail;
import com.sollenex.android.stockmodule.model.f10.cn.F10CNControllerHoldStock;
import com.sollenex.android.stockmodule.stockdetail.stockdetail.subpage.f10.cn.view.F10CNCompanyControllerHoldChangeView;
import com.sollenex.android.stockmodule.stockdetail.stockdetail.subpage.f10.cn.view.F10CNCompanyControllerHoldStockView;
import com.sollenex.android.stockmodule.stockdetail.stockdetail.subpage.f10.cn.view.F10CNCompanyDetailView;
import com.sollenex.android.stockmodule.stockdetail.stockdetail.subpage.f10.cn.view.F10CNCompanyManagerIntroView;
import com.sollenex.community.bottomSheet.SNBNestedScrollView;
import com.sollenex.temp.stock.StockQuote;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class F10CNCompanyInfoFragment extends F10CNBaseFragment {

    private F10CNCompanyDetailView companyDetailView;
    private F10CNCompanyControllerHoldChangeView controllerHoldChangeView;
    private F10CNCompanyControllerHoldStockView controllerHoldStockView;
    private F10CNCompanyManagerIntroView managerIntroView;
    private SNBNestedScrollView scrollView;

    private StockQuote stockQuote;
    /**
     * These three lists start empty and are replaced wholesale by the parsed Gson list on each
     * response that carries data; old and new entries are never merged.
     */
    private ArrayList<F10CNContorllerDetail> executiveList = new ArrayList<>();
    private ArrayList<F10CNControllerHoldChangeDetail> holdChangeList = new ArrayList<>();
    private ArrayList<F10CNControllerHoldStock> holdStockList = new ArrayList<>();
    private boolean isFirstPage = false;

    public static F10CNCompanyInfoFragment newInstance(StockQuote stockQuote, boolean isFirstPage) {
        F10CNCompanyInfoFragment fragment = new F10CNCompanyInfoFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable("quote", stockQuote);
        bundle.putBoolean("isFirstPage",isFirstPage);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Arguments are read on every onCreateView, so the quote is set again before initViews
        // binds it, even when the cached layout is reused.
        if (getArguments() != null) {
            stockQuote = getArguments().getParcelable("quote");
            isFirstPage = getArguments().getBoolean("isFirstPage");
        }
        // The layout is inflated only once per instance, but initViews below runs every time, so
        // each view is looked up again and the shareholders request is issued again.
        if (this.cachedContentView == null) {
            this.cachedContentView = inflater.inflate(R.layout.fragment_f10_cn_company_info, container, false);
        }
        initViews();
        return this.cachedContentView;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    public void initViews() {
        scrollView = this.cachedContentView.findViewById(R.id.scroll);
        companyDetailView = this.cachedContentView.findViewById(R.id.company_detail_view);
        controllerHoldChangeView = this.cachedContentView.findViewById(R.id.controller_hold_change_view);
        controllerHoldStockView = this.cachedContentView.findViewById(R.id.controller_hold_stock_view);
        managerIntroView = this.cachedContentView.findViewById(R.id.manager_intro_view);
        companyDetailView.bindStockQuote(stockQuote);
        companyDetailView.setFocusable(true);
        companyDetailView.setFocusableInTouchMode(true);
        companyDetailView.requestFocus();

        // The request is made before scrolling; its listener is constructed with this fragment,
        // and the sections are filled later when the reply arrives.
        loadExecutives();
        scrollToTop();

    }

    private void loadExecutives() {
        // Without a quote or a symbol no request is made, so the three sections keep whatever
        // state their views start in.
        if (stockQuote == null || TextUtils.isEmpty(stockQuote.symbol)) {
            return;
        }
        StockModuleManager.getInstance().getBasicApi().getCnShareholders(stockQuote.symbol, new HostBoundListener(this) {
            @Override
            public void onResponse(Object response) {
                // The response is cast to JsonObject; all parsing and view updates happen in
                // handleExecutives.
                JsonObject json = (JsonObject) response;
                handleExecutives(json);
            }

            @Override
            public void onErrorResponse(SNBFClientException error) {
                // Errors show the same three empty states as an empty response.
                managerIntroView.showEmptyState();
                controllerHoldChangeView.updateEmptyState(false, true);
                controllerHoldStockView.showEmpty();
            }

            public void handleExecutives(JsonObject jsonObject) {
                // A null object, or one whose serialised form is exactly "{}", counts as no data.
                if (jsonObject == null || TextUtils.equals(jsonObject.toString(), "{}")) {
                    managerIntroView.showEmptyState();
                    controllerHoldChangeView.updateEmptyState(false, true);
                    controllerHoldStockView.showEmpty();
                } else {
                    // Any other object is read through its "data" member, and each of the three
                    // arrays is handled on its own. One missing array empties only its own
                    // section. Example: executives_info with 3 entries and held_detail absent
                    // gives a 3-item intro list and an empty held-stock section.
                    JsonObject data = jsonObject.getAsJsonObject("data");
                    JsonArray executivesInfo = data.getAsJsonArray("executives_info");
                    JsonArray executivesChg = data.getAsJsonArray("executives_chg");
                    JsonArray heldDetail = data.getAsJsonArray("held_detail");

                    if (executivesInfo == null || executivesInfo.size() <= 0) {
                        managerIntroView.showEmptyState();
                    } else {
                        // The TypeToken carries the generic element type to Gson. The cast to
                        // ArrayList relies on Gson building an ArrayList when asked for a List
                        // type.
                        Type type = new TypeToken<List<F10CNContorllerDetail>>() {
                        }.getType();
                        executiveList = (ArrayList<F10CNContorllerDetail>) GsonHolder.GsonProvider.get().fromJson(executivesInfo.toString(), type);
                        managerIntroView.setData(executiveList);
                    }

                    if (executivesChg == null || executivesChg.size() <= 0) {
                        controllerHoldChangeView.updateEmptyState(false, true);
                    } else {
                        // Same parse-and-bind pattern as above, for the holding change entries.
                        Type type = new TypeToken<List<F10CNControllerHoldChangeDetail>>() {
                        }.getType();
                        holdChangeList = (ArrayList<F10CNControllerHoldChangeDetail>) GsonHolder.GsonProvider.get().fromJson(executivesChg.toString(), type);
                        controllerHoldChangeView.setDetails(holdChangeList);
                    }

                    if (heldDetail == null || heldDetail.size() <= 0) {
                        controllerHoldStockView.showEmpty();
                    } else {
                        // Same pattern again, for the held-stock entries.
                        Type type = new TypeToken<List<F10CNControllerHoldStock>>() {
                        }.getType();
                        holdStockList = (ArrayList<F10CNControllerHoldStock>) GsonHolder.GsonProvider.get().fromJson(heldDetail.toString(), type);
                        controllerHoldStockView.setData(holdStockList);
                    }

                }
            }
        });
    }

    @Override
    public void onFirstShow() {
        super.onFirstShow();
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
    protected void loadData() {
    }

    @Override
    protected void scrollToTop() {
        // scrollView is set only by initViews, so calls before the view exists are ignored.
        if (scrollView == null) {
            return;
        }
        scrollView.scrollTo(0, 0);
    }
}
