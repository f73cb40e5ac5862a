/*
 * Fetches chart points for the fragment's stock at the period type selected for the current
 * orientation, then has the fragment cache and draw them and hides the progress spinner. The
 * orientation is read once in the constructor, so the task keeps fetching for that orientation
 * even if the screen turns while it runs. At the shown call site both constructor arguments are
 * the same fragment.
 */
package com.sollenex.android.view;

import android.content.res.Configuration;
import android.os.AsyncTask;
import android.view.View;

import com.sollenex.android.R;
import com.sollenex.android.SnowBallApplication;
import com.sollenex.android.api.SnowBallClient;
import com.sollenex.android.util.ErrorHandler;

import org.json.JSONObject;

class GetStockPointTypeAask extends AsyncTask<Void, Void, JSONObject> {

    final QuoteFragment quoteFragment;
    private Exception mReason = null;
    private boolean isFullShow;
    private QuoteFragment mFragment;

    public GetStockPointTypeAask(QuoteFragment fragment, QuoteFragment mFragment) {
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
            String symbol = mFragment.mPortFolio.getSymbol();
            // The period type comes from the shared static selections at the moment the request
            // starts, so a tab tap after construction still changes what is fetched.
            String sptType = isFullShow ? QuoteFragment.mHcurrentSpt : QuoteFragment.mVcurrentSpt;
            return sbClient.stockService.getStockPointData(symbol, sptType);
        } catch (Exception e) {
            mReason = e;
        }
        return null;
    }

    @Override
    protected void onPostExecute(JSONObject result) {
        if (mFragment != null) {
            if (mFragment.getView() != null) {
                // A null result means the request threw, so mReason is what gets reported; the
                // spinner is hidden on both paths.
                if (result == null) {
                    ErrorHandler.handle(quoteFragment.getActivity(), mReason);
                } else {
                    quoteFragment.binStockPointData(result);
                }
                quoteFragment.findViewById(R.id.fad_progress).setVisibility(View.GONE);
            }
        }
    }
}
