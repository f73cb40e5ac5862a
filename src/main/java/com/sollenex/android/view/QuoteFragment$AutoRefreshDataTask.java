/*
 * Polls the live quote for the fragment's stock symbol on a worker thread. On the UI thread it
 * copies the first row's price, change and percentage into the fragment's PortFolio and redraws
 * the price title through refreshQuotePrice. The fragment is held only through a weak reference,
 * and both phases return early once the fragment or its activity is gone, so a poll that outlives
 * the page does nothing. A failed request is kept in mReason and reported afterwards instead of
 * touching the model.
 */
package com.sollenex.android.view;

import android.os.AsyncTask;

import com.sollenex.android.SnowBallApplication;
import com.sollenex.android.api.SnowBallClient;
import com.sollenex.android.model.SBJsonArray;
import com.sollenex.android.util.DebugLog;
import com.sollenex.android.util.ErrorHandler;
import com.sollenex.android.util.TimeFormatter;

import java.lang.ref.WeakReference;

import org.json.JSONArray;

/**
 * 实时报价数据刷新
 * (QuoteFragment's own refresh task; CustomStockFragment's has the name AutoRefreshDataTask.)
 */
class QuoteAutoRefreshDataTask extends AsyncTask<Void, Void, SBJsonArray>{
    /**
     * Set only when the request throws; onPostExecute then reports it and leaves the model
     * unchanged.
     */
    private Exception mReason;

    private WeakReference<QuoteFragment> quoteFragmentWr = null;

    public QuoteAutoRefreshDataTask(WeakReference<QuoteFragment> quoteFragmentWr){
        this.quoteFragmentWr = quoteFragmentWr;
    }

    @Override
    protected SBJsonArray doInBackground(Void... params) {
        if (quoteFragmentWr.get() == null || quoteFragmentWr.get().getActivity() == null) {
            return null;
        }
        DebugLog.d();
        QuoteFragment fragment = quoteFragmentWr.get();
        SnowBallApplication app = (SnowBallApplication)fragment.getActivity().getApplication();
        SnowBallClient client = app.getRequestManager();
        SBJsonArray jsonArray = null;
        try {
            jsonArray = client.getRealtimeQuotes(new String[] {fragment.mPortFolio.getSymbol()});
        } catch (Exception ex) {
            mReason = ex;
        }
        return jsonArray;
    }

    @Override
    protected void onPostExecute(SBJsonArray result) {
        if (quoteFragmentWr.get() == null || quoteFragmentWr.get().getActivity() == null) {
            return;
        }
        QuoteFragment fragment = quoteFragmentWr.get();
        if (mReason != null) {
            ErrorHandler.handle(fragment.getActivity(), mReason);
        } else {
            if (result != null && result.length() > 0) {
                try {
                    // Row layout as read here: index 1 current price, 2 change, 3 percentage, 4
                    // update time string; a missing or non-numeric entry throws and is reported
                    // below.
                    JSONArray json = (JSONArray)result.get(0);
                    fragment.mPortFolio.setCurrent(json.getDouble(1));
                    fragment.mPortFolio.setChange(json.getDouble(2));
                    fragment.mPortFolio.setPercentage(json.getDouble(3));
                    String updatedTime = json.getString(4);
                    // Timestamps of 25 characters or fewer are skipped: the price fields above are
                    // already set, but the update time stays as it was and the title is not
                    // redrawn until a later poll.
                    if(updatedTime != null && updatedTime.length() > 25){
                        fragment.mPortFolio.setUpdatedTime(TimeFormatter.parse(updatedTime));
                        fragment.refreshQuotePrice();
                    }
                } catch (Exception ex) {
                    ErrorHandler.handle(fragment.getActivity(), ex);
                }
            }
        }
    }
}
