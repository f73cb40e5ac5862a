/*
 * Declares the trade record contract. TradeRecordPresenter, extending Presenter, is given a
 * TrustDeed and a TradeAccount, loads records by stock code either whole or by page, filters,
 * refreshes and clears them, and reports whether more pages exist and the current filter.
 * TradeRecordView shows trust deeds, holdings, cleared positions grouped by month, record detail
 * and pages, a code and name pair, messages and loading state.
 */
package com.sollenex.android.trade.contract;

import com.sollenex.android.trade.model.ClearedPositionMonthGroup;
import com.sollenex.android.trade.model.RepoPosition;
import com.sollenex.android.trade.model.TradeAccount;
import com.sollenex.android.trade.model.TradePosition;
import com.sollenex.android.trade.model.TradeRecordResult;
import com.sollenex.xueying.trade.model.TrustDeed;
import com.sollenex.temp.classes.Presenter;

import java.util.ArrayList;
import java.util.List;

public interface TradeRecordContracts {

    interface TradeRecordPresenter extends Presenter {
        void setTrustDeed(TrustDeed trustDeed);
        void setRecordAccount(TradeAccount tradeAccount);
        void loadRecords(String stockCode);
        void loadRecordPage(String stockCode, int page);
        void filterRecords(String stockCode);
        void refreshRecords();
        void clearRecords();
        boolean hasMoreRecords();
        String getRecordFilter();
    }

    interface TradeRecordView {
        void onRecordsStart();
        void setRecordLoading(boolean state);
        void hideRecordLoading();
        void showTrustDeeds(List<TrustDeed> positions, boolean clearData);
        /**
         * Three holdings lists arrive together: two TradePosition lists around one RepoPosition
         * list.
         */
        void showHoldings(ArrayList<TradePosition> first, ArrayList<RepoPosition> second, ArrayList<TradePosition> third);
        void showClearedMonths(List<ClearedPositionMonthGroup> groups);
        /**
         * The clearData flag and page number come with the result, matching the arguments of
         * showTrustDeeds and showRecordPage.
         */
        void showRecordDetail(TradeRecordResult record, String stockCode, boolean clearData, int page);
        void showRecordPair(String stockCode, String stockName);
        void showRecordMessage(String msg);
        void showRecordPage(TradeRecordResult record, String stockCode, int page);
    }
}
