/*
 * Sends the edited sn, gender, province, city and description to the user API on a worker thread,
 * then reports the outcome on the main thread. The values come from the constructor, so nothing
 * passed to execute is read. If the request threw, onPostExecute shows the exception's message and
 * keeps the screen open. Otherwise it shows success or failure, saves the info locally only on
 * success, sets result code 18 and finishes.
 */
package com.sollenex.android.view;

import android.os.AsyncTask;
import android.widget.Toast;

import com.sollenex.android.R;
import com.sollenex.android.SnowBallApplication;
import com.sollenex.android.model.SBJSONObject;

import org.json.JSONException;

class UpdateUserInfoActivity$UpdateUserInfoTask extends AsyncTask<String, Void, SBJSONObject> {
    final UpdateUserInfoActivity activity;
    private String mCity;
    private String mDesc;
    private String mGender;
    private Exception mReason;
    private String mProv;
    private String mSn;

    public UpdateUserInfoActivity$UpdateUserInfoTask(UpdateUserInfoActivity activity, String sn, String gender, String prov, String city, String desc) {
        this.activity = activity;
        this.mSn = sn;
        this.mGender = gender;
        this.mProv = prov;
        this.mCity = city;
        this.mDesc = desc;
    }

    @Override
    protected SBJSONObject doInBackground(String... params) {
        SBJSONObject result = null;
        try {
            // Any exception from the request is kept in mReason for onPostExecute, and result then
            // stays null.
            result = ((SnowBallApplication) this.activity.getApplication()).getRequestManager().userApi.updateUserInfo(this.mSn, this.mGender, this.mProv, this.mCity, this.mDesc);
        } catch (Exception e) {
            this.mReason = e;
        }
        return result;
    }

    @Override
    protected void onPostExecute(SBJSONObject result) {
        try {
            this.activity.saveDialog.cancel();
            if (this.mReason == null) {
                // Success needs a success key whose value is true. A missing key or a false value
                // shows the failure toast, but the screen still finishes.
                if (result.has("success") && result.getBoolean("success")) {
                    Toast.makeText(this.activity, this.activity.getString(R.string.update_user_info_success), Toast.LENGTH_SHORT).show();
                    this.activity.setUserInfoTolocal();
                } else {
                    Toast.makeText(this.activity, this.activity.getString(R.string.update_user_info_failed), Toast.LENGTH_SHORT).show();
                }
                this.activity.setResult(18);
                this.activity.finish();
            } else {
                Toast.makeText(this.activity, this.mReason.getMessage(), Toast.LENGTH_SHORT).show();
            }
        } catch (JSONException e) {
            // A JSONException from reading success shows the generic failure message and does not
            // finish the screen.
            Toast.makeText(this.activity, this.activity.getString(R.string.update_user_info_failed), Toast.LENGTH_SHORT).show();
        }
    }
}
