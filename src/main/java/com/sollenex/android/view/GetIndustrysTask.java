/*
 * Loads the industry list on a background thread for FindPeopleActivity and hands the result, or
 * the caught exception, to onGetIndustrysTaskComplete on the main thread unless the task was
 * cancelled.
 */
package com.sollenex.android.view;

import android.os.AsyncTask;

import com.sollenex.android.SnowBallApplication;
import com.sollenex.android.model.Group;
import com.sollenex.android.model.Industry;

class GetIndustrysTask extends AsyncTask<Integer, Void, Group<Industry>>{
	private FindPeopleActivity mActivity = null;

	/**
	 * Written on the background thread and read in onPostExecute. It stays null when the load
	 * succeeds.
	 */
	private Exception mReason = null;
	
	public GetIndustrysTask(FindPeopleActivity activity){
		this.mActivity = activity;
	}

	@Override
	protected Group<Industry> doInBackground(Integer... args) {
		try {
			return ((SnowBallApplication)mActivity.getApplication()).getRequestManager()
					.userService.getIndustries();
		} catch (Exception e) {
			mReason = e;
			return null;
		}
	}
	
	@Override
	protected void onPostExecute(Group<Industry> data) {
		if (mActivity != null && !this.isCancelled()) {
			mActivity.onGetIndustrysTaskComplete(data, mReason);
		}
	}
}
