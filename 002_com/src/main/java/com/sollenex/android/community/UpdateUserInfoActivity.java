package com.sollenex.android.community;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rensara.framework.image.view.NetImageView;
import com.sollenex.android.R;
import com.sollenex.android.account.AccountApi;
import com.sollenex.android.account.model.FileUploadResult;
import com.sollenex.android.account.model.RequestResult;
import com.sollenex.android.base.util.ToastUtils;
import com.sollenex.android.client.HostBoundListener;
import com.sollenex.android.community.model.User;
import com.sollenex.android.community.my.model.UserHolder;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.temp.AppBaseActivity;

import java.io.InputStream;

import org.greenrobot.eventbus.EventBus;

import butterknife.ButterKnife;

/**
 * Edits the logged-in user's profile ("user_key"): screen name and description through
 * EditUserInfoActivity, gender and province/city through dialogs, the profile image from the
 * gallery. Each change is sent at once (AccountApi.updateProfile / uploadImage +
 * updateProfileImage); when the server takes it, the user is updated and posted as a sticky
 * UserHolder for the my tab.
 */
public class UpdateUserInfoActivity extends AppBaseActivity {
    private static final int REQUEST_SCREEN_NAME = 1;
    private static final int REQUEST_DESCRIPTION = 2;
    private static final int REQUEST_IMAGE = 3;

    NetImageView userImageView;
    View screenNameView;
    TextView screenNameTextView;
    View provinceCityView;
    TextView provinceCityTextView;
    View userGenderView;
    TextView userGenderTextView;
    View userDescriptionView;
    TextView userDescriptionTextView;

    private User user;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update_user_info);
        ButterKnife.bind(this);
        setTitle(R.string.update_user_info_title);
        user = getIntent().getParcelableExtra("user_key");
        if (user == null) {
            user = new User();
        }
        showUser();
    }

    private void showUser() {
        userImageView.loadImage(user.getProfileImageUrl());
        screenNameTextView.setText(user.getScreenName());
        userDescriptionTextView.setText(user.getDescription());
        userGenderTextView.setText(genderLabel(user.getGender()));
        provinceCityTextView.setText(TextUtils.isEmpty(user.getProvince()) ? ""
                : user.getProvince() + " " + (user.getCity() == null ? "" : user.getCity()));
    }

    private String genderLabel(User.Gender gender) {
        if (gender == User.Gender.MALE) {
            return getString(R.string.user_gender_male);
        }
        return getString(gender == User.Gender.FEMALE ? R.string.user_gender_female : R.string.user_gender_default);
    }

    void editUserScreenName() {
        openEditor(null, user.getScreenName(), REQUEST_SCREEN_NAME);
    }

    void editUserDescription() {
        openEditor("type_description", user.getDescription(), REQUEST_DESCRIPTION);
    }

    private void openEditor(String type, String text, int requestCode) {
        Intent intent = new Intent(this, EditUserInfoActivity.class);
        intent.putExtra("EXTRA_TYPE", type);
        intent.putExtra("EXTRA_INPUT_TEXT", text == null ? "" : text);
        startActivityForResult(intent, requestCode);
    }

    void showPickGenderDialog() {
        final User.Gender[] genders = {User.Gender.MALE, User.Gender.FEMALE, User.Gender.UNKNOW};
        String[] labels = {genderLabel(genders[0]), genderLabel(genders[1]), genderLabel(genders[2])};
        new AlertDialog.Builder(this).setItems(labels, (dialog, which) -> {
            User changed = copy();
            changed.setGender(genders[which]);
            updateProfile(changed);
        }).setNegativeButton(android.R.string.cancel, null).show();
    }

    void showPickProvinceAndCityDialog() {
        LinearLayout fields = new LinearLayout(this);
        fields.setOrientation(LinearLayout.VERTICAL);
        final EditText province = new EditText(this);
        province.setHint(R.string.update_user_info_province);
        province.setText(user.getProvince());
        final EditText city = new EditText(this);
        city.setHint(R.string.update_user_info_city);
        city.setText(user.getCity());
        fields.addView(province);
        fields.addView(city);
        new AlertDialog.Builder(this).setView(fields).setPositiveButton(android.R.string.ok, (dialog, which) -> {
            User changed = copy();
            changed.setProvince(province.getText().toString().trim());
            changed.setCity(city.getText().toString().trim());
            updateProfile(changed);
        }).setNegativeButton(android.R.string.cancel, null).show();
    }

    void updateUserProfileImage() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*");
        startActivityForResult(intent, REQUEST_IMAGE);
    }

    private User copy() {
        User changed = new User();
        changed.setScreenName(user.getScreenName());
        changed.setDescription(user.getDescription());
        changed.setGender(user.getGender());
        changed.setProvince(user.getProvince());
        changed.setCity(user.getCity());
        return changed;
    }

    private void updateProfile(final User changed) {
        showRequestingDialog();
        User.Gender gender = changed.getGender() == null ? User.Gender.UNKNOW : changed.getGender();
        AccountApi.getInstance().updateProfile(orEmpty(changed.getScreenName()), gender.name(),
                orEmpty(changed.getProvince()), orEmpty(changed.getCity()), orEmpty(changed.getDescription()), new HostBoundListener<RequestResult>(this) {
                    @Override
                    public void onResponse(RequestResult result) {
                        dismissLoadingDialog();
                        if (!result.isSuccess()) {
                            ToastUtils.showToast(R.string.update_user_info_failed);
                            return;
                        }
                        user.setScreenName(changed.getScreenName());
                        user.setDescription(changed.getDescription());
                        user.setGender(changed.getGender());
                        user.setProvince(changed.getProvince());
                        user.setCity(changed.getCity());
                        updated();
                    }

                    @Override
                    public void onErrorResponse(SNBFClientException error) {
                        dismissLoadingDialog();
                        ToastUtils.showError(error);
                    }
                });
    }

    /** A field never filled is sent empty (a form value cannot be null). */
    private static String orEmpty(String value) {
        return value == null ? "" : value;
    }

    private void uploadImage(Uri uri) {
        InputStream stream;
        try {
            stream = getContentResolver().openInputStream(uri);
        } catch (Exception e) {
            ToastUtils.showToast(R.string.update_user_info_failed);
            return;
        }
        showRequestingDialog();
        AccountApi.getInstance().uploadImage(stream, "profile.jpg", new HostBoundListener<FileUploadResult>(this) {
            @Override
            public void onResponse(final FileUploadResult upload) {
                AccountApi.getInstance().updateProfileImage(upload.getUrl(),
                        new HostBoundListener<RequestResult>(UpdateUserInfoActivity.this) {
                            @Override
                            public void onResponse(RequestResult result) {
                                dismissLoadingDialog();
                                if (!result.isSuccess()) {
                                    ToastUtils.showToast(R.string.update_user_info_failed);
                                    return;
                                }
                                user.setProfileImageUrl(upload.getUrl());
                                updated();
                            }

                            @Override
                            public void onErrorResponse(SNBFClientException error) {
                                dismissLoadingDialog();
                                ToastUtils.showError(error);
                            }
                        });
            }

            @Override
            public void onErrorResponse(SNBFClientException error) {
                dismissLoadingDialog();
                ToastUtils.showError(error);
            }
        });
    }

    private void updated() {
        showUser();
        EventBus.getDefault().postSticky(new UserHolder(user));
        setResult(RESULT_OK, new Intent().putExtra("user_key", user));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK || data == null) {
            return;
        }
        if (requestCode == REQUEST_IMAGE && data.getData() != null) {
            uploadImage(data.getData());
            return;
        }
        User changed = copy();
        String text = data.getStringExtra("EXTRA_INPUT_TEXT");
        if (requestCode == REQUEST_SCREEN_NAME) {
            changed.setScreenName(text);
        } else if (requestCode == REQUEST_DESCRIPTION) {
            changed.setDescription(text);
        } else {
            return;
        }
        updateProfile(changed);
    }
}
