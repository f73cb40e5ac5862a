/*
 * First step of the profile photo change. On a worker thread it compresses the bitmap behind
 * userImg's background into a full-quality JPEG and uploads the bytes. The response's message is
 * stored as the activity's profileImageUrl. onPostExecute passes any failure to ErrorHandler and
 * stops. Otherwise it changes saveDialog's text to the profile-image saving message and starts the
 * second task with that reference, leaving that task to close the dialog.
 */
package com.sollenex.android.view;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;

import com.sollenex.android.R;
import com.sollenex.android.SnowBallApplication;
import com.sollenex.android.api.SnowBallClient;
import com.sollenex.android.util.ErrorHandler;

import java.io.ByteArrayOutputStream;

import org.json.JSONObject;

class UpdateUserInfoActivity$UploadProfileImageTask extends AsyncTask<Void, Void, Void> {
    final UpdateUserInfoActivity activity;
    private Exception mReason = null;

    UpdateUserInfoActivity$UploadProfileImageTask(UpdateUserInfoActivity activity) {
        this.activity = activity;
    }

    @Override
    protected Void doInBackground(Void... params) {
        // userImg's background must be a BitmapDrawable for the cast on the next line.
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        ((BitmapDrawable) this.activity.userImg.getBackground()).getBitmap().compress(Bitmap.CompressFormat.JPEG, 100, stream);
        byte[] picData = stream.toByteArray();
        SnowBallClient client = ((SnowBallApplication) this.activity.getApplication()).getRequestManager();
        try {
            JSONObject result = client.uploadImage(picData, "upload_profile_image.jpeg");
            // Without a "message" key, the upload is treated as failed and nothing is sent on.
            if (result != null && result.has("message")) {
                this.activity.profileImageUrl = result.getString("message");
            } else {
                this.mReason = new Exception("Image upload returned no image reference");
            }
        } catch (Exception e) {
            this.mReason = e;
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        if (this.mReason != null) {
            ErrorHandler.handle(this.activity, this.mReason);
            return;
        }
        this.activity.saveDialog.setMessage(this.activity.getString(R.string.update_profile_image_saving));
        // onPostExecute runs only after doInBackground returns, so profileImageUrl already holds
        // the uploaded reference here.
        new UpdateUserInfoActivity$UploadProfileImageTask$1(this).execute(new String[]{this.activity.profileImageUrl});
    }
}
