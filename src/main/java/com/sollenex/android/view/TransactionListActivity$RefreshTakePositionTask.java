/*
 * Fetches the latest taking position for the activity's symbol off the UI thread. It then reports
 * the result back through onRefreshTakePositionTaskComplete on the UI thread, together with any
 * failure it captured.
 */
package com.sollenex.android.view;

import android.os.AsyncTask;

import com.sollenex.android.SnowBallApplication;
import com.sollenex.android.api.SnowBallClient;
import com.sollenex.android.model.TakingPosition;

class RefreshTakePositionTask extends AsyncTask<Integer, Void, TakingPosition> {

    private TransactionListActivity mActivity;
    private Exception mReason;

    public RefreshTakePositionTask(TransactionListActivity activity) {
        mActivity = activity;
    }

    @Override
    protected TakingPosition doInBackground(Integer... params) {
        TakingPosition result = null;
        try {
            SnowBallClient requestManager = ((SnowBallApplication) mActivity.getApplication()).getRequestManager();
            String symbol = mActivity.takePosition.getSymbol();
            result = requestManager.transactionApi.getTakingPosition(symbol);
        }
        catch (Exception e) {
            // The failure is kept rather than thrown, so the result stays null and onPostExecute
            // can pass the exception along.
            mReason = e;
        }
        
        return result;
    }

    @Override
    protected void onPostExecute(TakingPosition result) {
        if (mActivity != null) {
            mActivity.onRefreshTakePositionTaskComplete(result, mReason);
        }
    }
}
