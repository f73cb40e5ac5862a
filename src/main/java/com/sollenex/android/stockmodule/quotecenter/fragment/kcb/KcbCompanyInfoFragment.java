/*
 * Loads the company profile for the stock passed to newInstance and shows it in an
 * F10KCBCompanyInfoView. onCreate restores the StockQuote argument, onCreateView inflates the
 * layout and gives the quote to the view, and onViewCreated sends the request. setRefreshLayout
 * stores a refresh layout supplied from outside and requests again; finishRefresh stops that
 * layout when a response or error arrives. The response is read at data.company and converted with
 * Gson.
 */
package com.sollenex.android.stockmodule.quotecenter.fragment.kcb;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.rensara.framework.base.GsonHolder;
import com.rensara.framework.log.debug.LogManager;
import com.sollenex.android.client.HostBoundListener;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.android.stockmodule.R;
import com.sollenex.android.stockmodule.StockModuleManager;
import com.sollenex.android.stockmodule.common.ui.fragment.ThemedFragment;
import com.sollenex.android.stockmodule.model.KCBF10CompanyInfo;
import com.sollenex.android.stockmodule.view.F10KCBCompanyInfoView;
import com.sollenex.temp.stock.StockQuote;

import java.lang.reflect.Type;

public class KcbCompanyInfoFragment extends ThemedFragment {
    /**
     * Bundle key holding the Parcelable StockQuote, written by newInstance and read in onCreate.
     */
    private static final String ARG_PARAM_STOCK = "arg_param_stock";
    private StockQuote stockQuote;
    private View rootView;
    private F10KCBCompanyInfoView companyInfoView;
    /**
     * Last profile converted from the response; replaced on every successful parse.
     */
    private KCBF10CompanyInfo companyInfo;
    /**
     * Supplied from outside through setRefreshLayout and null until then, which is why
     * finishRefresh checks it.
     */
    private SmartRefreshLayout refreshLayout;


    public static KcbCompanyInfoFragment newInstance(StockQuote stockQuote) {
        KcbCompanyInfoFragment kcbCompanyInfoFragment = new KcbCompanyInfoFragment();
        Bundle args = new Bundle();
        args.putParcelable(ARG_PARAM_STOCK, stockQuote);
        kcbCompanyInfoFragment.setArguments(args);
        return kcbCompanyInfoFragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            stockQuote = getArguments().getParcelable(ARG_PARAM_STOCK);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates without attaching, because the fragment framework adds the returned view to the
        // container.
        rootView = inflater.inflate(R.layout.fragment_f10_kcb_company_info, container, false);
        companyInfoView = rootView.findViewById(R.id.hs_f10_company_info_kcb);
        // stockQuote is still null here when the fragment was created without arguments.
        companyInfoView.setStockQuote(stockQuote);
        return rootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The first request; later ones come only from setRefreshLayout.
        requestCompanyInfo();
    }

    private void requestCompanyInfo() {
        // Returns without a request when there is no quote or symbol, so finishRefresh is not
        // called on this path.
        if (stockQuote == null || TextUtils.isEmpty(stockQuote.symbol)) return;

        StockModuleManager.getInstance().getBasicApi().getKcbInfo(
                stockQuote.symbol,
                new HostBoundListener<JsonObject>(this) {
                    @Override
                    public void onResponse(JsonObject result) {
                        parseCompanyInfo(result);
                    }

                    @Override
                    public void onErrorResponse(SNBFClientException exception) {
                        // On a failed request the indicator is stopped and the view shows its
                        // empty state.
                        finishRefresh();
                        companyInfoView.showEmptyState();
                    }

                    // Calls finishRefresh before parsing so the indicator stops whatever the
                    // outcome. It expects a shape like {"data": {"company": {...}}}; a missing
                    // company object shows the empty state.
                    public void parseCompanyInfo(JsonObject result) {
                        finishRefresh();
                        if (result != null) {
                            try {
                                JsonElement dataSet = result.getAsJsonObject("data");
                                JsonObject company = dataSet.getAsJsonObject().getAsJsonObject("company");
                                if (company != null) {
                                    Type type = new TypeToken<KCBF10CompanyInfo>() {
                                    }.getType();
                                    // Converts the company object through its JSON string using
                                    // the shared Gson instance.
                                    companyInfo = GsonHolder.getGson().fromJson(company.toString(), type);
                                    companyInfoView.setCompanyData(companyInfo);
                                } else {
                                    companyInfoView.showEmptyState();
                                }
                            } catch (JsonSyntaxException exception) {
                                // Only a JsonSyntaxException is caught, and it is only logged, so
                                // the view keeps whatever it showed before.
                                LogManager.Companion.error(exception);
                            }
                        }
                    }
                }
        );
    }

    /**
     * Each call sends a new request, so the host's refresh gesture reloads the profile, which is
     * then finished through this layout.
     */
    public void setRefreshLayout(SmartRefreshLayout refreshLayout) {
        this.refreshLayout = refreshLayout;
        requestCompanyInfo();
    }

    /**
     * Does nothing when no layout has been supplied.
     */
    private void finishRefresh() {
        if (refreshLayout != null) {
            refreshLayout.finishRefresh();
        }
    }

}
