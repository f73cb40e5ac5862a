/*
 * Sends the group records to the server in the background and copies the per-request results back
 * onto them. The response object holds one entry per request, each naming a request path; create
 * entries give the new id and order to the record with the same name, while delete and update
 * entries report a success flag. The task returns true only if no entry failed and the last one
 * handled succeeded. On true the activity is marked changed and closed; otherwise a failure toast
 * or the stored error is shown.
 */
package com.sollenex.android.view;

import android.os.AsyncTask;
import android.widget.Toast;

import com.sollenex.android.R;
import com.sollenex.android.SnowBallApplication;
import com.sollenex.android.api.SnowBallClient;
import com.sollenex.android.model.BaseGroupInfo;
import com.sollenex.android.util.ErrorHandler;

import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class PostSaveDataTask extends AsyncTask<Void, Void, Boolean> {

	private Exception mReason;
	final ManageGroupInfoActivity activity;

	PostSaveDataTask(ManageGroupInfoActivity activity) {
		this.activity = activity;
	}

	@Override
	protected Boolean doInBackground(Void... params) {
		boolean needReturn = false;
		boolean failed = false;
		try {
			SnowBallClient client = ((SnowBallApplication) activity
					.getApplication()).getRequestManager();
			// The whole list, with each record's flags, is handed to the client for the chosen
			// group type.
			List<BaseGroupInfo> infos = activity.mGroupData;
			JSONObject jsonResult = null;
			if (ManageGroupInfoActivity.GROUP_TYPE_USER == activity.mGrouptype) {
				jsonResult = client.friendshipGroupService
						.saveGroups(infos);
			} else {
				jsonResult = client.portfolioService.savePortfolios(infos);
			}
			// needReturn holds the outcome of the last entry handled; failed records whether any
			// entry failed.
			Iterator<String> keys = jsonResult.keys();
			while (keys.hasNext()) {
				String type = keys.next();
				// getJSONObject throws if an entry is not an object, which ends in the catch with
				// mReason set.
				JSONObject receive = jsonResult.getJSONObject(type);
				if (ManageGroupInfoActivity.GROUP_TYPE_USER == activity.mGrouptype) {
					if (receive != null) {
						String value = receive.getString("name");
						// The request path in the entry's name decides how it is read; an entry
						// matching no path leaves both outcome flags as they were.
						if (value.contains("/friendships/groups/create_batch")) {
							JSONArray array = receive.getJSONArray("result");
							if (array != null && array.length() > 0) {
								int receiveSize = array.length();

								for (int i = 0; i < receiveSize; ++i) {
									JSONObject data = array.getJSONObject(i);
									for (BaseGroupInfo baseInfo : activity.mGroupData) {
										// New groups are found by name, and the first record whose
										// name matches gets the server id and order and loses its
										// add flag.
										if (baseInfo.mName.equals(data
												.getString("name"))) {
											baseInfo.mId = data.getLong("id");
											baseInfo.mOrderId = data
													.getInt("orderId");
											baseInfo.mIsAdd = false;
											break;
										}
									}
								}
								needReturn = true;
							} else {
								// An empty result array counts as a failed create.
								needReturn = false;
								failed = true;
							}
						} else if (value
								.contains("/friendships/groups/destroy")) {
							needReturn = isDeleteReturn(receive);
							failed |= !needReturn;
						} else if (value
								.contains("/friendships/groups/update")) {
							needReturn = isUpdateReturn(receive);
							failed |= !needReturn;
						}
					}
				} else {
					if (receive != null) {
						String value = receive.getString("name");

						if (value.contains("/stock/portfolio/create")) {
							JSONObject createResult = receive.getJSONObject("result");
							if (createResult != null) {
								// One created portfolio comes back as a portfolio object, several
								// as a portfolios array.
								if (createResult.has("portfolio")) {
									JSONObject portfolio = createResult
											.getJSONObject("portfolio");
									if (portfolio != null) {
										String name = portfolio.getString("name");
										for (BaseGroupInfo baseInfo : activity.mGroupData) {
											if (baseInfo.mName.equals(name)) {
												baseInfo.mId = portfolio.getLong("id");
												baseInfo.mOrderId = portfolio
														.getInt("orderId");
												baseInfo.mIsAdd = false;
												break;
											}
										}
										needReturn = true;
									} else {
										needReturn = true;
									}
								} else if (createResult.has("portfolios")) {
									JSONArray array = createResult
											.getJSONArray("portfolios");
									if (array != null && array.length() > 0) {
										int receiveSize = array.length();

										for (int i = 0; i < receiveSize; ++i) {
											JSONObject data = array
													.getJSONObject(i);
											for (BaseGroupInfo baseInfo : activity.mGroupData) {
												if (baseInfo
														.mName
														.equals(data
																.getString("name"))) {
													baseInfo.mId = data
															.getLong("id");
													baseInfo.mOrderId = data
															.getInt("orderId");
													baseInfo.mIsAdd = false;
													break;
												}
											}
										}
									}
									// The portfolios case counts as success even when the array is
									// empty.
									needReturn = true;
								} else {
									// A result with neither key counts as a failed create.
									needReturn = false;
									failed = true;
								}
							}
						} else if (value.contains("/stock/portfolio/remove")) {
							needReturn = isDeleteReturn(receive);
							failed |= !needReturn;
						} else if (value.contains("/stock/portfolio/modify")) {
							needReturn = isUpdateReturn(receive);
							failed |= !needReturn;
						}
					}
				}
			}
		} catch (Exception e) {
			mReason = e;
			// needReturn is cleared so the result is false; onPostExecute then reports mReason
			// instead of the failure toast.
			needReturn = false;
		}
		// E.g. a failed update followed by a successful delete leaves needReturn true but failed
		// true, so the task returns false.
		return needReturn && !failed;
	}

	@Override
	protected void onPostExecute(Boolean result) {
		// Cancelling the dialog also fires CancelSaveListener, which clears the activity's
		// reference to this finished task.
		activity.mDialog.cancel();
		if (mReason != null) {
			ErrorHandler.handle(activity.mContext, mReason);
		} else {
			if (result) {
				Toast.makeText(activity.mContext,
						R.string.txt_group_commit_succ,
						Toast.LENGTH_SHORT).show();
				// Set before finish so onDestroy publishes the saved groups.
				activity.datachanage = true;
				activity.finish();
			} else {
				Toast.makeText(activity.mContext,
						R.string.txt_group_commit_failure,
						Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * Reads result.success from the entry; on failure it clears the delete flag on all records, so
	 * none still count as pending deletions.
	 */
	private boolean isDeleteReturn(JSONObject json) throws JSONException {
		boolean isSuccess = json.getJSONObject("result").getBoolean("success");
		if (!isSuccess) {
			for (BaseGroupInfo f : activity.mGroupData) {
				if (f.mIsDelete) {
					f.mIsDelete = false;
				}
			}
		}
		return isSuccess;
	}

	/**
	 * Same success check for updates; on failure it clears the update flag on all records.
	 */
	private boolean isUpdateReturn(JSONObject json) throws JSONException {
		boolean isSuccess = json.getJSONObject("result").getBoolean("success");
		if (!isSuccess) {
			for (BaseGroupInfo f : activity.mGroupData) {
				if (f.mIsUpdate) {
					f.mIsUpdate = false;
				}
			}
		}
		return isSuccess;
	}
}
