/*
 * Collects a nickname and an optional avatar after registration, then saves both to the server and
 * the local user cache before closing. Each change in the name field starts a
 * nickname-availability check, and its result enables or disables the next button. Tapping the
 * avatar opens a gallery-or-camera picker. The picked image goes through a 180x180 crop, is
 * JPEG-encoded and uploaded, and the returned paths become the 50x50 and 180x180 avatar URLs.
 * Submitting fires the image and name updates in parallel, and the done/saved flag pairs let
 * finishIfAllSaved act only after both callbacks have arrived.
 */
package com.sollenex.android.common.account;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.rensara.framework.image.view.NetImageView;
import com.rensara.framework.log.debug.LogManager;
import com.sollenex.android.R;
import com.sollenex.android.base.ApiManager;
import com.sollenex.android.base.AppEngine;
import com.sollenex.android.base.util.DialogHelper;
import com.sollenex.fund.djbasiclib.utils.ValidationUtils;
import com.sollenex.android.base.util.PicUtil;
import com.sollenex.android.base.util.ToastUtils;
import com.sollenex.android.client.HostBoundListener;
import com.sollenex.android.common.MainActivity;
import com.sollenex.android.common.UrlRouter;
import com.sollenex.android.account.model.FileUploadResult;
import com.sollenex.android.community.model.User;
import com.sollenex.android.community.my.model.UserHolder;
import com.sollenex.android.data.db.user.cache.UserCacheManager;
import com.sollenex.android.event.EventFacade;
import com.sollenex.android.event.TrackEvent;
import com.sollenex.android.foundation.error.SNBFApiError;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.android.foundation.http.HttpRequest;
import com.sollenex.gear.account.AccountApi;
import com.sollenex.gear.account.AccountPreferences;
import com.sollenex.gear.account.AccountSession;
import com.sollenex.gear.account.model.CheckNameResult;
import com.sollenex.gear.account.model.ThirdAuthLogonData;
import com.sollenex.gear.common.net.RequestResult2;
import com.sollenex.temp.AppBaseActivity;

import org.greenrobot.eventbus.EventBus;

import java.io.ByteArrayOutputStream;
import java.io.File;

import pub.devrel.easypermissions.EasyPermissions;

/**
 * 注册完用户的账户信息补充界面
 */
public class CompleteUserInfoActivity extends AppBaseActivity {
    private String mRegisterBy = null;
    /**
     * Third-party display name; it is used only to fill the name field when that field is empty.
     */
    private String mNickName = null;
    /**
     * Message string from the upload response, either one path or a comma-separated list; when
     * non-empty, submitProfile sends it as the new profile image.
     */
    private String mUploadedImageUrl = null;

    private EditText mUserNameEdit = null;
    private NetImageView mProfileImageView = null;
    private TextView mHintText = null;
    /**
     * External-storage folder for the camera's temporary JPEG; launchCamera and onActivityResult
     * must build the same file path from it.
     */
    private File mSnowballDir = null;

    /**
     * Each done flag records that its request's callback arrived, and each saved flag records that
     * the request succeeded; submitProfile resets all four so a repeated submit starts fresh.
     */
    private boolean mNameDone = false;
    private boolean mImageDone = false;
    private boolean mNameSaved = false;
    private boolean mImageSaved = false;
    /**
     * When true, closing the screen first brings the main activity forward with
     * FLAG_ACTIVITY_CLEAR_TOP.
     */
    private boolean mNavigateToMain = false;

    private Button mNextButton;
    /**
     * Optional URL that is routed to only after both the name and the image are saved.
     */
    private String mRedirectUrl;

    /**
     * the 50x50 avatar url
     */
    private String mProfileImageUrl;
    /**
     * the 180x180 avatar url
     */
    private String mProfileLargeImageUrl;
    /**
     * Host prefix from the upload response with a trailing slash added; parseImageUrls prepends it
     * to relative image paths.
     */
    private String mProfileImageBaseUrl;

    /**
     * Handle of the latest avatar upload; a new crop result cancels it before starting another
     * upload.
     */
    private HttpRequest mUploadCall = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme has to be applied before super.onCreate and setContentView so that the
        // inflated views use it.
        setTheme(R.style.SNB_Theme);
        super.onCreate(savedInstanceState);
        //隐藏软键盘,键盘弹出时调整布局大小
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        setContentView(R.layout.account_register_complete_userinfo);
        setTitle(R.string.complete_user_info);

        // Launch options come from intent extras; a missing navigate flag defaults to false and a
        // missing redirect URL to null.
        mRegisterBy = getIntent().getStringExtra("extra_register_by");
        mNavigateToMain = getIntent().getBooleanExtra("extra_navigate_to_main", false);
        mRedirectUrl = getIntent().getStringExtra("extra_redirect_url");

        mSnowballDir = new File(Environment.getExternalStorageDirectory(), "snowball");
        mProfileImageView = (NetImageView) findViewById(R.id.profile_image);

        mUserNameEdit = (EditText) findViewById(R.id.username);
        // Every text change, including the programmatic prefill, sends a server check;
        // onNameCheckResult discards replies for text that is no longer in the field.
        mUserNameEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                LogManager.INSTANCE.debug("onTextChanged s = " + s.toString());
                checkNickNameExists(s.toString());

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                LogManager.INSTANCE.debug("afterTextChanged s = " + s.toString());
            }
        });
        mHintText = (TextView) findViewById(R.id.tv_hint);

        mProfileImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAvatarPickerDialog();
                EventFacade.report(new TrackEvent(2501, 1));
            }
        });

        mNextButton = (Button) findViewById(R.id.next_step);
        mNextButton.setOnClickListener(this::onNextStepClick);

        // This runs after the text watcher is attached, so a prefilled third-party nickname is
        // checked against the server at once.
        prefillThirdPartyProfile();
        PicUtil.enableStrictMode();

        //提交资料页打开埋点
        EventFacade.report(new TrackEvent(2501, 0));
    }

    @Override
    protected boolean shouldSwipeBack() {
        return false;
    }

    /**
     * Checks the trimmed name locally, first for emptiness and then against the screen-name rules,
     * and submits only when both pass; the hint shows the first failure. Server-side availability
     * is handled separately by enabling or disabling this button.
     */
    private void onNextStepClick(android.view.View view) {

        String userName = mUserNameEdit.getText().toString().trim();
        if (TextUtils.isEmpty(userName)) {
            mHintText.setVisibility(View.VISIBLE);
            mHintText.setText(R.string.nickname_cannot_empty);
        } else if (!ValidationUtils.isValidScreenName(userName)) {
            mHintText.setVisibility(View.VISIBLE);
            mHintText.setText(R.string.legal_nick_name);
        } else {
            mHintText.setVisibility(View.INVISIBLE);
            submitProfile();
        }
        //提交资料页下一步按钮点击量
        EventFacade.report(new TrackEvent(2501, 2));
    }

    /**
     * Applies only after a third-party sign-in: it seeds the large avatar URL and the nickname
     * from session data. Without such data nothing is prefilled.
     */
    private void prefillThirdPartyProfile() {
        ThirdAuthLogonData thirdAuthLogonData = AccountSession.getInstance().getThirdAuthLogonData();
        if (thirdAuthLogonData != null) {
            mProfileLargeImageUrl = thirdAuthLogonData.getHeadImage();
            mNickName = thirdAuthLogonData.getThirdPartyName();
            fillCachedProfile();
        }
    }

    /**
     * Each call captures the name at that moment, so several checks can be in flight; the current
     * field value decides which reply is applied.
     */
    private void checkNickNameExists(final String name) {
        AccountApi.getInstance().checkNickname(name, new HostBoundListener<CheckNameResult>(this) {
            @Override
            public void onResponse(CheckNameResult response) {
                onNameCheckResult(response);
            }

            @Override
            public void onErrorResponse(SNBFClientException error) {
                LogManager.INSTANCE.debug("verifyNickName onErrorResponse error = " + error + " error.getMessage = " + (error != null ? error.getMessage() : null));
                dismissLoadingDialog();
                // On a failed check the next button is disabled and the error message is shown, or
                // an empty hint when the error is null.
                mHintText.setVisibility(View.VISIBLE);
                mHintText.setText(error != null ? error.getMessage() : "");
                mNextButton.setEnabled(false);
            }

            public void onNameCheckResult(CheckNameResult response) {
                LogManager.INSTANCE.debug("onResponse response = " + response);
                dismissLoadingDialog();

                // A null response, or one for text no longer in the field, leaves the button and
                // hint as they were.
                if (response == null || !name.equals(mUserNameEdit.getText().toString())) {
                    return;
                }

                // The name counts as taken only if the server marks it used and echoes back
                // exactly the current text. For example, with "abc" in the field, a reply of
                // used=true with nickname "abd" still enables the button.
                if (response.isUsed() && response.getNickname() != null && response.getNickname().equals(mUserNameEdit.getText().toString())) {
                    LogManager.INSTANCE.debug("verifyNickName userNameEditText.getText().toString() = " + mUserNameEdit.getText());
                    mHintText.setText(R.string.nick_name_exist);
                    mHintText.setVisibility(View.VISIBLE);
                    mNextButton.setEnabled(false);
                } else {
                    mNextButton.setEnabled(true);
                    mHintText.setVisibility(View.INVISIBLE);
                }
            }
        });
    }

    /**
     * Position 0 opens the gallery (request code 1). Position 1 opens the camera (request code 2),
     * first requesting the CAMERA permission if it has not been granted.
     */
    private void showAvatarPickerDialog() {
        String[] items = new String[]{
                getString(R.string.local_image),
                getString(R.string.take_picture)
        };

        new MaterialDialog.Builder(this)
                .title(R.string.set_avatar)
                .items(items)
                .itemsCallback(new MaterialDialog.ListCallback() {
                    @Override
                    public void onSelection(MaterialDialog dialog, View itemView, int position, CharSequence text) {
                        if (position == 0) {
                            //调用图库
                            Intent intent = new Intent(Intent.ACTION_PICK, null);
                            intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                            startActivityForResult(intent, 1);
                        } else if (position == 1) {
                            dialog.dismiss();
                            if (EasyPermissions.hasPermissions(CompleteUserInfoActivity.this,
                                    Manifest.permission.CAMERA)) {
                                launchCamera();
                            } else {
                                ActivityCompat.requestPermissions(CompleteUserInfoActivity.this, new String[]{Manifest.permission.CAMERA},
                                        103);
                            }
                        }
                    }
                })
                .show();
    }

    /**
     * The camera writes the full image to the temp file rather than returning a thumbnail;
     * onActivityResult reads the same path under request code 2.
     */
    private void launchCamera() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(mSnowballDir, "snowball_temp.jpeg")));
        startActivityForResult(intent, 2);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Any permission result launches the camera as long as CAMERA is now granted, without
        // checking requestCode; a denial does nothing.
        if (EasyPermissions.hasPermissions(this, Manifest.permission.CAMERA)) {
            launchCamera();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The request codes form a chain: 1 (gallery) and 2 (camera) both feed cropImage, whose
        // result returns as 3 and goes to onCropResult. The gallery path ignores resultCode but
        // needs a non-null intent, while the camera path needs RESULT_OK because its image is in
        // the temp file.
        switch (requestCode) {
            case 1:
                if (data != null) cropImage(data.getData());
                break;
            case 2:
                if (resultCode != RESULT_OK) break;
                File file = new File(mSnowballDir, "snowball_temp.jpeg");
                cropImage(Uri.fromFile(file));
                break;
            case 3:
                LogManager.INSTANCE.debug("onActivityResult data = " + data);
                if (data != null) {
                    onCropResult(data);
                }
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 构造Cropimage
     */
    public void cropImage(Uri filePath) {
        // Asks for a square 1:1 crop scaled to 180x180 and returned as a bitmap in the "data"
        // extra rather than written to a file; the result comes back under request code 3.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(filePath, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        //设置裁剪分辨率
        intent.putExtra("outputX", 180);
        intent.putExtra("outputY", 180);
        intent.putExtra("return-data", true);
        startActivityForResult(intent, 3);

    }

    /**
     * Reads the cropped bitmap from the "data" extra; missing extras or a null bitmap leave the
     * current avatar and URLs unchanged.
     */
    private void onCropResult(Intent data) {

        Bundle extras = data.getExtras();
        if (extras != null) {
            Bitmap photo = extras.getParcelable("data");
            if (photo == null)
                return;
            if (mUploadCall != null) {
                mUploadCall.cancel();
            }
            uploadProfileImage(photo);
        }
    }

    @Override
    public void onBackPressed() {
        // Back never closes the screen directly. Only the positive button runs the cancel path,
        // and dismissing or cancelling the dialog keeps the user on this screen.
        new MaterialDialog.Builder(this)
                .title(getString(R.string.tip))
                .content(R.string.confirm_give_up_register)
                .positiveText(R.string.confirm)
                .negativeText(R.string.cancel)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        // This refresh broadcast carries no user, unlike the one sent from
                        // finishIfAllSaved.
                        Intent intent = new Intent("com.sollenex.android.user.UPDATE_USER_INFO");
                        LocalBroadcastManager.getInstance(CompleteUserInfoActivity.this).sendBroadcast(intent);
                        LocalBroadcastManager.getInstance(AppEngine.getInstance().getAppContext()).sendBroadcast(new Intent("com.sollenex.android.intent.action.CANCEL_LOGIN"));
                        // finishRegistration runs before the completion-error broadcast, so the
                        // main activity, when requested, is started before that broadcast goes
                        // out.
                        finishRegistration();
                        LocalBroadcastManager.getInstance(CompleteUserInfoActivity.this).sendBroadcast(new Intent("com.sollenex.android.intent.action.completeUserInfoError"));
                    }
                })
                .show();
    }

    /**
     * Encodes the bitmap at JPEG quality 100 into memory and uploads it. The response's message
     * holds the stored path or paths and its url holds the host, and parseImageUrls combines the
     * two.
     */
    private void uploadProfileImage(Bitmap photo) {
        //the image data to send
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        photo.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        byte[] imageData = baos.toByteArray();

        mUploadCall = ApiManager.getInstance().getHttpClient().uploadImage(imageData, "upload_profile_image.jpeg", new HostBoundListener<FileUploadResult>(this) {

            @Override
            public void onResponse(FileUploadResult response) {
                // A response with no message is ignored, so the avatar URLs from before stay in
                // place.
                if (response.getMessage() != null) {
                    mProfileImageBaseUrl = response.getUrl() + "/";
                    mUploadedImageUrl = response.getMessage();

                    LogManager.INSTANCE.debug("uploadProfileImage onResponse profileImageUrl = " + mUploadedImageUrl);
                    parseImageUrls(mUploadedImageUrl);
                }
            }

            @Override
            public void onErrorResponse(SNBFClientException error) {
                DialogHelper.showErrorDialog(error, CompleteUserInfoActivity.this);
            }
        });
    }

    /**
     * A single path gets both sizes by appending size suffixes to base plus path; for example,
     * base "B/" and path "p" give "B/p!50x50.png" and "B/p!180x180.png". With several
     * comma-separated entries, each one is assigned by the size token it contains, and entries
     * that already match the absolute-URL pattern get no base prefix.
     */
    private void parseImageUrls(String urlsString) {
        String[] profileImageUrls = urlsString.split(",");
        if (profileImageUrls.length == 1) {
            mProfileImageUrl = String.format("%s%s!50x50.png", mProfileImageBaseUrl, profileImageUrls[0]);
            mProfileLargeImageUrl = String.format("%s%s!180x180.png", mProfileImageBaseUrl, profileImageUrls[0]);
        }
        else if (profileImageUrls.length > 0) {
            for (String url : profileImageUrls) {
                String baseUrl = url.matches("(?:ftp://|https://|http://|www\\.)[a-zA-Z0-9?%&=#./_!+:\\-\\[\\]~,@;\\*]*\\.[a-zA-Z0-9?%&=#./_!+:\\-\\[\\]~,@;\\*]*?")?"": mProfileImageBaseUrl;
                if (url.contains("50x50")) {
                    mProfileImageUrl = baseUrl + url;
                } else if (url.contains("180x180")) {
                    mProfileLargeImageUrl = baseUrl + url;
                }
            }
        }
        // Shows the large version whichever branch ran; if no entry set it, the previous value
        // (possibly the prefilled one) is shown again.
        mProfileImageView.setImageUrl(mProfileLargeImageUrl);
        LogManager.INSTANCE.debug("parseImageUrl mProfileImageUrl = " + mProfileImageUrl + " mProfileLargeImageUrl + " + mProfileLargeImageUrl);
    }

    /**
     * Never overwrites text the user has typed, and puts the cursor after the prefilled name.
     * Setting the text fires the watcher, which starts a name check.
     */
    private void fillCachedProfile() {
        if (TextUtils.isEmpty(mUserNameEdit.getText())) {
            mUserNameEdit.setText(mNickName);
            mUserNameEdit.setSelection(mUserNameEdit.getText().length());
        }
        if (!TextUtils.isEmpty(mProfileLargeImageUrl)) {
            mProfileImageView.setImageUrl(mProfileLargeImageUrl);
        }
    }

    /**
     * Starts the image update only if an upload produced a path; otherwise it marks the image side
     * as done and saved. The name update always runs, and both callbacks end in finishIfAllSaved,
     * which acts once both done flags are set, whichever callback arrives first.
     */
    private void submitProfile() {
        mNameDone = false;
        mImageDone = false;
        mNameSaved = false;
        mImageSaved = false;

        if (!TextUtils.isEmpty(mUploadedImageUrl)) {
            ApiManager.getInstance().getHttpClient().modifyProfileImage(mUploadedImageUrl, new HostBoundListener<RequestResult2>(CompleteUserInfoActivity.this) {
                @Override
                public void onResponse(RequestResult2 response) {
                    LogManager.INSTANCE.debug("modifyProfileImage onResponse = " + response);
                    mImageDone = true;
                    mImageSaved = true;
                    finishIfAllSaved();
                }

                @Override
                public void onErrorResponse(SNBFClientException error) {
                    LogManager.INSTANCE.debug("modifyProfileImage onErrorResponse error = " + error);
                    // A failed image update is marked done but not saved, so finishIfAllSaved
                    // closes the screen without updating the cached user.
                    DialogHelper.showErrorDialog(error, CompleteUserInfoActivity.this);
                    mImageDone = true;
                    finishIfAllSaved();
                }
            });

        } else {
            mImageDone = true;
            mImageSaved = true;
        }

        ApiManager.getInstance().getHttpClient().modifyProfile(mUserNameEdit.getText().toString(),
                null,
                null,
                null,
                null,
                new HostBoundListener<RequestResult2>(CompleteUserInfoActivity.this) {
                    @Override
                    public void onResponse(RequestResult2 response) {
                        LogManager.INSTANCE.debug("modifyName onResponse response = " + response);
                        mNameDone = true;
                        mNameSaved = true;
                        finishIfAllSaved();
                    }

                    @Override
                    public void onErrorResponse(SNBFClientException error) {
                        LogManager.INSTANCE.debug("modifyName onErrorResponse error = " + error);
                        // For error code 20110 the message dialog defers finishIfAllSaved until
                        // its button is tapped. By then mNameDone has already been set below while
                        // mNameSaved stays false, so the screen closes without saving. Other
                        // errors only show the error dialog.
                        if (error instanceof SNBFApiError
                                && "20110".equals(((SNBFApiError) error).getErrorCode())) {
                            {
                                DialogHelper.showMessageDialogWithCallback(
                                        ToastUtils.getErrorMessage(error),
                                        CompleteUserInfoActivity.this,
                                        new DialogHelper.ClickCallback() {
                                            @Override
                                            public void onClick() {
                                                finishIfAllSaved();
                                            }
                                        }
                                );
                            }
                        } else {
                            DialogHelper.showErrorDialog(error, CompleteUserInfoActivity.this);
                        }
                        mNameDone = true;
                    }
                });
    }

    /**
     * Does nothing until both requests have reported back. If both succeeded, it updates the
     * cached user, the stored user name, the broadcasts and the event bus, and follows any
     * redirect. Once both are done it always closes through finishRegistration, whether or not
     * they succeeded.
     */
    private void finishIfAllSaved() {
        if (mNameDone && mImageDone) {
            if (mNameSaved && mImageSaved) {
                User user = UserCacheManager.getInstance().getUser(AccountSession.getInstance().getUserId());
                if (!TextUtils.isEmpty(mProfileImageUrl)) {
                    user.setProfileImageUrl(mProfileImageUrl);
                }
                if (!TextUtils.isEmpty(mProfileLargeImageUrl)) {
                    user.setProfileLargeImageUrl(mProfileLargeImageUrl);
                }
                String nickName = mUserNameEdit.getText().toString();
                user.setScreenName(nickName);

                //save user to cache
                UserCacheManager.getInstance().saveUser(user);
                AccountPreferences.setUserName(nickName);


                LogManager.INSTANCE.debug("checkComplete user = " + user.toString());

                // This refresh broadcast carries the updated user under "user_key" so that
                // receivers can read the new values.
                Intent intent = new Intent("com.sollenex.android.user.UPDATE_USER_INFO");

                Bundle bundle = new Bundle();
                bundle.putParcelable("user_key", user);

                intent.putExtras(bundle);

                LocalBroadcastManager.getInstance(this).sendBroadcast(intent);

                LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("com.sollenex.android.intent.action.completeUserInfoSuccess"));

                // Routing happens before finishRegistration, so the redirect target and, if
                // requested, the main activity are both launched.
                if (!TextUtils.isEmpty(mRedirectUrl)) {
                    UrlRouter.route(mRedirectUrl, this);
                }

                //推送更新后的用户信息
                EventBus.getDefault().post(new UserHolder(user));
            }
            finishRegistration();
        }
    }

    /**
     * Shared end point for the confirmed back-press path and for finishIfAllSaved.
     */
    private void finishRegistration() {
        if (mNavigateToMain) {
            Intent intent = new Intent(CompleteUserInfoActivity.this, MainActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }
        finish();
    }
}
