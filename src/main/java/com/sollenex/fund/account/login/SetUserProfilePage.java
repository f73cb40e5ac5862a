/*
 * A page where the user sets an avatar and a nickname. Choosing an avatar runs through
 * host-activity results: a gallery pick (request 1) or a camera capture (request 2) leads to a
 * square crop (request 3). The cropped file is decoded, shown and uploaded, and the upload reply
 * yields small and large image URLs. Each nickname edit is checked with the server, which enables
 * or disables the next button. Pressing next validates the name locally, then submitProfile sends
 * the image and the name as separate requests. tryFinish saves the profile and returns to the
 * previous page only once both requests have succeeded.
 */
package com.sollenex.fund.account.login;

import com.sollenex.fund.account.R;
import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.logging.core.Logger;
import com.facebook.drawee.view.SimpleDraweeView;
import com.rensara.framework.log.debug.LogManager;
import com.sollenex.android.account.AccountApi;
import com.sollenex.android.account.model.CheckNameResult;
import com.sollenex.android.account.model.FileUploadResult;
import com.sollenex.android.account.model.RequestResult;
import com.sollenex.android.common.format.StringFormatter;
import com.sollenex.android.foundation.http.HttpRequest;
import com.sollenex.android.foundation.http.ResponseListener;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.business.community.CommunityUserApi;
import com.sollenex.android.community.model.User;
import com.sollenex.fund.annotation.anno.DJRouteNode;
import com.sollenex.fund.commonlib.ResourceUtil;
import com.sollenex.fund.commonlib.ViewInflater;
import com.sollenex.fund.commonlib.fundutils.BitmapFileUtils;
import com.sollenex.fund.commonlib.fundutils.FundActivityCallbackRouter;
import com.sollenex.fund.commonlib.fundwindow.FunctionPage;
import com.sollenex.fund.commonlib.fundwindow.TitleBar;
import com.sollenex.fund.commonlib.fundwindow.WindowController;
import com.sollenex.fund.commonlib.manager.LoginManager2;
import com.sollenex.fund.djbasiclib.utils.ImageUtils;
import com.sollenex.fund.djbasiclib.utils.ValidationUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 设置头像和昵称页面
 */
@DJRouteNode(path = "/setprofile", pageId = 88, desc = "雪球账号个人信息设置页")
public class SetUserProfilePage extends FunctionPage {

    @Override
    public int getPageID() {
        return 88;
    }

    View rootView;
    private SimpleDraweeView avatarView = null;
    private TextView hintView = null;
    private EditText nameEditText = null;
    private Button nextButton;
    /**
     * Directory under external storage for the camera, crop and upload files. It is assigned only
     * after pickImage obtains storage permission, so cropImage, uploadAvatar and
     * hostActivityOnResult depend on that having happened first.
     */
    private File photoDir = null;
    /**
     * Holds the avatar upload in flight so that a newer avatar can cancel it before starting its
     * own upload.
     */
    private HttpRequest uploadRequest = null;
    /**
     * The server base URL plus '/', put in front of relative image names in parseImageUrls.
     */
    private String imageUrlPrefix;
    /**
     * The image reference from the last successful upload. When non-empty, submitProfile also
     * sends a profile-image update.
     */
    private String uploadedImageUrl = null;
    private String smallImageUrl; //50 * 50
    private String largeImageUrl; //180 * 180

    //修改信息的几项结果
    private boolean nameUpdated = false;
    /**
     * An "updated" flag means a reply arrived, and a "saved" flag means that reply succeeded.
     * tryFinish requires all four, so any failed request leaves the page open for another try.
     */
    private boolean imageUpdated = false;
    private boolean nameSaved = false;
    private boolean imageSaved = false;
    private boolean hasPendingChange = false;

    public SetUserProfilePage(WindowController windowController, Bundle arguments) {
        super(windowController, arguments);
        initViews();
    }

    private void initViews() {
        rootView = ViewInflater.inflate(R.layout.set_profile_page, null, false);
        hintView = (TextView) rootView.findViewById(R.id.tv_hint);
        avatarView = (SimpleDraweeView) rootView.findViewById(R.id.profile_image);
        nameEditText = (EditText) rootView.findViewById(R.id.username);

        // Shows the avatar already stored for the account, if there is one, before the user picks
        // a new image.
        if (!TextUtils.isEmpty(LoginManager2.getInstance().getProfileOriginImageUrl())) {
            avatarView.setImageURI(LoginManager2.getInstance().getProfileOriginImageUrl());
        }
        //修改头像
        avatarView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
                StrictMode.setVmPolicy(builder.build());
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                    builder.detectFileUriExposure();
                }
                // pickImage first asks for storage permission and only then offers the gallery or
                // camera choice.
                pickImage();
            }
        });
        //检测名字
        nameEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // A check is sent on every keystroke. checkNickname drops replies whose name no
                // longer matches the box.
                checkNickname(s.toString());
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        nextButton = (Button) rootView.findViewById(R.id.next_step);
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //昵称不能为空
                String nickname = nameEditText.getText().toString().trim();
                // Validation works on the trimmed text. For example, "  " trims to empty and shows
                // the empty-name message without contacting the server.
                if (TextUtils.isEmpty(nickname)) {
                    hintView.setVisibility(View.VISIBLE);
                    hintView.setText(R.string.nickname_cannot_empty);
                } else if (!ValidationUtils.isValidScreenName(nickname)) {
                    hintView.setVisibility(View.VISIBLE);
                    hintView.setText(R.string.legal_nick_name);
                } else {
                    hintView.setVisibility(View.INVISIBLE);
                    // The hint is cleared only when both local checks pass. The server's
                    // taken-name result works separately, by enabling or disabling this button.
                    submitProfile();
                }
            }
        });
    }

    private void submitProfile() {
        // With no uploaded image, both image flags are set at once, so only the name reply decides
        // whether tryFinish closes the page.
        if (!TextUtils.isEmpty(uploadedImageUrl)) {
            AccountApi.getInstance().updateProfileImage(uploadedImageUrl, new ResponseListener<RequestResult>() {
                @Override
                public void onResponse(RequestResult result) {
                    Logger.log("modifyProfileImage onResponse = " + result);
                    imageUpdated = true;
                    imageSaved = true;
                    // The image and name replies can arrive in either order, so each reply calls
                    // tryFinish and only the later one can satisfy it.
                    tryFinish();
                }

                @Override
                public void onErrorResponse(SNBFClientException error) {
                    Logger.log("modifyProfileImage onErrorResponse error = " + error);
                    // Marked updated but not saved, so tryFinish will not close the page after an
                    // image failure.
                    imageUpdated = true;
                    tryFinish();
                }
            });
        } else {
            imageUpdated = true;
            imageSaved = true;
        }

        // The name is sent trimmed, the same text that validation above used.
        AccountApi.getInstance().updateProfile(nameEditText.getText().toString().trim(), null, null, null, null, new ResponseListener<RequestResult>() {
            @Override
            public void onResponse(RequestResult result) {
                Logger.log("modifyName onResponse response = " + result);
                nameUpdated = true;
                nameSaved = true;
                tryFinish();
            }

            @Override
            public void onErrorResponse(SNBFClientException error) {
                Logger.log("modifyName onErrorResponse error = " + error);
                nameUpdated = true;
                tryFinish();
            }
        });
    }

    private void tryFinish() {
        // For example, if the image saves but the name request fails, nameSaved stays false and
        // the page remains open.
        if (nameUpdated && imageUpdated && nameSaved &&
                imageSaved) {
            // Stores the 50x50 URL. smallImageUrl is still null when no upload has succeeded.
            LoginManager2.getInstance().updateProfile(nameEditText.getText().toString().trim(), smallImageUrl);
            mWindowController.showPrevious();
        }
    }

    /**
     * 检测昵称是否合法
     */
    private void checkNickname(final String nickName) {

        AccountApi.getInstance().checkNickname(nickName, new ResponseListener<CheckNameResult>() {
            @Override
            public void onResponse(CheckNameResult response) {
                Logger.log("onResponse response = " + response);

                dismissLoadingDialog();

                // A null reply changes neither the hint nor the button.
                if (response == null) {
                    return;
                }
                // Compares against the untrimmed box text, so a reply for an older keystroke is
                // discarded.
                if (!nickName.equals(nameEditText.getText().toString())) {
                    return;
                }
                // Shows "name taken" only when the server's nickname equals what is in the box
                // now. A reply for an earlier keystroke is ignored above.
                if (response.isUsed() && (response.getNickname() != null && response.getNickname().equals(nameEditText.getText().toString()))) {
                    Logger.log("verifyNickName userNameEditText.getText().toString() = " + nameEditText.getText());
                    hintView.setText(R.string.nick_name_exist);
                    hintView.setVisibility(View.VISIBLE);
                    nextButton.setEnabled(false);

                } else {
                    nextButton.setEnabled(true);
                    hintView.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void onErrorResponse(SNBFClientException requestError) {
                // Any request error shows its message and keeps next disabled until a later check
                // succeeds.
                dismissLoadingDialog();
                hintView.setVisibility(View.VISIBLE);
                hintView.setText(requestError != null ? requestError.getMessage() : "");
                nextButton.setEnabled(false);
            }
        });

    }

    private void pickImage() {
        // The outer request asks for WRITE_EXTERNAL_STORAGE with code 11. The avatar menu and
        // photoDir are set up only when permission is granted.
        new FundActivityCallbackRouter(getHostActivity(), new FundActivityCallbackRouter.PermissionCallback() {
            @Override
            public void onGranted() {
                photoDir = new File(Environment.getExternalStorageDirectory(), "danjuan");
                if (!photoDir.exists()) {
                    // The directory is created on first use because the temp and upload files
                    // below are written into it.
                    photoDir.mkdir();
                }
                String[] menu = {ResourceUtil.getString(R.string.local_image), ResourceUtil.getString(R.string.take_picture)};
                AlertDialog.Builder builder = new AlertDialog.Builder(getHostActivity())
                        .setTitle(R.string.set_avatar)
                        .setItems(menu, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                if (which == 0) { //相册
                                    Intent intent = new Intent(Intent.ACTION_PICK, null);
                                    intent.setDataAndType(
                                            MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                                            "image/*");
                                    // The chosen image comes back as request 1 in
                                    // hostActivityOnResult and goes on to cropping.
                                    getHostActivity().startActivityForResult(intent, 1);

                                } else if (which == 1) { //拍照

                                    // Camera use needs a second permission, requested with code
                                    // 10. On denial it only logs and no capture starts.
                                    new FundActivityCallbackRouter(getHostActivity(), new FundActivityCallbackRouter.PermissionCallback() {
                                        @Override
                                        public void onGranted() {
                                            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                                            // The file is created ahead of time so the camera
                                            // writes to a fixed path, which case 2 of
                                            // hostActivityOnResult reads back.
                                            File file = new File(photoDir, "snowball_temp.jpeg");
                                            if (!file.exists()) {
                                                try {
                                                    file.createNewFile();
                                                } catch (IOException e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
                                            getHostActivity().startActivityForResult(intent, 2);
                                        }

                                        @Override
                                        public void onDenied() {
                                            LogManager.instance.debug("no camera permission");
                                        }
                                    }, 10, Manifest.permission.CAMERA);

                                    androidx.core.content.ContextCompat.checkSelfPermission(getHostActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE);

                                }
                            }
                        });

                builder.create().show();
            }

            @Override
            public void onDenied() {
                LogManager.instance.debug("no permission");
            }
        }, 11, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    public void cropImage(Uri uri) {
        // 裁剪图片意图
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        // 裁剪框的比例，1：1
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        // 裁剪后输出图片的尺寸大小
        intent.putExtra("outputX", 360);
        intent.putExtra("outputY", 360);
        // 裁剪区
        File file = new File(photoDir, "snowball_temp_crop.jpeg");
        if (!file.exists()) {
            try {
                file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
        intent.putExtra("return-data", false);
        getHostActivity().startActivityForResult(intent, 3);
    }

    private void showAvatar(Bitmap bitmap) {

        // A failed decode in case 3 yields null, and nothing is shown or uploaded.
        if (bitmap == null) {
            return;
        }
        // The rounded local bitmap is shown at once, before the upload finishes.
        Bitmap bitmap1 = ImageUtils.roundCorners(bitmap, ResourceUtil.getDimensionPixelSize(R.dimen.common_2dp));
        avatarView.getHierarchy().setImage(new BitmapDrawable(bitmap1), 100.0f, true);

        // Cancels any earlier upload so its reply cannot replace the URLs of this newer avatar.
        if (uploadRequest != null) {
            uploadRequest.cancel();
        }

        uploadAvatar(bitmap);
    }

    private void uploadAvatar(Bitmap bitmap) {
        FileInputStream fis = null;
        try {
            //转化成文件上传
            String fileName = System.currentTimeMillis() + "_header_icon";
            BitmapFileUtils.saveBitmapWithPermission(mWindowController.getHostActivity(), bitmap, new File(photoDir, fileName));
            File file = new File(photoDir, fileName);
            fis = new FileInputStream(file);
            uploadRequest = AccountApi.getInstance().uploadImage(fis, "upload_profile_image.jpeg", new ResponseListener<FileUploadResult>() {
                @Override
                public void onResponse(FileUploadResult result) {
                    // The reply's message carries the image reference and its url the base
                    // address. A null message leaves every URL field unchanged.
                    if (result.getMessage() != null) {
                        imageUrlPrefix = result.getUrl() + "/";
                        uploadedImageUrl = result.getMessage();
                        Logger.log("uploadProfileImage onResponse profileImageUrl = " + uploadedImageUrl);
                        parseImageUrls(uploadedImageUrl);
                        // Replaces the local preview with the server's 180x180 image.
                        avatarView.setImageURI(largeImageUrl);
                    }
                }

                @Override
                public void onErrorResponse(SNBFClientException requestError) {
                    Logger.error(requestError);
                    // On failure it falls back to the last uploaded large image. If there is none,
                    // it clears the view and shows the stored account avatar.
                    if (!TextUtils.isEmpty(largeImageUrl)) {
                        avatarView.setImageURI(largeImageUrl);
                    } else {
                        avatarView.setImageURI((String) null);
                        refreshAvatar();
                    }
                }
            });
        } catch (Exception e) {
            LogManager.instance.error(e, true);
            Logger.error(e);
        } finally {
            try {
                if (fis != null) {
                    fis.close();
                }
            } catch (IOException e) {
                LogManager.instance.error(e, true);
            }
        }
    }


    private void parseImageUrls(String imageUrl) {
        String urls[] = imageUrl.split(",");
        if (urls.length == 1) {
            smallImageUrl = String.format("%s%s!50x50.png", imageUrlPrefix, urls[0]);
            largeImageUrl = String.format("%s%s!180x180.png", imageUrlPrefix, urls[0]);
        } else if (urls.length > 0) {
            for (String url : urls) {
                String prefix = "";
                // 完整的网址不加前缀
                if (!url.matches("(?:ftp://|https://|http://|www\\.)[a-zA-Z0-9?%&=#./_!+:\\-\\[\\]~,@;\\*]*\\.[a-zA-Z0-9?%&=#./_!+:\\-\\[\\]~,@;\\*]*?")) {
                    prefix = imageUrlPrefix;
                }
                if (url.contains("50x50")) {
                    smallImageUrl = prefix + url;
                } else if (url.contains("180x180")) {
                    largeImageUrl = prefix + url;
                }
            }
        }
        Logger.log("parseImageUrl mProfileImageUrl = " + smallImageUrl + " mProfileLargeImageUrl + " + largeImageUrl);
    }

    @Override
    public void hostActivityOnResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed results skip the avatar steps but still reach the superclass.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 1:
                    if (data != null) {
                        // The gallery reply carries the picked image's Uri, and a missing intent
                        // ends the chain.
                        cropImage(data.getData());
                    }
                    break;
                case 2:
                    // The camera reply carries no data, so the image is read from the file passed
                    // as EXTRA_OUTPUT.
                    cropImage(Uri.fromFile(new File(photoDir, "snowball_temp.jpeg")));
                    break;
                case 3:
                    try {
                        Uri uri = Uri.fromFile(new File(photoDir, "snowball_temp_crop.jpeg"));
                        // The stream is closed in the inner finally even when decoding throws.
                        // Errors are logged and no avatar is shown.
                        InputStream in = getHostActivity().getContentResolver().openInputStream(uri);
                        Bitmap bitmap;
                        try {
                            bitmap = BitmapFactory.decodeStream(in);
                        } finally {
                            if (in != null) {
                                in.close();
                            }
                        }
                        showAvatar(bitmap);
                    } catch (Exception e) {
                        LogManager.instance.error(e);
                    }
                    break;
            }
        }
        super.hostActivityOnResult(requestCode, resultCode, data);
    }

    @Override
    public TitleBar.TitleBarConfig getTitlebarParams() {
        return TitleBar.createTitleConfig("完善资料");
    }

    @Override
    public void onRemoved() {
        super.onRemoved();
        // Tells the caller that opened this page that it was removed, with a null result.
        if (mResultListener != null) mResultListener.onResult(null);
    }

    @Override
    public void firstVisible() {
        super.firstVisible();
        Logger.log("has login :" + LoginManager2.getInstance().isLoggedIn());
        // User info is fetched only for a logged-in account, since the request is keyed by its
        // user id.
        if (LoginManager2.getInstance().isLoggedIn()) {
            fetchUserInfo();
        }
    }

    private void refreshAvatar() {
        // Prefers the stored original image over the third-party one. If both are empty, the view
        // is left unchanged.
        if (!TextUtils.isEmpty(LoginManager2.getInstance().getProfileOriginImageUrl())) {
            avatarView.setImageURI(LoginManager2.getInstance().getProfileOriginImageUrl());
        } else if (!StringFormatter.isEmpty(LoginManager2.getInstance().getThirdPartyProfileImageUrl())) {
            avatarView.setImageURI(LoginManager2.getInstance().getThirdPartyProfileImageUrl());
        }
    }

    /**
     * 获取用户信息
     */
    private void fetchUserInfo() {
        Logger.log("uid : " + LoginManager2.getInstance().getUserId());
        CommunityUserApi.getInstance().fetchUserById(LoginManager2.getInstance().getUserId(), new ResponseListener<User>() {
            @Override
            public void onResponse(User response) {
                Logger.log(response.toString());
                // Syncs the fetched user into the login manager first, so that refreshAvatar reads
                // the updated image URLs.
                LoginManager2.getInstance().syncUser(response);
                refreshAvatar();
            }

            @Override
            public void onErrorResponse(SNBFClientException requestError) {
                Logger.error(requestError);
            }
        });
    }

    @Override
    public View getView() {
        return rootView;
    }
}
