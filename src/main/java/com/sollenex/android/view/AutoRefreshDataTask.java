/*
 * Fetches realtime quotes for the fragment's current group off the main thread, writes the new
 * prices into the rows already shown, then re-sorts and redraws the list. doInBackground only
 * reads the group's stock codes and calls the client. onPostExecute runs on the main thread and
 * matches each quote row to the displayed portfolios by symbol.
 */
package com.sollenex.android.view;

import android.os.AsyncTask;

import com.android.volley.NoConnectionError;
import com.sollenex.android.SnowBallApplication;
import com.sollenex.android.api.SnowBallClient;
import com.sollenex.android.model.Group;
import com.sollenex.android.model.PortFolio;
import com.sollenex.android.model.SBJsonArray;
import com.sollenex.android.util.DebugLog;
import com.sollenex.android.view.adapter.BaseGroupAdapter;

import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;

class AutoRefreshDataTask extends AsyncTask<Void, Void, SBJsonArray> {
    /**
     * Set only when doInBackground throws; onPostExecute then leaves the list untouched.
     */
    private Exception mReason;
    private final CustomStockFragment fragment;

    AutoRefreshDataTask(CustomStockFragment fragment) {
        super();
        this.fragment = fragment;
    }

    @Override
    protected SBJsonArray doInBackground(Void... params) {
        SnowBallClient client;
        String[] stockCodes;
        try {
            client = ((SnowBallApplication) fragment.getActivity().getApplication()).getRequestManager();
            // If no group is chosen yet, or the group has no codes, the result is null and nothing
            // is updated.
            if (fragment.currentGroup == null) {
                return null;
            }
            stockCodes = fragment.currentGroup.getStockCodes();
            if (stockCodes != null && stockCodes.length != 0) {
                DebugLog.trace();
                return client.getRealtimeQuotes(stockCodes);
            }
        } catch (Exception e) {
            mReason = e;
        }
        return null;
    }

    @Override
    protected void onPostExecute(SBJsonArray quotes) {
        if (isCancelled()) {
            return;
        }
        // Every recorded failure ends here without a change, whatever its type; only a run with no
        // failure and at least one quote updates rows.
        if (mReason != null) {
            if ((mReason instanceof IOException)) {

                return;
            }
            if ((mReason instanceof NoConnectionError)) {

                return;
            }
        } else {
            if ((quotes != null) && (quotes.length() > 0)) {
                BaseGroupAdapter adapter = fragment.mSBListView.getAdapter();
                // Quotes go into the adapter's own Group, not into currentGroup, so the visible
                // rows change in place.
                Group group = adapter.getGroup();
                try {
                    // Each quote row holds symbol, current price, change and percentage
                    for (int i = 0; i < quotes.length(); i++) {
                        JSONArray quote = quotes.getJSONArray(i);
                        String symbol = quote.getString(0);
                        // There is no break, so every portfolio with a matching symbol is updated;
                        // quote symbols missing from the list are skipped.
                        for (PortFolio portFolio : (Group<PortFolio>) group) {
                            if (!symbol.equals(portFolio.getSymbol()))
                                continue;
                            portFolio.setCurrent(quote.getDouble(1));
                            portFolio.setChange(quote.getDouble(2));
                            portFolio.setPercentage(quote.getDouble(3));
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                fragment.sortDataByTitle(fragment.currentSortType, group);
                adapter.notifyDataSetChanged();
            }
        }
    }

}
