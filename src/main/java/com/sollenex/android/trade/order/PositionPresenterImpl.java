/*
 * Loads a simulated account's current positions and its monthly transaction history and hands them
 * to the view. Both loaders need an account with a non-empty aid, which setAccount can replace at
 * any time. Both post QUERY_COMPLETE_HISTORY_LIST when their request returns or fails. History
 * arrives as JSON keyed by yyyy-MM month, and parseHistory decodes each month's list and rekeys it
 * to the yyyy年MM月 form. When no month was requested, it rebuilds the month list to cover every
 * month from the open date to the latest one returned.
 */
package com.sollenex.android.trade.order;

import android.text.TextUtils;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.rensara.framework.base.GsonHolder;
import com.rensara.framework.log.debug.LogManager;
import com.sollenex.android.base.ApiManager;
import com.sollenex.android.base.util.ToastUtils;
import com.sollenex.android.client.HostBoundListener;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.android.trade.contract.SimulatePositionContracts;
import com.sollenex.android.trade.model.SimulateAccount;
import com.sollenex.android.trade.model.SimulateMarket;
import com.sollenex.android.trade.model.SimulateMarketPosition;
import com.sollenex.android.trade.model.SimulateRecordResult;
import com.sollenex.android.trade.model.SimulateTransaction;
import com.sollenex.gear.util.DateUtil;
import com.sollenex.gear.util.JsonFieldReader;
import com.sollenex.temp.AppBaseFragment;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class PositionPresenterImpl implements SimulatePositionContracts.SimulatePositionPresenter {

    /**
     * Also cast to AppBaseFragment for each request, so it must be one or a ClassCastException is
     * thrown.
     */
    private SimulatePositionContracts.SimulateAccountView view;
    private SimulateAccount account;

    public PositionPresenterImpl(SimulatePositionContracts.SimulateAccountView view, SimulateAccount simulateAccount) {

        this.view = view;
        this.account = simulateAccount;
    }

    @Override
    public void start() {

    }

    @Override
    public void setAccount(SimulateAccount account) {
        this.account = account;
    }

    private boolean hasAccount() {
        // A null account or an empty aid both count as no account.
        if (account == null || TextUtils.isEmpty(account.getAid())) {
            return false;
        }
        return true;
    }

    /**
     * 获取当前模拟账户持仓
     */
    @Override
    public void loadPositions() {

        // Without an account this returns with no event and no view update, unlike
        // loadTransactions.
        if (!hasAccount()) {
            return;
        }

        final String aid = account.getAid();

        ApiManager.getHttpClient().fetchSimulatePositions(aid, true, new HostBoundListener((AppBaseFragment) view) {
            @Override
            public void onResponse(Object response) {
                handlePositions((List) response);
            }

            @Override
            public void onErrorResponse(SNBFClientException error) {
                LogManager.instance.error("queryPositionList error:" + error.getMessage());

                EventBus.getDefault().post("QUERY_COMPLETE_HISTORY_LIST");

                ToastUtils.showError(error, true);
                view.setAccountLoading(false);
            }


            public void handlePositions(List<SimulateMarketPosition> result) {

                // Posted before the null check, so a null result still produces the event.
                EventBus.getDefault().post("QUERY_COMPLETE_HISTORY_LIST");

                // A null result returns without changing the loading state.
                if (result == null) {
                    return;
                }

                if (result != null) {

                    SimulateMarketPosition mp = null;
                    // Only the first entry whose market equals SimulateMarket.ALL is shown;
                    // entries for single markets are ignored.
                    for (SimulateMarketPosition item : result) {
                        SimulateMarket market = item.getMarket();

                        if (SimulateMarket.ALL.equals(market)) {
                            mp = item;
                            break;
                        }
                    }

                    // Called with true on every non-null result, even when no ALL entry exists;
                    // the error path calls it with false.
                    view.setAccountLoading(true);

                    // 可能为空
                    if (mp != null && mp.getList() != null) {
                        // The position list must be an ArrayList at runtime, otherwise the cast
                        // throws.
                        view.showPositions((ArrayList) mp.getList());
                    }
                }
            }

        });
    }

    @Override
    public void loadTransactions(final String cardDate) {
        // With no account, the view still receives a null record for the requested month and
        // loading false.
        if (!hasAccount()) {
            view.showRecordResult(null, cardDate);
            view.setAccountLoading(false);
            return;
        }

        String date = cardDate;
        // Converts the view's yyyy年MM月 label to the yyyy-MM form the request takes; a null or
        // empty date is sent unchanged.
        if (!TextUtils.isEmpty(date)) {
            //yyyy年MM月转为yyyy-MM
            date = DateUtil.reformat(date, "yyyy年MM月", "yyyy-MM");
        }

        ApiManager.getInstance().getHttpClient().fetchSimulateHistory(account.getAid(), date, new HostBoundListener((AppBaseFragment) view) {
            @Override
            public void onResponse(Object response) {
                handleHistory((JsonObject) response);
            }

            public void handleHistory(JsonObject result) {

                // Posted before the null check, so every response produces the event.
                EventBus.getDefault().post("QUERY_COMPLETE_HISTORY_LIST");

                if (result == null) {
                    return;
                }
                parseHistory(result, cardDate);
            }

            @Override
            public void onErrorResponse(SNBFClientException error) {
                EventBus.getDefault().post("QUERY_COMPLETE_HISTORY_LIST");

                ToastUtils.showError(error, true);
                view.setAccountLoading(false);
            }
        });
    }

    private void parseHistory(JsonObject result, final String cardDate) {
        String openDate = JsonFieldReader.getString(result, "open_date");
        SimulateRecordResult simulateRecord = new SimulateRecordResult();
        simulateRecord.setOpenDate(openDate);

        //详细记录
        JsonObject dataInfo = result.get("data_info").getAsJsonObject();
        for (Map.Entry<String, JsonElement> element : dataInfo.entrySet()) {
            if (TextUtils.isEmpty(element.getKey())) {
                continue;
            }

            // dateList keeps the raw yyyy-MM keys while the map uses yyyy年MM月 keys; only
            // fillMissingMonths turns the list into labels.
            simulateRecord.getDateList().add(element.getKey());

            List<SimulateTransaction> list = GsonHolder.gsonProvider.getGson().fromJson(element.getValue(), new TypeToken<ArrayList<SimulateTransaction>>() {
            }.getType());

            String date = DateUtil.reformat(element.getKey(), "yyyy-MM", "yyyy年MM月");
            simulateRecord.getTransactionMap().put(date, list);
        }

        // Filling runs only for an unfiltered request (empty cardDate) with a non-empty open_date;
        // otherwise the list keeps one yyyy-MM entry per returned month.
        if (!TextUtils.isEmpty(simulateRecord.getOpenDate()) && TextUtils.isEmpty(cardDate)) {
            fillMissingMonths(simulateRecord.getOpenDate(), simulateRecord.getDateList());
        }

        view.setAccountLoading(true);
        view.showRecordResult(simulateRecord, cardDate);
    }

    private void fillMissingMonths(String openDate, List<String> dateList) {
        // Each yyyy-MM key becomes a yyyyMM integer and the largest is the newest month; a
        // non-numeric key throws NumberFormatException, which is not caught here.
        int max = 0;
        for (String month : dateList) {
            int itemInt = Integer.parseInt(month.replace("-", ""));
            if (itemInt > max) {
                max = itemInt;
            }
        }

        // A parse failure is logged and leaves min at 0.
        int min = 0;
        try {
            min = Integer.parseInt(openDate.replace("-", ""));
        } catch (Exception e) {
            LogManager.instance.exception(e);
        }

        // If either bound is 0, which includes an empty month list, the list stays as it was.
        if (min == 0 || max == 0) {
            return;
        }

        // A yyyyMM value splits into year = value / 100 and month = value % 100.
        int minYear = min / 100;
        int maxYear = max / 100;

        int minMonth = min % 100;
        int maxMonth = max % 100;

        // The list is rebuilt from scratch, newest month first.
        dateList.clear();

        // Walks back one month per pass from max down to min inclusive, wrapping month 0 to
        // December of the previous year; a span from month 11 to month 1 of the next year yields
        // three labels.
        while (maxYear * 100 + maxMonth >= minYear * 100 + minMonth) {

            String month = "";
            // Months below 10 get a leading zero so the yyyy-MM pattern parses.
            if (maxMonth >= 10) {
                month = String.format("%1$d-%2$d", maxYear, maxMonth);
            } else {
                month = String.format("%1$d-0%2$d", maxYear, maxMonth);
            }
            dateList.add(DateUtil.reformat(month, "yyyy-MM", "yyyy年MM月"));

            maxMonth--;

            if (maxMonth == 0) {
                maxMonth = 12;
                maxYear--;
            }
        }
    }

    @Override
    public void destroy() {

    }
}
