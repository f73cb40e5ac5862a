/*
 * Second step of the profile photo change. It takes the image reference from the upload step and
 * asks the user API to set it as the profile image. On success it splits the reference on commas.
 * The part containing 180x180 becomes the large image URL and the part containing 50x50 the small
 * one, each after a fixed host prefix. The whole reference is then written as profileImageUrl to
 * UserStore for the user's id. Any failure is kept in mReason and passed to ErrorHandler after
 * saveDialog closes; otherwise a success toast shows.
 */
package com.sollenex.android.view;

import android.content.ContentValues;
import android.os.AsyncTask;
import android.widget.Toast;

import com.sollenex.android.R;
import com.sollenex.android.SnowBallApplication;
import com.sollenex.android.exception.ApiException;
import com.sollenex.android.api.SnowBallClient;
import com.sollenex.android.data.UserStore;
import com.sollenex.android.model.SBJSONObject;
import com.sollenex.android.util.ErrorHandler;

class UpdateUserInfoActivity$UploadProfileImageTask$1 extends AsyncTask<String, Void, SBJSONObject> {
    final UpdateUserInfoActivity$UploadProfileImageTask task;
    private Exception mReason = null;

    UpdateUserInfoActivity$UploadProfileImageTask$1(UpdateUserInfoActivity$UploadProfileImageTask task) {
        this.task = task;
    }

    @Override
    protected SBJSONObject doInBackground(String... params) {
        String profileImage = params[0];
        SnowBallClient client = ((SnowBallApplication) this.task.activity.getApplication()).getRequestManager();
        try {
            SBJSONObject obj = client.userApi.updateProfileImage(profileImage);
            // A null response, or a success value other than true, falls through to an
            // ApiException that carries the update-failed text.
            if (obj != null && obj.getBoolean("success")) {
                // The uploaded image comes back as a comma-separated list of sized variants
                for (String str : profileImage.split(",")) {
                    if (str.contains("180x180")) {
                        this.task.activity.mUser.setProfileLargeImageUrl("http://photo.imagehost.example/" + str);
                    } else if (str.contains("50x50")) {
                        this.task.activity.mUser.setProfileImageUrl("http://photo.imagehost.example/" + str);
                    }
                }
                // mUser is updated before the store, so both the in-memory user and the stored
                // user change within this background call.
                ContentValues values = new ContentValues();
                values.put("profileImageUrl", profileImage);
                String userId = String.valueOf(this.task.activity.mUser.getUserId());
                UserStore.getInstance(this.task.activity.getApplicationContext()).updateUser(values, userId);
                return obj;
            }
            this.mReason = new ApiException(this.task.activity.getString(R.string.update_user_info_failed));
        } catch (Exception e) {
            this.mReason = e;
        }
        return null;
    }

    @Override
    protected void onPostExecute(SBJSONObject result) {
        this.task.activity.saveDialog.cancel();
        if (this.mReason != null) {
            ErrorHandler.handle(this.task.activity, this.mReason);
        } else {
            Toast.makeText(this.task.activity, R.string.update_profile_image_success, Toast.LENGTH_SHORT).show();
        }
    }
}
