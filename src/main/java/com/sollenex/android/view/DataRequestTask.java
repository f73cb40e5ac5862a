/*
 * Loads the hot-stock list for one StocksFragment in the background. doInBackground reads the
 * fragment's stockType and calls the application's client, then onPostExecute, on the UI thread,
 * passes the result and any caught exception to the fragment's onRequestDataComplete.
 */
package com.sollenex.android.view;

import android.os.AsyncTask;

import com.sollenex.android.SnowBallApplication;
import com.sollenex.android.api.SnowBallClient;
import com.sollenex.android.model.Group;
import com.sollenex.android.model.PortFolio;
import com.sollenex.android.view.HotStocksActivity.StocksFragment;

class DataRequestTask extends AsyncTask<Integer, Void, Group<PortFolio>> {

    final StocksFragment owner;
	private StocksFragment mFragment = null;
	private Exception mReason = null;
	
	public DataRequestTask(StocksFragment owner, StocksFragment fragment) {
		super();
		this.owner = owner;
		this.mFragment = fragment;
	}
	
    @Override
    protected Group<PortFolio> doInBackground(Integer... params) {
        Group<PortFolio> results = null;
        try {
        	SnowBallClient client = ((SnowBallApplication) this.mFragment.getApplication())
					.getRequestManager();
        	int stockType = this.mFragment.stockType;
        	   results = client.stockApi.getHotStocks(stockType);
        } catch (Exception e) {
            // On failure results stays null, so the fragment receives null together with this
            // exception.
            mReason = e;
        }
        return results;
    }
    
    @Override
    protected void onPostExecute(Group<PortFolio> result) {
    	if (mFragment != null) {
    		this.mFragment.onRequestDataComplete(result, mReason);
    	}
    }
}
