/*
 * Fetches index data over HTTP and hands it to the view. Each load method ignores an empty index
 * id. Otherwise it builds an anonymous subscriber whose onNext casts the response and forwards it,
 * then issues the request through the shared trade API. Valuation responses are reshaped into an
 * EvaHoldingRsp before display. Growth responses are kept in a per-presenter map, so repeated
 * requests for the same key skip the network.
 */
package com.sollenex.fund.quoation.detail.index;

import android.text.TextUtils;
import android.util.Log;

import com.sollenex.fund.commonlib.http.HttpSubscriber;
import com.sollenex.fund.commonlib.manager.FundHttpManager;
import com.sollenex.fund.commonlib.model.fund.EvaHoldingRsp;
import com.sollenex.fund.commonlib.model.fund.IndexDetail;
import com.sollenex.fund.commonlib.model.fund.IndexEvaDetail;
import com.sollenex.fund.commonlib.model.fund.IndexTraces;
import com.sollenex.fund.commonlib.model.growth.Growth;

import java.util.HashMap;

public class IndexPresenterImpl extends IndexContract.IndexPresenter {


    /**
     * Growth results are keyed only by the key argument, not by index id. The map lives as long as
     * this presenter and is never cleared in this class.
     */
    private HashMap<String, Growth> growthCache = new HashMap<>();

    @Override
    public void loadTraces(String code) {
        if (!TextUtils.isEmpty(code)) {
            HttpSubscriber httpSubscriber = new HttpSubscriber() {
                @Override
                public void onNext(Object o) {
                    handleTraces((IndexTraces) o);
                }

                public void handleTraces(IndexTraces model) {
                    // Null responses are dropped, so the view keeps whatever traces it showed
                    // before.
                    if (model == null) {
                        return;
                    }
                    getView().showTraces(model);
                }
            };
            FundHttpManager.getInstance().getTradeApi2().getIndexTraces(code, httpSubscriber);
        }

    }

    @Override
    public void loadEvaHolding(String code) {
        if (!TextUtils.isEmpty(code)) {
            HttpSubscriber httpSubscriber = new HttpSubscriber() {
                @Override
                public void onNext(Object o) {
                    handleEvaDetail((IndexEvaDetail) o);
                }

                public void handleEvaDetail(IndexEvaDetail model) {
                    // Stays null when the response is null, and the view is then still called with
                    // null.
                    EvaHoldingRsp evaHoldingRsp = null;
                    if (model != null) {
                        evaHoldingRsp = new EvaHoldingRsp();
                        evaHoldingRsp.indexEvaStatus = "";
                        evaHoldingRsp.remark = "";
                        evaHoldingRsp.indexCode = model.getIndexCode();
                        evaHoldingRsp.evaInt = model.getEvaTypeInt();

                        // pbFlag picks which ratio is shown: true uses PB and its percentile,
                        // false uses PE and its percentile.
                        evaHoldingRsp.pbFlag = model.isPbFlag();
                        if (evaHoldingRsp.pbFlag) {
                            evaHoldingRsp.value = model.getPb();
                            evaHoldingRsp.percent = model.getPbPercentile();
                        } else {
                            evaHoldingRsp.value = model.getPe();
                            evaHoldingRsp.percent = model.getPePercentile();
                        }
                        evaHoldingRsp.roe = model.getRoe();

                        // Codes 0, 1 and 2 map to low, moderate and high valuation labels, and 99
                        // maps to a no-valuation label. Any other code leaves the empty status set
                        // above.
                        switch (model.getEvaTypeInt()) {
                            case 0:
                                evaHoldingRsp.indexEvaStatus = "当前估值偏低";
                                break;
                            case 1:
                                evaHoldingRsp.indexEvaStatus = "当前估值适中";
                                break;
                            case 2:
                                evaHoldingRsp.indexEvaStatus = "当前估值偏高";
                                break;
                            case 99:
                                evaHoldingRsp.indexEvaStatus = "暂无估值";
                                break;
                        }
                    }
                    getView().showEvaHolding(evaHoldingRsp);
                }
            };
            FundHttpManager.getInstance().getTradeApi2().getIndexEvaDetail(code, httpSubscriber);
        } else {
            // With an empty code, the method only logs: no request is made and the view is not
            // updated.
            Log.e("HoldingEvaIndex", "no fund code is given");
        }
    }

    @Override
    public void loadIndexDetail(String code) {
        if (!TextUtils.isEmpty(code)) {
            HttpSubscriber httpSubscriber = new HttpSubscriber() {
                @Override
                public void onNext(Object o) {
                    handleDetail((IndexDetail) o);
                }

                public void handleDetail(IndexDetail model) {
                    // Null detail is dropped without calling the view.
                    if (model == null) {
                        return;
                    }
                    getView().showIndexDetail(model);
                }
            };
            FundHttpManager.getInstance().getTradeApi2().getIndexDetail(code, httpSubscriber);
        }
    }

    @Override
    public void loadGrowth(String code, final String key) {
        if (!TextUtils.isEmpty(code)) {
            // A cached non-null entry is shown synchronously with no request. For example, a
            // second call with the same key after a successful fetch reuses that result even if
            // the code differs.
            if (growthCache.get(key) != null) {
                getView().showGrowth(growthCache.get(key));
            } else {
                HttpSubscriber httpSubscriber = new HttpSubscriber() {
                    @Override
                    public void onNext(Object o) {
                        handleGrowth((Growth) o);
                    }

                    public void handleGrowth(Growth growth) {
                        // Only non-null results are cached, so a null response is shown but the
                        // next call for that key retries the request.
                        if (growth != null) {
                            growthCache.put(key, growth);
                        }
                        getView().showGrowth(growth);
                    }
                };
                FundHttpManager.getInstance().getTradeApi2().getIndexGrowth(code, key, httpSubscriber);
            }
        }

    }
}
