/*
 * Runs the first load of the quote page: one combined request returns a fresh quote and chart
 * points for the symbol at the current orientation's period type. Part "1" of the reply, when its
 * quotes array is non-empty, is parsed into a new PortFolio that replaces the fragment's model,
 * keeps the old model's follow flag, and drives a rebuild of the field rows for its type. Part "2"
 * is returned as chart data and drawn on the UI thread. The task keeps both fragment references
 * and checks only that the view still exists before touching the UI.
 */
package com.sollenex.android.view;

import android.content.res.Configuration;
import android.os.AsyncTask;
import android.view.View;

import com.sollenex.android.R;
import com.sollenex.android.SnowBallApplication;
import com.sollenex.android.api.SnowBallClient;
import com.sollenex.android.model.PortFolio;
import com.sollenex.android.model.SBJSONObject;
import com.sollenex.android.model.parser.JSONUtils;
import com.sollenex.android.model.parser.PortFolioParser;
import com.sollenex.android.util.ErrorHandler;

import org.json.JSONObject;

class RefreshPortFolioAndGetSPTPointDataTask extends AsyncTask<Void, Void, JSONObject> {


    final  QuoteFragment quoteFragment;
    private Exception mReason = null;
    private boolean isFullShow;
    private QuoteFragment mFragment;

    public RefreshPortFolioAndGetSPTPointDataTask(QuoteFragment fragment, QuoteFragment mFragment) {
        this.quoteFragment = fragment;
        boolean isFullShow = this.quoteFragment.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        this.isFullShow = isFullShow;
        this.mFragment = mFragment;
    }

    @Override
    protected JSONObject doInBackground(Void... params) {
        try {
            SnowBallApplication application = (SnowBallApplication) mFragment.getApplication();
            SnowBallClient sbClient = application.getRequestManager();
            String symbol = quoteFragment.mPortFolio.getSymbol();
            String sptType = isFullShow ? QuoteFragment.mHcurrentSpt : QuoteFragment.mVcurrentSpt;
            SBJSONObject object = sbClient.stockService.getRefreshData(symbol, sptType);
            // The reply is keyed "1" for the quote refresh and "2" for the chart points, each
            // wrapped in a "result" object; a missing key throws and the whole load goes to the
            // error path.
            JSONObject refreshJo = object.getJSONObject("1").getJSONObject("result");
            if (refreshJo.has("quotes")&&refreshJo.getJSONArray("quotes").length()>0) {
                JSONObject stockInfoJO = refreshJo.getJSONArray("quotes").getJSONObject(0);
                PortFolio p = (PortFolio) JSONUtils.consume(new PortFolioParser(), stockInfoJO.toString());
                // 获取当前股票是否已经添加到自选股票中
                p.setFollowing(mFragment.mPortFolio.isFollowing());
                quoteFragment.mPortFolio = p;

                // Must come after the swap above, since getQuoteTypeFieldMap builds rows from the
                // type of whatever mPortFolio holds at that moment.
                quoteFragment.getQuoteTypeFieldMap();
            }
            ((StockDetailActivity)quoteFragment.getActivity()).setPortFolio(quoteFragment.mPortFolio);
            return object.getJSONObject("2").getJSONObject("result");
        } catch (Exception e) {
            mReason = e;
        }
        return null;
    }

    @Override
    protected void onPostExecute(JSONObject result) {
        if (mFragment != null) {
            if (mFragment.getView() != null) {

                quoteFragment.findViewById(R.id.fad_progress).setVisibility(View.GONE);

                // This task tests mReason instead of a null result, and hides the spinner before
                // handling either outcome.
                if (mReason != null) {
                    ErrorHandler.handle(mFragment.getContext(), mReason);
                } else {
                    quoteFragment.binStockPointData(result);
                }
            }
        }

    }
}
