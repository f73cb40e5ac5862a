/*
 * Shows a stock's main financial indicators. When the view is created, a unit config asset is read
 * on the IO pool and then parsed on the main pool: the text under "kcb" is parsed again, and its
 * main_indicator string goes to the view through setUnitJson. Only after that does finishRefresh
 * send the KCB info request. The response's data.financial object is mapped to KCBF10FinanceInfo,
 * formatted into display strings in KCBF10FinanceInfoForUI, and handed to the view as a
 * JsonObject. setRefreshLayout also sends the request, and refreshLayoutDone ends the stored
 * layout's refresh.
 */
package com.sollenex.android.stockmodule.quotecenter.fragment.kcb;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.rensara.framework.AppContext;
import com.rensara.framework.base.GsonHolder;
import com.rensara.framework.log.debug.LogManager;
import com.sollenex.android.client.HostBoundListener;
import com.sollenex.android.common.format.AssetReader;
import com.sollenex.android.common.format.ThreadPools;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.android.stockmodule.R;
import com.sollenex.android.stockmodule.StockModuleManager;
import com.sollenex.android.stockmodule.common.ui.fragment.ThemedFragment;
import com.sollenex.android.stockmodule.model.KCBF10FinanceInfo;
import com.sollenex.android.stockmodule.model.KCBF10FinanceInfoForUI;
import com.sollenex.android.stockmodule.view.F10KCBFinanceInfoView;
import com.sollenex.gear.util.TextFormatter;
import com.sollenex.temp.stock.StockQuote;

import java.lang.reflect.Type;

import org.json.JSONObject;

public class KcbFinanceInfoFragment extends ThemedFragment {
    private static final String ARG_PARAM_STOCK = "arg_param_stock";

    /**
     * Null until setRefreshLayout; refreshLayoutDone checks for this.
     */
    private SmartRefreshLayout refreshLayout;
    private StockQuote stockQuote;
    private F10KCBFinanceInfoView financeInfoView;

    public KcbFinanceInfoFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            stockQuote = getArguments().getParcelable(ARG_PARAM_STOCK);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_f10_kcb_finance_info, container, false);
        initView(view);
        return view;
    }
    
    private void initView(View view) {
        financeInfoView = view.findViewById(R.id.f10_kcb_finance_info_wrapper);
        // The asset read is scheduled off the main thread, and the method returns before the
        // config is loaded.
        ThreadPools.ioWorker.schedule(this::loadConfigAsync);
    }
    
    private void loadConfigAsync() {
        loadFinanceData();
    }
    
    private void loadFinanceData() {
        // The result can be empty, for example if the read fails; parseConfigAndShow returns early
        // in that case.
        String configJson = AssetReader.readAsset(AppContext.context, "f10/f10_kcb_finance_info_config.json");
        // The result goes back to the main pool because parsing leads to calls on financeInfoView.
        ThreadPools.mainWorker.schedule(() -> parseConfigAndShow(configJson));
    }
    
    private void parseConfigAndShow(String configJson) {
        if (TextUtils.isEmpty(configJson)) {
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject(configJson);
            // The value under "kcb" is read as text and parsed as a second JSON object.
            String configJsonStr = jsonObject.getString("kcb");
            
            JSONObject kcbConfig = new JSONObject(configJsonStr);
            
            String mainIndicatorJson = kcbConfig.getString("main_indicator");
            
            // The unit config is set before the request is sent, so it is already in the view when
            // the indicator data arrives.
            financeInfoView.setUnitJson(mainIndicatorJson);
            finishRefresh();
        } catch (Exception e) {
            LogManager.INSTANCE.error(e);
        }
    }

    /**
     * Sends the KCB info request for the quote's symbol, and does nothing when there is no quote
     * or its symbol is null or empty; the response is handled in the listener below.
     */
    private void finishRefresh() {
        if (stockQuote == null || TextUtils.isEmpty(stockQuote.symbol)) {
            return;
        }
        StockModuleManager.getInstance().getBasicApi().getKcbInfo(stockQuote.symbol, new HostBoundListener<JsonObject>(this) {
            @Override
            public void onResponse(JsonObject item) {
                handleResponse(item);
            }

            @Override
            public void onErrorResponse(SNBFClientException e) {
                // An error ends the refresh and is logged; the view keeps its current content.
                refreshLayoutDone();
                LogManager.INSTANCE.error(e);
            }

            public void handleResponse(JsonObject item) {
                refreshLayoutDone();
                JsonObject dataJO;
                try {
                    // The refresh is already ended at this point, so a null response or a missing
                    // data object just returns.
                    dataJO = item == null ? null : item.getAsJsonObject("data");
                    if (dataJO == null) {
                        return;
                    }
                    JsonObject financeJO = dataJO.getAsJsonObject("financial");
                    // An empty object, serialized as "{}", counts as no data, and the view is not
                    // updated.
                    if (financeJO == null || TextUtils.equals(financeJO.toString(), "{}")) {
                        return;
                    }
                    Type t = new TypeToken<KCBF10FinanceInfo>() {
                    }.getType();
                    Gson gson = GsonHolder.getGson();
                    KCBF10FinanceInfo fundMoneyHoldingInfo = gson.fromJson(financeJO.toString(), t);
                    JsonObject uiData = buildUiData(fundMoneyHoldingInfo);
                    financeInfoView.setF10MainIndicatorData(uiData);
                } catch (JsonSyntaxException e) {
                    LogManager.INSTANCE.error(e);
                }
            }
        });
    }

    /**
     * Turns the parsed bean into display strings, or returns null for a null bean. A null report
     * date becomes "". Each null numeric field becomes "--". Growth rates and average ROE use
     * formatPercentNullable with 2 decimals, revenue and net profit use formatLargeNumber, and the
     * per-share values use formatFixed with 2 decimals.
     */
    private JsonObject buildUiData(KCBF10FinanceInfo bean) {
        if (bean == null) {
            return null;
        }
        KCBF10FinanceInfoForUI uiBean = new KCBF10FinanceInfoForUI();
        // Both a null and an empty date end up as "", so the UI bean never holds a null date.
        uiBean.setReportDate(bean.getReportDate() == null ? "" :
                TextUtils.isEmpty(bean.getReportDate()) ? "" : bean.getReportDate());

        uiBean.setTotalRevenue(bean.getTotalRevenue() == null ? "--" :
                TextFormatter.formatLargeNumber(bean.getTotalRevenue()));

        uiBean.setOperatingIncomeYoy(bean.getOperatingIncomeYoy() == null ? "--" :
                TextFormatter.formatPercentNullable(bean.getOperatingIncomeYoy(), 2));

        uiBean.setNetProfitAtsopc(bean.getNetProfitAtsopc() == null ? "--" :
                TextFormatter.formatLargeNumber(bean.getNetProfitAtsopc()));

        uiBean.setNetProfitAtsopcYoy(bean.getNetProfitAtsopcYoy() == null ? "--" :
                TextFormatter.formatPercentNullable(bean.getNetProfitAtsopcYoy(), 2));

        uiBean.setBasicEps(bean.getBasicEps() == null ? "--" :
                TextFormatter.formatFixed(bean.getBasicEps(), 2));

        uiBean.setNpPerShare(bean.getNpPerShare() == null ? "--" :
                TextFormatter.formatFixed(bean.getNpPerShare(), 2));

        uiBean.setOperateCashFlowPs(bean.getOperateCashFlowPs() == null ? "--" :
                TextFormatter.formatFixed(bean.getOperateCashFlowPs(), 2));

        uiBean.setAvgRoe(bean.getAvgRoe() == null ? "--" :
                TextFormatter.formatPercentNullable(bean.getAvgRoe(), 2));
        // The UI bean is serialized with the shared Gson and read back with a plain Gson as a
        // JsonObject, which is the form setF10MainIndicatorData takes.
        String fundMoneyHoldingStr = GsonHolder.getGson().toJson(uiBean);
        Gson gson = new Gson();
        return gson.fromJson(fundMoneyHoldingStr, JsonObject.class);
    }

    public static KcbFinanceInfoFragment newInstance(StockQuote quote) {
        KcbFinanceInfoFragment fragment = new KcbFinanceInfoFragment();
        Bundle args = new Bundle();
        args.putParcelable(ARG_PARAM_STOCK, quote);
        fragment.setArguments(args);
        return fragment;
    }

    public void setRefreshLayout(SmartRefreshLayout refreshLayout) {
        this.refreshLayout = refreshLayout;
        // Storing the layout also sends a new request, so its refresh is ended when that response
        // or error arrives.
        finishRefresh();
    }

    private void refreshLayoutDone() {
        if (refreshLayout != null) {
            refreshLayout.finishRefresh();
        }
    }
}
