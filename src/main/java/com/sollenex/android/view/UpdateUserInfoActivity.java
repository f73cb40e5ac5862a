/*
 * Edits the user's own profile. onCreate takes the user from the extras and registers an
 * image-cache observer. It then builds the form from the province and city list kept in default
 * preferences, or shows the loading dialog and fetches that list in the background. parserPlace
 * fills provinceData and cityData, which initView and the wheel adapters read. initView binds the
 * fields to mUser and wires the picture picker, gender chooser, place wheels and save button.
 * userGender, tempProvince and tempCity carry the current choices between the listeners and the
 * save, and setUserInfoTolocal writes them back into mUser and UserStore.
 */
package com.sollenex.android.view;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.sollenex.android.R;
import com.sollenex.android.SnowBallApplication;
import com.sollenex.android.data.UserStore;
import com.sollenex.android.model.User;
import com.sollenex.android.util.ErrorHandler;
import com.sollenex.android.util.RemoteResourceManager;
import com.sollenex.android.view.wheel.WheelView;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The editor of the user's own profile (opened from the profile with the user under "user"):
 * picture, screen name, gender, province and city on two wheels, and description. Written from
 * its inner classes (UpdateUserInfoActivity$*), which do the loading, the wheels, the gender
 * dialog and the two saves; a saved profile ends the screen with result 18. Anonymous classes
 * would take the inner classes' names, so the listeners here are lambdas.
 */
public class UpdateUserInfoActivity extends BaseActivity {
    /**
     * Request code of the image picker, matched again in onActivityResult.
     */
    static final int REQUEST_PICK_IMAGE = 1;

    User mUser;
    SharedPreferences sp;
    ProgressDialog saveDialog;
    AlertDialog dialog;
    String userGender;
    String tempProvince;
    String tempCity;
    String profileImageUrl;
    ImageView userImg;
    WheelView provinceWhl;
    WheelView cityWhl;
    final List<String> provinceData = new ArrayList<String>();
    final List<List<String>> cityData = new ArrayList<List<String>>();
    /**
     * Main-thread handler that runs mUpdatePhoto; onDestroy removes anything still queued on it.
     */
    final Handler handler = new Handler(Looper.getMainLooper());
    final Runnable mUpdatePhoto = () -> setProfileImage();

    private RemoteResourceManager mRrm;
    private UpdateUserInfoActivity$RemoteResourceManagerObserver mResourcesObserver;
    private EditText snEdit;
    private EditText descEdit;
    private TextView placeText;
    private View wheels;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_update_user_info);
        setTitle(R.string.update_user_info_title);
        // With no extras or no user in them, the form starts from an empty User, so later getters
        // return empty values instead of failing on a null user.
        mUser = getIntent().getExtras() == null ? null : (User) getIntent().getExtras().getParcelable("user");
        if (mUser == null) {
            mUser = new User();
        }
        sp = PreferenceManager.getDefaultSharedPreferences(this);
        mRrm = ((SnowBallApplication) getApplication()).getCacheManager();
        mResourcesObserver = new UpdateUserInfoActivity$RemoteResourceManagerObserver(this);
        // The cache manager belongs to the application, so this observer must be removed in
        // onDestroy or the manager would keep referencing the finished screen.
        mRrm.addObserver(mResourcesObserver);

        saveDialog = new ProgressDialog(this);
        saveDialog.setMessage(getString(R.string.update_user_info_loading));
        // With a cached list no fetch is needed, so the form is built now and the dialog's text
        // switches to the saving message, the only use left for it.
        String cached = sp.getString("province_city_data", null);
        if (cached != null) {
            parserPlace(cached, false);
            saveDialog.setMessage(getString(R.string.update_user_info_saving));
            initView();
        } else {
            saveDialog.show();
            new UpdateUserInfoActivity$2(this).execute();
        }
    }

    /**
     * Reads the provinces and, per province, its comma-joined cities; those from the server are
     * kept for the next time ($3).
     */
    final void parserPlace(String json, boolean fromNet) {
        try {
            JSONObject places = new JSONObject(json);
            JSONArray provinces = places.getJSONArray("province");
            JSONArray cities = places.getJSONArray("city");
            provinceData.clear();
            cityData.clear();
            // Cities are matched to provinces by position: entry i of "city" holds the
            // comma-joined cities of province i. Example: provinces ["A","B"] with cities ["x,y"]
            // give A the list [x, y]; B, which has no entry, gets only the "other" placeholder.
            for (int i = 0; i < provinces.length(); i++) {
                provinceData.add(provinces.getString(i));
                List<String> list = new ArrayList<String>();
                for (String city : (i < cities.length() ? cities.getString(i) : "").split(",")) {
                    // Splitting an empty string yields one empty piece, and "x,,y" an empty middle
                    // one; both are skipped.
                    if (!city.isEmpty()) {
                        list.add(city);
                    }
                }
                // Every parsed province gets at least one city, so its city wheel is never empty.
                if (list.isEmpty()) {
                    list.add(getString(R.string.place_other));
                }
                cityData.add(list);
            }
        } catch (JSONException e) {
            ErrorHandler.handle(this, e);
        }
        // The keeping step starts even after a parse error.
        new UpdateUserInfoActivity$3(this, fromNet).start();
    }

    final void initView() {
        userImg = (ImageView) findViewById(R.id.update_user_img);
        // The picked image comes back through onActivityResult under REQUEST_PICK_IMAGE.
        userImg.setOnClickListener(v -> startActivityForResult(
                new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), REQUEST_PICK_IMAGE));
        setProfileImage();

        snEdit = (EditText) findViewById(R.id.update_user_screen_name);
        snEdit.setText(mUser.getScreenName());
        snEdit.setOnFocusChangeListener(new UpdateUserInfoActivity$4(this, snEdit));
        descEdit = (EditText) findViewById(R.id.update_user_desc);
        descEdit.setText(mUser.getDescription());
        descEdit.setOnFocusChangeListener(new UpdateUserInfoActivity$5(this, descEdit));

        // The gender is held as its display text; genderValue maps that text back to the API
        // letter.
        userGender = getString(mUser.getGender() == User.Gender.MALE ? R.string.male
                : mUser.getGender() == User.Gender.FEMALE ? R.string.female : R.string.unknow_gender);
        TextView gender = (TextView) findViewById(R.id.update_user_gender_text);
        gender.setText(userGender);
        gender.setOnClickListener(new UpdateUserInfoActivity$20(this));

        wheels = findViewById(R.id.update_user_wheels);
        provinceWhl = (WheelView) findViewById(R.id.province_wheel);
        cityWhl = (WheelView) findViewById(R.id.city_wheel);
        // A province missing from the list, or null, gives indexOf -1, which is clamped to 0, so
        // the wheel starts at the first province.
        int province = Math.max(provinceData.indexOf(mUser.getProvince()), 0);
        provinceWhl.setViewAdapter(new UpdateUserInfoActivity$ProvinceAdapter(this, this));
        provinceWhl.setCurrentItem(province);
        provinceWhl.addChangingListener(new UpdateUserInfoActivity$6(this));
        provinceWhl.addScrollingListener(new UpdateUserInfoActivity$7(this));
        cityWhl.setViewAdapter(new UpdateUserInfoActivity$CityAdapter(this, this));
        // The range check stops a province index past the parsed city lists from throwing; a
        // missing city is clamped to 0 the same way.
        if (province < cityData.size()) {
            cityWhl.setCurrentItem(Math.max(cityData.get(province).indexOf(mUser.getCity()), 0));
        }
        cityWhl.addChangingListener(new UpdateUserInfoActivity$8(this));
        cityWhl.addScrollingListener(new UpdateUserInfoActivity$9(this));

        // The save sends these temp values rather than reading the wheels; they start from the
        // saved profile.
        tempProvince = mUser.getProvince();
        tempCity = mUser.getCity();
        placeText = (TextView) findViewById(R.id.update_user_place_text);
        setPlace(tempProvince, tempCity);
        placeText.setOnClickListener(v -> {
            setfocusFalse();
            wheels.setVisibility(View.VISIBLE);
        });

        findViewById(R.id.update_user_save).setOnClickListener(v -> {
            setfocusFalse();
            saveDialog.show();
            // The edit fields are read at the moment of the click and handed to the task with the
            // current choices.
            new UpdateUserInfoActivity$UpdateUserInfoTask(this, snEdit.getText().toString(), genderValue(),
                    tempProvince, tempCity, descEdit.getText().toString()).execute();
        });
    }

    /**
     * The gender as the older API names it ("m", "f"; UserParser reads the same), "n" when unknown.
     */
    private String genderValue() {
        // Matching on display text ties the mapping to the current locale's strings; anything
        // other than male or female, including the unknown text, becomes "n".
        return userGender.equals(getString(R.string.male)) ? "m"
                : userGender.equals(getString(R.string.female)) ? "f" : "n";
    }

    @Override
    protected void onDestroy() {
        if (mRrm != null && mResourcesObserver != null) {
            mRrm.deleteObserver(mResourcesObserver);
        }
        // Drops a picture refresh still queued on the handler so it cannot run against a destroyed
        // screen.
        handler.removeCallbacks(mUpdatePhoto);
        super.onDestroy();
    }

    /**
     * The argument is the state to show: true shows the wheels, and false removes them from the
     * layout.
     */
    final void hideWheel(boolean show) {
        wheels.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    final void setfocusFalse() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Both edit fields lose focus and the keyboard closes before the wheels or the save dialog
        // appear.
        for (EditText edit : new EditText[]{snEdit, descEdit}) {
            edit.clearFocus();
            imm.hideSoftInputFromWindow(edit.getWindowToken(), 0);
        }
    }

    /**
     * Shows the cities of the province at this index, from the first.
     */
    final void updateCities(WheelView city, List<List<String>> cities, int index) {
        // The adapter is replaced so the wheel redraws its items, and the selection goes back to
        // the first row.
        city.setViewAdapter(new UpdateUserInfoActivity$CityAdapter(this, this));
        city.setCurrentItem(0);
        // Choosing a province resets the city to that province's first one; with no city list at
        // that index, the previous tempCity stays.
        if (index < cities.size() && !cities.get(index).isEmpty()) {
            tempCity = cities.get(index).get(0);
            setPlace(tempProvince, tempCity);
        }
    }

    final void setPlace(String province, String city) {
        // An empty province shows the default place text; otherwise the province and city are
        // joined by two spaces, and a null city leaves only the province.
        placeText.setText(TextUtils.isEmpty(province) ? getString(R.string.place_default)
                : province + "  " + (city == null ? "" : city));
    }

    /**
     * Keeps the saved profile in the user kept on the device.
     */
    final void setUserInfoTolocal() {
        mUser.setScreenName(snEdit.getText().toString());
        mUser.setDescription(descEdit.getText().toString());
        mUser.setProvince(tempProvince);
        mUser.setCity(tempCity);
        String gender = genderValue();
        // "n" becomes a null gender rather than a third value.
        mUser.setGender(gender.equals("m") ? User.Gender.MALE : gender.equals("f") ? User.Gender.FEMALE : null);
        UserStore.getInstance(this).saveUser(mUser);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick, or one with no data or no URI, is ignored.
        if (requestCode == REQUEST_PICK_IMAGE && resultCode == RESULT_OK && data != null && data.getData() != null) {
            try (InputStream in = getContentResolver().openInputStream(data.getData())) {
                Bitmap bitmap = BitmapFactory.decodeStream(in);
                // A stream that does not decode as an image leaves the picture unchanged and
                // starts no upload.
                if (bitmap == null) {
                    return;
                }
                // The picked bitmap appears at once, before the upload task runs.
                userImg.setBackgroundDrawable(new BitmapDrawable(getResources(), bitmap));
                saveDialog.show();
                new UpdateUserInfoActivity$UploadProfileImageTask(this).execute();
            } catch (IOException e) {
                ErrorHandler.handle(this, e);
            }
        }
    }

    /**
     * The user's picture from the image cache, else the default one of the gender.
     */
    final void setProfileImage() {
        // mUpdatePhoto also calls this, and it may run before initView has found the view.
        if (userImg == null) {
            return;
        }
        if (!TextUtils.isEmpty(mUser.getProfileImageUrl())) {
            try (InputStream in = mRrm.getInputStream(Uri.parse(mUser.getProfileImageUrl()))) {
                Bitmap bitmap = BitmapFactory.decodeStream(in);
                // A cached image that fails to decode also falls through to the default picture.
                if (bitmap != null) {
                    userImg.setBackgroundDrawable(new BitmapDrawable(getResources(), bitmap));
                    return;
                }
            } catch (IOException e) {
                // not in the cache yet: the default picture below
            }
        }
        // Female gets the female default; male, unknown and null all get the male one.
        userImg.setBackgroundResource(mUser.getGender() == User.Gender.FEMALE ? R.drawable.avatar_female
                : R.drawable.avatar_male);
    }
}
