/*
 * Lets users edit their own profile, starting from a User passed in the "user_key" extra; the
 * screen closes at once if that extra is absent. Screen name and description are edited in
 * EditUserInfoActivity and return through onActivityResult. Province and city come from an input
 * dialog, and gender from a list dialog. Each of these field edits goes through saveProfile, which
 * sends all five fields and copies the unchanged ones from user. The avatar follows a separate
 * path: the picked image is decoded, compressed, uploaded, and then set with modifyProfileImage.
 * The local user changes only after the server reports success, and onUserChanged then rebinds the
 * views and broadcasts the updated user.
 */
package com.sollenex.android.community;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.afollestad.materialdialogs.MaterialDialog;
import com.rensara.framework.image.view.NetImageView;
import com.sollenex.android.R;
import com.sollenex.android.account.model.FileUploadResult;
import com.sollenex.android.base.ApiManager;
import com.sollenex.android.base.util.ToastUtils;
import com.sollenex.android.client.HostBoundListener;
import com.sollenex.android.community.model.User;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.gear.common.net.RequestResult2;
import com.sollenex.temp.AppBaseActivity;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import butterknife.ButterKnife;

/**
 * The user's own profile details: avatar, screen name, province and city, gender and description.
 * Each change is saved at once (ApiClient.modifyProfile, the avatar through uploadImage and
 * modifyProfileImage) and announced with the UPDATE_USER_INFO broadcast.
 */
public class UpdateUserInfoActivity extends AppBaseActivity {

    /**
     * These request codes tell onActivityResult which editor or picker returned. They must stay
     * distinct.
     */
    static final int REQUEST_SCREEN_NAME = 1;
    static final int REQUEST_DESCRIPTION = 2;
    static final int REQUEST_PICK_IMAGE = 3;

    NetImageView userImageView;
    View screenNameView;
    TextView screenNameTextView;
    View provinceCityView;
    TextView provinceCityTextView;
    View userGenderView;
    TextView userGenderTextView;
    View userDescriptionView;
    TextView userDescriptionTextView;

    /**
     * This is the working copy of the profile. It is changed only after a successful server reply,
     * and it is the object carried in the update broadcast.
     */
    private User user;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        user = getIntent().getParcelableExtra("user_key");
        // finish() runs before the layout is set, so bindUser never dereferences a missing user.
        if (user == null) {
            finish();
            return;
        }
        setContentView(R.layout.activity_update_user_info);
        ButterKnife.bind(this);
        bindUser();
    }

    private void bindUser() {
        userImageView.loadImage(user.getProfileLargeImageUrl());
        screenNameTextView.setText(user.getScreenName());
        // Empty parts are dropped and the rest is joined with a space. For example, province
        // "Zhejiang" with city "Hangzhou" gives "Zhejiang Hangzhou". An empty province with city
        // "Hangzhou" gives " Hangzhou", which the trim turns into "Hangzhou".
        String place = (TextUtils.isEmpty(user.getProvince()) ? "" : user.getProvince())
                + (TextUtils.isEmpty(user.getCity()) ? "" : " " + user.getCity());
        provinceCityTextView.setText(place.trim());
        userGenderTextView.setText(genderLabel(user.getGender()));
        userDescriptionTextView.setText(user.getDescription());
    }

    /**
     * Null and any value other than MALE or FEMALE fall through to the unknown-gender label.
     */
    private String genderLabel(User.Gender gender) {
        if (gender == User.Gender.MALE) {
            return getString(R.string.male);
        } else if (gender == User.Gender.FEMALE) {
            return getString(R.string.female);
        }
        return getString(R.string.unknow_gender);
    }

    void editUserScreenName() {
        openEditor("type_screen_name", user.getScreenName(), REQUEST_SCREEN_NAME);
    }

    void editUserDescription() {
        openEditor("type_description", user.getDescription(), REQUEST_DESCRIPTION);
    }

    private void openEditor(String type, String text, int requestCode) {
        Intent intent = new Intent(this, EditUserInfoActivity.class);
        intent.putExtra("EXTRA_TYPE", type);
        // A missing value is sent as an empty string, so the editor always receives text.
        intent.putExtra("EXTRA_INPUT_TEXT", text == null ? "" : text);
        startActivityForResult(intent, requestCode);
    }

    /** Province and city, written as two words ("省份 城市"). */
    void showPickProvinceAndCityDialog() {
        new MaterialDialog.Builder(this)
                .title(R.string.province_city_title)
                .positiveText(R.string.confirm)
                .negativeText(R.string.cancel)
                .input(getString(R.string.province_city_hint), provinceCityTextView.getText(), false, (dialog, input) -> {
                    // The input is split at the first run of whitespace into at most two parts.
                    // For example, "A  B C" gives province "A" and city "B C". A single word gives
                    // that word as the province and an empty city.
                    String[] place = input.toString().trim().split("\\s+", 2);
                    // The other fields are passed unchanged, so only the place is edited.
                    saveProfile(user.getScreenName(), user.getGender(), place[0], place.length > 1 ? place[1] : "", user.getDescription());
                })
                .show();
    }

    void showPickGenderDialog() {
        // The array order matches the order of the dialog items, so the clicked position indexes
        // the chosen gender directly.
        User.Gender[] genders = {User.Gender.MALE, User.Gender.FEMALE, User.Gender.UNKNOW};
        new MaterialDialog.Builder(this)
                .title(R.string.gender_title)
                .items(genderLabel(genders[0]), genderLabel(genders[1]), genderLabel(genders[2]))
                .itemsCallback((dialog, itemView, position, text) ->
                        saveProfile(user.getScreenName(), genders[position], user.getProvince(), user.getCity(), user.getDescription()))
                .show();
    }

    void updateUserProfileImage() {
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType("image/*");
        startActivityForResult(intent, REQUEST_PICK_IMAGE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled editor or picker, or a result with no Intent, leaves the profile untouched.
        if (resultCode != RESULT_OK || data == null) {
            return;
        }
        if (requestCode == REQUEST_SCREEN_NAME) {
            saveProfile(data.getStringExtra("EXTRA_INPUT_TEXT"), user.getGender(), user.getProvince(), user.getCity(), user.getDescription());
        } else if (requestCode == REQUEST_DESCRIPTION) {
            saveProfile(user.getScreenName(), user.getGender(), user.getProvince(), user.getCity(), data.getStringExtra("EXTRA_INPUT_TEXT"));
        } else if (requestCode == REQUEST_PICK_IMAGE && data.getData() != null) {
            // try-with-resources closes the stream. An exception while opening or decoding is
            // shown as an error toast. An image that decodes to null is skipped without any
            // message.
            try (InputStream in = getContentResolver().openInputStream(data.getData())) {
                Bitmap photo = BitmapFactory.decodeStream(in);
                if (photo != null) {
                    uploadProfileImage(photo);
                }
            } catch (Exception e) {
                ToastUtils.showError(e);
            }
        }
    }

    /**
     * The change is sent in one request. A failed reply toasts the server message and leaves user
     * and the screen unchanged. Gender null is sent as null, MALE as "m", FEMALE as "f", and any
     * other value as "n".
     */
    private void saveProfile(String screenName, User.Gender gender, String province, String city, String description) {
        // the server's names for the gender, as the older profile screen sends them
        String genderValue = gender == null ? null : gender == User.Gender.MALE ? "m" : gender == User.Gender.FEMALE ? "f" : "n";
        ApiManager.getHttpClient().modifyProfile(screenName, genderValue, province, city, description,
                new HostBoundListener<RequestResult2>(this) {
                    @Override
                    public void onResponse(RequestResult2 result) {
                        if (!result.getSuccess()) {
                            ToastUtils.showToast(result.getMessage());
                            return;
                        }
                        // The fields are written back only here, after success, so the screen
                        // shows what the server accepted.
                        user.setScreenName(screenName);
                        user.setGender(gender);
                        user.setProvince(province);
                        user.setCity(city);
                        user.setDescription(description);
                        onUserChanged();
                    }

                    @Override
                    public void onErrorResponse(SNBFClientException error) {
                        ToastUtils.showError(error);
                    }
                });
    }

    /** The photo goes up as a JPEG; the avatar is then set to the name the upload answers with. */
    private void uploadProfileImage(Bitmap photo) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The whole image is compressed to JPEG at quality 90 in memory, and the resulting bytes
        // are uploaded.
        photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
        ApiManager.getHttpClient().uploadImage(out.toByteArray(), "upload_profile_image.jpeg", new HostBoundListener<FileUploadResult>(this) {
            @Override
            public void onResponse(FileUploadResult upload) {
                // A reply with no message carries no uploaded image name, so the avatar is not
                // changed.
                if (upload.getMessage() == null) {
                    return;
                }
                // The avatar update is nested in the upload reply, so it runs only once the upload
                // has produced a name.
                ApiManager.getHttpClient().modifyProfileImage(upload.getMessage(), new HostBoundListener<RequestResult2>(UpdateUserInfoActivity.this) {
                    @Override
                    public void onResponse(RequestResult2 result) {
                        if (result.getSuccess()) {
                            // The uploaded name becomes the profile image under the upload's URL
                            // plus "/". The other size URLs are cleared so none keeps the previous
                            // avatar's address.
                            user.setPhotoDomain(upload.getUrl() + "/");
                            user.setProfileImageUrl(upload.getMessage());
                            user.setProfileDefaultImageUrl(null);
                            user.setProfileLargeImageUrl(null);
                            user.setProfileOriginImageUrl(null);
                            onUserChanged();
                        } else {
                            ToastUtils.showToast(result.getMessage());
                        }
                    }

                    @Override
                    public void onErrorResponse(SNBFClientException error) {
                        ToastUtils.showError(error);
                    }
                });
            }

            @Override
            public void onErrorResponse(SNBFClientException error) {
                ToastUtils.showError(error);
            }
        });
    }

    private void onUserChanged() {
        bindUser();
        ToastUtils.showToast(R.string.operation_success);
        // The broadcast carries the updated user. UserProfileActivity listens for this action and
        // refreshes its user when it arrives.
        Intent intent = new Intent("com.sollenex.android.user.UPDATE_USER_INFO");
        intent.putExtra("extra_user", user);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }
}
