/*
 * Polls three capital endpoints for the quote's symbol on a background worker, writes each parsed
 * result into the shared fundBean and asks the adapter to redraw. start schedules the polls and
 * stop cancels whichever are still active, and restart and pause are built only from those two.
 * Distribution and flow are polled every five seconds and the accumulated history every thirty
 * seconds, and each fires once right away. Failed requests are ignored, so the bean keeps its last
 * good values until a later poll succeeds.
 */
package com.sollenex.android.stockmodule.stockdetail.fund;

import android.text.TextUtils;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.rensara.framework.base.GsonHolder;
import com.sollenex.android.common.format.ThreadPools;
import com.sollenex.android.foundation.http.ResponseListener;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.android.stockmodule.StockModuleManager;
import com.sollenex.android.stockmodule.model.CapitalDistribution;
import com.sollenex.android.stockmodule.model.CapitalHistory;
import com.sollenex.android.stockmodule.model.FundBaseBean;
import com.sollenex.android.stockmodule.stockdetail.fund.fragment.SDPageFundFragment;
import com.sollenex.android.stockmodule.view.CapitalFlowLineChart;
import com.sollenex.gear.util.JsonFieldReader;
import com.sollenex.temp.stock.StockQuote;
import com.sollenex.util.StockUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import rx.Subscription;
import rx.functions.Action0;

/**
 * 资金刷新器
 */
public class FundCapitalRefresher {

    /**
     * Handles returned by start, which stop uses to cancel the polls; they stay null until start
     * has run.
     */
    private Subscription distributionSubscription = null; //资金分布刷新器

    private Subscription flowSubscription = null; //资金流向刷新器

    private Subscription historySubscription = null; //累计流入流出刷新器

    /**
     * Shared model the adapter reads; each successful poll overwrites one of its capital fields in
     * place.
     */
    private FundBaseBean fundBean;

    private StockQuote quote;

    private SDPageFundFragment.FundPageAdapter adapter;

    public FundCapitalRefresher(FundBaseBean fundBean, StockQuote quote, SDPageFundFragment.FundPageAdapter adapter) {
        this.fundBean = fundBean;
        this.quote = quote;
        this.adapter = adapter;
    }

    /**
     * Each call schedules three new periodic tasks and replaces the stored handles, so call stop
     * first (as restart does) or the earlier tasks can no longer be cancelled through these
     * fields.
     */
    public void start() {
        // An initial delay of 0 makes the first fetch happen at once; after that it repeats every
        // 5 seconds until unsubscribed.
        distributionSubscription = ThreadPools.ioWorker.schedulePeriodically(
                new Action0() {
                    @Override
                    public void call() {
                        refreshDistribution();
                    }
                }
                ,
                0,
                5L,
                TimeUnit.SECONDS);

        flowSubscription = ThreadPools.ioWorker.schedulePeriodically(
                new Action0() {
                    @Override
                    public void call() {
                        refreshFlow();
                    }
                }
                ,
                0,
                5L,
                TimeUnit.SECONDS);

        // Same pattern as the two polls above, but with a 30-second period.
        historySubscription = ThreadPools.ioWorker.schedulePeriodically(
                new Action0() {
                    @Override
                    public void call() {
                        refreshHistory();
                    }
                }
                ,
                0,
                30L,
                TimeUnit.SECONDS);
    }

    private void refreshDistribution() {

        StockModuleManager.getInstance().getBasicApi().getCapitalDistribution(quote.symbol, new ResponseListener() {
            @Override
            public void onResponse(Object o) {
                handleResponse((JsonObject) o);
            }

            public void handleResponse(JsonObject response) {
                // A missing body, an empty string or "{}" leaves the previous distribution in
                // place instead of replacing it with an empty object.
                if (response == null || TextUtils.isEmpty(response.toString()) || response.toString().equals("{}")) {
                    return;
                }
                CapitalDistribution distribution = GsonHolder.GsonProvider.getGson().fromJson(response, CapitalDistribution.class);
                // Only for quote types that show analysis text: blank entries are dropped and, if
                // none remain, the single placeholder "暂无数据" is used, so the list is never empty.
                // Example: ["", "inflow up"] becomes ["inflow up"], and ["", ""] becomes ["暂无数据"].
                if (StockUtils.isCapitalAnalysisType(quote.type)) {
                    if (distribution.getAnalysis() != null && distribution.getAnalysis().size() > 0) {
                        List<String> temp = new ArrayList<>();
                        List<String> tempAnalysis = distribution.getAnalysis();

                        for (int i = 0; i < tempAnalysis.size(); i++) {
                            String str = distribution.getAnalysis().get(i);
                            if (!TextUtils.isEmpty(str)) {
                                temp.add(str);
                            }
                        }
                        if (temp.size() == 0) {
                            temp.add("暂无数据");
                        }
                        distribution.setAnalysis(temp);
                    } else {
                        // With no analysis from the server this new list is empty, so it always
                        // ends up holding just the placeholder.
                        List<String> temp = new ArrayList<>();
                        if (temp.size() == 0) {
                            temp.add("暂无数据");
                        }
                        distribution.setAnalysis(temp);
                    }
                }
                //返回数据，进行资金分布处理
                fundBean.capitalDistribution = distribution;
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onErrorResponse(SNBFClientException exception) {

            }
        });
    }

    private void refreshFlow() {
        StockModuleManager.getInstance().getBasicApi().getCapitalFlow(quote.symbol, new ResponseListener() {
            @Override
            public void onResponse(Object o) {
                handleResponse((JsonObject) o);
            }

            public void handleResponse(JsonObject response) {
                // A null response keeps the previous flow points.
                if (response == null) {
                    return;
                }

                JsonElement data = response.get("data");
                // A missing "data" field or a JSON null sets itemList to null, while data whose
                // items array is missing or empty sets an empty list; readers of itemList see
                // these as two different cases.
                if (data != null && !("null".equals(data.toString()))) {
                    JsonArray items = response.getAsJsonObject("data").getAsJsonArray("items");
                    List<CapitalFlowLineChart.DataPoint> itemList
                            = new ArrayList<>();
                    if (items != null && items.size() > 0) {
                        for (int i = 0; i < items.size(); i++) {
                            JsonObject item = items.get(i).getAsJsonObject();
                            // Each item's amount becomes the point's value and its timestamp
                            // becomes the point's weight, in server order.
                            CapitalFlowLineChart.DataPoint dataPoint = new CapitalFlowLineChart.DataPoint();
                            dataPoint.value = JsonFieldReader.getDouble(item, "amount");
                            dataPoint.weight = JsonFieldReader.getLong(item, "timestamp");
                            itemList
                            .add(dataPoint);
                        }
                    }

                    fundBean.itemList = itemList
                    ;
                } else {
                    fundBean.itemList = null;
                }
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onErrorResponse(SNBFClientException exception) {

            }
        });
    }

    private void refreshHistory() {
        StockModuleManager.getInstance().getBasicApi().getCapitalHistory(quote.symbol, 20, new ResponseListener() {
            @Override
            public void onResponse(Object o) {
                handleResponse((JsonObject) o);
            }

            public void handleResponse(JsonObject response) {
                // As in refreshFlow, a missing or JSON-null "data" field clears capitalHistory to
                // null.
                JsonElement data = response.get("data");
                if (data != null && !("null".equals(data.toString()))) {
                    JsonObject json = response.getAsJsonObject("data");
                    CapitalHistory history = new CapitalHistory();
                    // A sum that reads as the text "null" is stored as -1, kept apart from a real
                    // total of zero; otherwise its number is stored. The same rule is repeated for
                    // sum5, sum10 and sum20.
                    if (TextUtils.equals("null", JsonFieldReader.getString(json, "sum3"))) {
                        history.setSum3(-1d);
                    } else {
                        history.setSum3(JsonFieldReader.getDouble(json, "sum3"));
                    }

                    if (TextUtils.equals("null", JsonFieldReader.getString(json, "sum5"))) {
                        history.setSum5(-1d);

                    } else {
                        history.setSum5(JsonFieldReader.getDouble(json, "sum5"));
                    }
                    if (TextUtils.equals("null", JsonFieldReader.getString(json, "sum10"))) {
                        history.setSum10(-1d);
                    } else {
                        history.setSum10(JsonFieldReader.getDouble(json, "sum10"));
                    }
                    if (TextUtils.equals("null", JsonFieldReader.getString(json, "sum20"))) {
                        history.setSum20(-1d);
                    } else {
                        history.setSum20(JsonFieldReader.getDouble(json, "sum20"));
                    }
                    // Items are set only when the array is present and non-empty; otherwise the
                    // new history keeps whatever item list CapitalHistory starts with.
                    JsonArray tempArray = json.getAsJsonArray("items");
                    if (tempArray != null && tempArray.size() > 0) {
                        List<CapitalHistory.CapitalHistoryItem> itmes = new ArrayList<>();
                        for (int i = 0; i < tempArray.size(); i++) {
                            JsonObject item = tempArray.get(i).getAsJsonObject();
                            CapitalHistory.CapitalHistoryItem capitalHistoryItem = new CapitalHistory.CapitalHistoryItem();
                            capitalHistoryItem.setAmout(JsonFieldReader.getDouble(item, "amount"));
                            capitalHistoryItem.setTimestamp(JsonFieldReader.getLong(item, "timestamp"));
                            itmes.add(capitalHistoryItem);
                        }
                        history.setItmes(itmes);
                    }
                    fundBean.capitalHistory = history;
                } else {
                    fundBean.capitalHistory = null;
                }
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onErrorResponse(SNBFClientException exception) {

            }
        });
    }

    /**
     * Each handle is checked for null and for being already unsubscribed, so stop has no effect
     * before start or when called twice.
     */
    public void stop() {
        if (distributionSubscription != null && !distributionSubscription.isUnsubscribed()) {
            distributionSubscription.unsubscribe();
        }

        if (flowSubscription != null && !flowSubscription.isUnsubscribed()) {
            flowSubscription.unsubscribe();
        }

        if (historySubscription != null && !historySubscription.isUnsubscribed()) {
            historySubscription.unsubscribe();
        }
    }

    /**
     * Cancels the running polls and schedules fresh ones, and each of the fresh ones fires
     * immediately.
     */
    public void restart() {
        stop();
        start();
    }

    /**
     * Pausing only stops the polls; call start or restart to resume them.
     */
    public void pause() {
        stop();
    }
}
