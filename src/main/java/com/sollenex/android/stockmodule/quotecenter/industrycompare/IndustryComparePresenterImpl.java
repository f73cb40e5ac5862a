/*
 * Presents industry comparison data by fetching it through the basic API and handing converted
 * results to the IndustryCompareView. The public loadIndustryCompare(symbol, industryCode) takes
 * the industry-list path and ends in showIndustryCompare. loadNewIndustryCompare(stock) takes the
 * F10 path through the private loadIndustryCompare(StockQuote) and ends in showNewIndustryCompare.
 * Both responses are handled by a HostBoundListener bound to the view, and errors on either path
 * go to ErrorNotifier instead of the view. start and destroy do nothing.
 */
package com.sollenex.android.stockmodule.quotecenter.industrycompare;

import android.text.TextUtils;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.rensara.framework.base.GsonHolder;
import com.sollenex.android.client.HostBoundListener;
import com.sollenex.android.client.Liveness;
import com.sollenex.android.commonui.util.ErrorNotifier;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.android.stockmodule.StockModuleManager;
import com.sollenex.android.stockmodule.model.F10IndustryCompareBean;
import com.sollenex.android.stockmodule.model.IndustryComparisonStock;
import com.sollenex.android.stockmodule.quotecenter.industry.IndustryCompareContract;
import com.sollenex.util.StockUtils;
import com.sollenex.temp.stock.StockQuote;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class IndustryComparePresenterImpl implements IndustryCompareContract.IndustryComparePresenter {
    /**
     * Each request casts the view to Liveness, so the view must implement that interface.
     */
    private IndustryCompareContract.IndustryCompareView view = null;
    public IndustryComparePresenterImpl(IndustryCompareContract.IndustryCompareView view) {
        this.view = view;
    }

    @Override
    public void start() {

    }

    @Override
    public void loadIndustryCompare(String symbol, String industryCode) {
          // Despite its name, this entry point uses loadIndustryList and not the private
          // loadIndustryCompare overload.
          loadIndustryList(symbol, industryCode);
    }

    @Override
    public void loadNewIndustryCompare(StockQuote stock) {
          loadIndustryCompare(stock);
    }

    @Override
    public void destroy() {

    }
    /**
     * 上市公司数据
     */
    private void loadIndustryCompare(StockQuote stock){
        // The exchange code is derived from the stock's type and sent with the symbol and the
        // value "all".
        String exchange = StockUtils.getExchangeByType(stock.type);
        StockModuleManager.getInstance().getBasicApi().getIndustryCompareF10(stock.symbol, exchange, "all", new HostBoundListener<JsonObject>((Liveness) view) {
            @Override
            public void onResponse(JsonObject data) {
                JsonObject mdata = data.getAsJsonObject("data");

                // A missing data object, or one that serializes to {}, is treated as no data, and
                // the view then gets three nulls.
                if (mdata != null && !TextUtils.equals("{}", mdata.toString())) {

                    Type itemType = new TypeToken<F10IndustryCompareBean>() {
                    }.getType();
                    F10IndustryCompareBean industryCompareBean = GsonHolder.provider.getGson().fromJson(mdata.toString(), itemType);

                    // The average row is copied field by field, with renames such as getNpPerShare
                    // to setNaps, getTotalRevenue to setMainbusiincome and getAvgRoe to
                    // setWeightedroe. Without an avg block, avgstock stays an empty object rather
                    // than null.
                    F10IndustryCompareBean.DataBean avgdata = industryCompareBean.getAvg();
                    IndustryComparisonStock avgstock = new IndustryComparisonStock();
                    if (avgdata != null) {
                        avgstock.setBasiceps(avgdata.getBasicEps());
                        avgstock.setNaps(avgdata.getNpPerShare());
                        avgstock.setPeropecashpershare(avgdata.getOperateCashFlowPs());
                        avgstock.setNetprofit(avgdata.getNetProfitAtsopc());
                        avgstock.setMainbusiincome(avgdata.getTotalRevenue());
                        avgstock.setTotalassets(avgdata.getTotalAssets());
                        avgstock.setWeightedroe(avgdata.getAvgRoe());
                        avgstock.setSalegrossprofitrto(avgdata.getGrossSellingRate());
                        avgstock.setPeTTM(avgdata.getPettm());
                        avgstock.setTotalshare(avgdata.getTotalShares());
                    }

                    // With items, the view gets the converted list, the average and the parsed
                    // bean; with none, it gets null for the list and the bean but still receives
                    // the average.
                    if (industryCompareBean != null && industryCompareBean.getItems() != null && industryCompareBean.getItems().size() > 0) {
                        List<F10IndustryCompareBean.ItemBean> fintables = industryCompareBean.getItems();
                        List<IndustryComparisonStock> stocklist = new ArrayList<>();

                        for (int i = 0; i < fintables.size(); i++) {

                            F10IndustryCompareBean.ItemBean itemdata = fintables.get(i);
                            IndustryComparisonStock nowstock = new IndustryComparisonStock();

                            // Each item maps like the average row, plus name and symbol, which the
                            // average row lacks.
                            nowstock.setBasiceps(itemdata.getBasicEps());
                            nowstock.setNaps(itemdata.getNpPerShare());
                            nowstock.setPeropecashpershare(itemdata.getOperateCashFlowPs());
                            nowstock.setNetprofit(itemdata.getNetProfitAtsopc());
                            nowstock.setMainbusiincome(itemdata.getTotalRevenue());
                            nowstock.setTotalassets(itemdata.getTotalAssets());
                            // A null or empty name becomes "", so the view never receives null
                            // here.
                            nowstock.setName(itemdata.getName() == null || TextUtils.isEmpty(itemdata.getName()) ? "" : itemdata.getName());
                            nowstock.setWeightedroe(itemdata.getAvgRoe());
                            nowstock.setSalegrossprofitrto(itemdata.getGrossSellingRate());
                            nowstock.setPeTTM(itemdata.getPettm());
                            nowstock.setSymbol(itemdata.getSymbol() == null || TextUtils.isEmpty(itemdata.getSymbol()) ? "" : itemdata.getSymbol());
                            nowstock.setTotalshare(itemdata.getTotalShares());

                            stocklist.add(nowstock);
                        }

                        view.showNewIndustryCompare(stocklist, avgstock, industryCompareBean);

                    } else {

                        // The casts give the null arguments explicit types so the call resolves to
                        // this three-argument signature.
                        view.showNewIndustryCompare((List<IndustryComparisonStock>) null, avgstock, (F10IndustryCompareBean) null);
                    }
                } else{
 view.showNewIndustryCompare((List<IndustryComparisonStock>) null, (IndustryComparisonStock) null, (F10IndustryCompareBean) null);
                }

            }

            @Override
            public void onErrorResponse(SNBFClientException error) {
                // The view is not called on error, so it keeps what it showed before.
                ErrorNotifier.showError(error, true);
            }


        });

    }

    /**
     * 行业公司列表数据
     */
    private void loadIndustryList(String symbol, String indtype){
        StockModuleManager.getInstance().getBasicApi().getFinancialIndexByIndustry(symbol, indtype, new HostBoundListener<JsonObject>((Liveness) view) {
            @Override
            public void onResponse(JsonObject data) {
                // The response must hold tqFinFinmainindexOfIndustry as an object with a list
                // array, an indname string and an avg object.
                JsonObject tqFinFinmainindexOfIndustry = data.get("tqFinFinmainindexOfIndustry").getAsJsonObject();
                JsonArray listJsonArray = tqFinFinmainindexOfIndustry.get("list").getAsJsonArray();
                String indName = tqFinFinmainindexOfIndustry.get("indname").getAsString();
                JsonObject avgjsonObject = tqFinFinmainindexOfIndustry.get("avg").getAsJsonObject();
                // A TypeToken passes the generic List element type to Gson, which a plain class
                // literal cannot do.
                Type itemType = new TypeToken<List<IndustryComparisonStock>>() {
                }.getType();
                List<IndustryComparisonStock> list = GsonHolder.provider.getGson().fromJson(listJsonArray, itemType);
                // The average parses into the same IndustryComparisonStock type as the list
                // entries.
                IndustryComparisonStock avgIndustryComparisonStock = GsonHolder.provider.getGson().fromJson(avgjsonObject, IndustryComparisonStock.class);
                view.showIndustryCompare(list, avgIndustryComparisonStock, indName);
            }

            @Override
            public void onErrorResponse(SNBFClientException error) {
                ErrorNotifier.showError(error, true);
            }
        });
    }



}
