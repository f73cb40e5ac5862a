/*
 * Shows a stock's declaration details. onCreate reads the quote and a show-book flag from the
 * arguments, and onCreateView passes the quote to the declaration view. requestDeclareInfo then
 * asks the basic API for the stock's KCB info by symbol. The response's data.declare object is
 * parsed into KCBF10DeclareInfo and passed to the view together with its prospectus_url and the
 * flag; a missing declare object or a request error shows the empty state instead. The request is
 * sent once the view exists and again each time setRefreshLayout is called, and every result ends
 * that layout's refresh if one is set.
 */
package com.sollenex.android.stockmodule.quotecenter.fragment.kcb;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.Gson;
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
import com.sollenex.android.stockmodule.model.KCBF10DeclareInfo;
import com.sollenex.android.stockmodule.view.F10KCBDeclareInfoView;
import com.sollenex.gear.util.JsonFieldReader;
import com.sollenex.temp.stock.StockQuote;

import java.lang.reflect.Type;

public class KcbDeclareInfoFragment extends ThemedFragment {

    private static final String ARG_PARAM_STOCK = "arg_param_stock";
    private static final String ARG_PARAM_IS_SHOW_BOOK = "arg_param_is_show_book";

    private StockQuote stockQuote;
    /**
     * Holds the most recent parsed declaration; each successful response replaces it.
     */
    private KCBF10DeclareInfo declareInfo;
    private SmartRefreshLayout refreshLayout;
    private F10KCBDeclareInfoView declareInfoView;
    private View fragmentView;
    /**
     * Boxed, so it stays null when there are no arguments and is passed to setInfo as is.
     */
    private Boolean showBook;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // Arguments are set by newInstance. If they are missing, stockQuote stays null and
            // requestDeclareInfo() sends no request.
            stockQuote = getArguments().getParcelable(ARG_PARAM_STOCK);
            // getBoolean returns false when the key is absent.
            showBook = getArguments().getBoolean(ARG_PARAM_IS_SHOW_BOOK);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        fragmentView = inflater.inflate(R.layout.fragment_f10_kcb_declare_info, container, false);

        declareInfoView = fragmentView.findViewById(R.id.hs_f10_declare_info_kcb);
        // The quote reaches the view before any data does; it can be null if no arguments were
        // given.
        declareInfoView.setStockQuote(stockQuote);

        return fragmentView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The request starts only here, after onCreateView has set declareInfoView, which both
        // response paths use.
        requestDeclareInfo();
    }

    /**
     * Returns without a request when there is no quote or its symbol is null or empty; otherwise
     * the result arrives later through the listener, which is built with this fragment as host.
     */
    private void requestDeclareInfo() {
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
                // The refresh is ended first, so a failed request still stops the spinner before
                // the empty state is shown.
                finishRefresh();
                declareInfoView.showEmpty();
            }

            public void handleResponse(JsonObject item) {
                finishRefresh();
                // A null response only ends the refresh and leaves the view as it was.
                if (item != null) {
                    JsonObject dataJO = null;
                    try {
                        dataJO = item.getAsJsonObject("data");
                        // A missing data object makes declareJO null too, so both cases fall
                        // through to showEmpty.
                        JsonObject declareJO = dataJO == null ? null : dataJO.getAsJsonObject("declare");
                        if (declareJO != null) {
                            Type t = new TypeToken<KCBF10DeclareInfo>() {
                            }.getType();
                            // The prospectus link is read from the raw JSON and passed beside the
                            // parsed object.
                            String pdfUrl = JsonFieldReader.getString(declareJO, "prospectus_url");
                            Gson gson = GsonHolder.getGson();
                            declareInfo = gson.fromJson(declareJO.toString(), t);
                            declareInfoView.setInfo(declareInfo, showBook, pdfUrl);
                        } else {
                            declareInfoView.showEmpty();
                        }
                    } catch (JsonSyntaxException e) {
                        // A parse failure is only logged, and the view keeps whatever it showed
                        // before.
                        LogManager.INSTANCE.error(e);
                    }
                }
            }
        });
    }

    /**
     * 结束刷新
     */
    private void finishRefresh() {
        // refreshLayout stays null until setRefreshLayout is called, so until then this does
        // nothing.
        if (refreshLayout != null) {
            refreshLayout.finishRefresh();
        }
    }

    public static KcbDeclareInfoFragment newInstance(StockQuote quote, boolean isShowBook) {
        KcbDeclareInfoFragment fragment = new KcbDeclareInfoFragment();
        Bundle args = new Bundle();
        args.putParcelable(ARG_PARAM_STOCK, quote);
        args.putBoolean(ARG_PARAM_IS_SHOW_BOOK, isShowBook);
        fragment.setArguments(args);
        return fragment;
    }

    public void setRefreshLayout(SmartRefreshLayout refreshLayout) {
        this.refreshLayout = refreshLayout;
        // Setting the layout sends a new request, and its result ends this layout's refresh;
        // together with onViewCreated, one fragment can send the request twice.
        requestDeclareInfo();
    }
}
