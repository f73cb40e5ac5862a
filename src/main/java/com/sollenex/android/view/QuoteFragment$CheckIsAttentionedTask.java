/*
 * Asks the server on a worker thread whether the current user follows the fragment's stock. It
 * hands the answer, or a null answer plus the caught exception, to
 * onCheckIsAttentionedTaskComplete on the UI thread, and skips that once the fragment has no
 * activity. The fragment is held by a strong reference.
 */
package com.sollenex.android.view;

import android.os.AsyncTask;

import com.sollenex.android.SnowBallApplication;
import com.sollenex.android.api.SnowBallClient;

class CheckIsAttentionedTask extends AsyncTask<Void, Void, Boolean> {

    private QuoteFragment mFragment;
    private Exception mReason = null;

    public CheckIsAttentionedTask(QuoteFragment fragment) {
        mFragment = fragment;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        try {
            SnowBallApplication application = (SnowBallApplication) mFragment.getApplication();
            SnowBallClient client = application.getRequestManager();
            long userId = SnowBallApplication.getCurrentUserId();
            String symbol = mFragment.mPortFolio.getSymbol();
            return client.stockService.checkFollowing(userId, symbol);
        } catch (Exception e) {
            mReason = e;
        }
        // Null rather than false marks a failure; the callback reads null as an error and reports
        // mReason.
        return null;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        if (mFragment != null) {
            if (mFragment.getActivity() != null) {
                mFragment.onCheckIsAttentionedTaskComplete(result, mReason);
            }
        }
    }
}
