/*
 * Loads the user's stored place info on a worker thread, then rebuilds the form on the main
 * thread. doInBackground asks the client's user API for local user info. When that info has both
 * province and city, its text goes to the activity's parserPlace. onPostExecute closes saveDialog
 * and resets its message for later saves. If the fetch threw, it parses the bundled place data
 * instead, and then it calls initView.
 */
package com.sollenex.android.view;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.sollenex.android.R;
import com.sollenex.android.SnowBallApplication;
import com.sollenex.android.api.SnowBallClient;
import com.sollenex.android.model.SBJSONObject;

class UpdateUserInfoActivity$2 extends AsyncTask<Void, Void, SBJSONObject> {
    final UpdateUserInfoActivity activity;
    private Exception mReason = null;

    UpdateUserInfoActivity$2(UpdateUserInfoActivity activity) {
        this.activity = activity;
    }

    @Override
    protected SBJSONObject doInBackground(Void... arg0) {
        SnowBallClient client = ((SnowBallApplication) this.activity.getApplication()).getRequestManager();
        try {
            SBJSONObject obj = client.userApi.getLocalUserInfo();
            if (!(obj == null || TextUtils.isEmpty(obj.toString()) || !obj.has("province") || !obj.has("city"))) {
                this.activity.parserPlace(obj.toString(), true);
            }
            // The result is always null, because onPostExecute reads only mReason and ignores its
            // argument.
            return null;
        } catch (Exception e) {
            this.mReason = e;
            return null;
        }
    }

    @Override
    protected void onPostExecute(SBJSONObject result) {
        this.activity.saveDialog.cancel();
        this.activity.saveDialog.setMessage(this.activity.getString(R.string.update_user_info_saving));
        if (this.mReason != null) {
            // Fall back to the bundled place data
            this.activity.parserPlace(this.activity.getString(R.string.place_data), true);
        }
        this.activity.initView();
    }
}
